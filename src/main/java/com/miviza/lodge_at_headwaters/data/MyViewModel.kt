package com.miviza.lodge_at_headwaters.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Base of the app's view models. isLoading is true while a request that shows the loader runs.
 */
open class MyViewModel : ViewModel() {

    protected val loading = MutableLiveData<Boolean>()

    fun isLoading(): LiveData<Boolean> = loading
}
