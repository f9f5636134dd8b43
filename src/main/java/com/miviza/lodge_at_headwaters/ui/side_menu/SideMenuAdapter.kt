/*
 * Binds the caller's SideMenuItem list to plain TextView rows and marks at most one row,
 * mSelectedPosition, with a light blue background. setViewSelected redraws every row.
 */
package com.miviza.lodge_at_headwaters.ui.side_menu

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.util.ArrayList

/**
 * One row an entry: its icon, then its name. The list is the caller's, so after changing it the
 * caller calls notifyDataSetChanged.
 */
class SideMenuAdapter(private val list: ArrayList<SideMenuItem>) : BaseAdapter() {

    /**
     * -1 means that no row is marked.
     */
    private var mSelectedPosition = -1

    fun setViewSelected(position: Int, selected: Boolean) {
        if (selected) {
            mSelectedPosition = position
        } else if (mSelectedPosition == position) {
            mSelectedPosition = -1
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): SideMenuItem = list[position]

    /**
     * Ids follow positions, so they shift when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled TextView when one is given. The padding and the drawable gap are in
        // pixels, not dp.
        val row = convertView as? TextView ?: TextView(parent.context).apply {
            gravity = Gravity.CENTER_VERTICAL
            compoundDrawablePadding = 24
            setPadding(32, 24, 32, 24)
        }
        val item = list[position]
        row.text = item.name
        row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null)
        row.setBackgroundColor(if (position == mSelectedPosition) Color.rgb(220, 235, 250) else Color.TRANSPARENT)
        return row
    }
}
