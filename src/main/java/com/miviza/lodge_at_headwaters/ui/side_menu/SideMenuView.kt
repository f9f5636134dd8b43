/*
 * Inflates side_menu_view into itself and forwards taps on list rows, policy and terms to one
 * OnMenuClickListener. Until setOnMenuClickListener is called, taps do nothing. The list shows
 * whichever SideMenuAdapter was passed to setAdapter.
 */
package com.miviza.lodge_at_headwaters.ui.side_menu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView

import com.miviza.lodge_at_headwaters.R

/**
 * The panel inside the drawer: the menu entries, then the policy and terms links.
 */
class SideMenuView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnMenuClickListener {
        /**
         * Receives the tapped position and the adapter's item at that position, which is a
         * SideMenuItem when the adapter is a SideMenuAdapter.
         */
        fun onOptionClicked(position: Int, objectClicked: Any)
        fun clickOnPolicy()
        fun clickOnTerms()
        fun onHeaderClicked()
        fun onFooterClicked()
    }

    private var mListener: OnMenuClickListener? = null
    private val mListView: ListView

    init {
        orientation = VERTICAL
        // The findViewById calls below look in this inflated layout, so the inflate must come
        // first.
        LayoutInflater.from(context).inflate(R.layout.side_menu_view, this, true)
        mListView = findViewById(R.id.menu_list)
        mListView.setOnItemClickListener { parent, _, position, _ ->
            mListener?.onOptionClicked(position, parent.getItemAtPosition(position))
        }
        findViewById<View>(R.id.policy).setOnClickListener { mListener?.clickOnPolicy() }
        findViewById<View>(R.id.terms).setOnClickListener { mListener?.clickOnTerms() }
    }

    fun setAdapter(adapter: SideMenuAdapter?) {
        mListView.adapter = adapter
    }

    fun setOnMenuClickListener(listener: OnMenuClickListener) {
        mListener = listener
    }
}
