package com.miviza.lodge_at_headwaters.ui.side_menu

/**
 * Asks the screen that holds the side menu to bring its entries in step with the stored tokens.
 */
interface RemoveSideMenuItemCallback {

    fun addRemoveMyKey()
}
