/*
 * One menu entry. A null icon leaves the row without a drawable.
 */
package com.miviza.lodge_at_headwaters.ui.side_menu

import android.graphics.drawable.Drawable

class SideMenuItem(val icon: Drawable?, val name: String)
