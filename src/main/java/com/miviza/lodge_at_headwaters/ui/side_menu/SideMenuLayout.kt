package com.miviza.lodge_at_headwaters.ui.side_menu

import android.content.Context
import android.util.AttributeSet

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.miviza.lodge_at_headwaters.R

/**
 * The drawer of the dashboard: the screen's container, with the SideMenuView sliding in from the
 * start.
 */
class SideMenuLayout(context: Context, attrs: AttributeSet?) : DrawerLayout(context, attrs) {

    fun getMenuView(): SideMenuView? = findViewById(R.id.side_menu)

    fun closeDrawer() {
        closeDrawer(GravityCompat.START)
    }
}
