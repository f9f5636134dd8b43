/*
 * Passes all its arguments to ActionBarDrawerToggle. The two string resources are its
 * accessibility descriptions for opening and for closing the drawer.
 */
package com.miviza.lodge_at_headwaters.ui.side_menu

import android.app.Activity

import androidx.appcompat.app.ActionBarDrawerToggle

class SideMenuToggle(
    activity: Activity,
    sideMenuLayout: SideMenuLayout?,
    openDrawerContentDescRes: Int,
    closeDrawerContentDescRes: Int
) : ActionBarDrawerToggle(activity, sideMenuLayout, openDrawerContentDescRes, closeDrawerContentDescRes)
