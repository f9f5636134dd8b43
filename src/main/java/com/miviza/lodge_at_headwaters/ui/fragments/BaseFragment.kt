package com.miviza.lodge_at_headwaters.ui.fragments

import androidx.fragment.app.Fragment

/**
 * The base of every fragment that BaseActivity places in R.id.container.
 */
open class BaseFragment : Fragment()
