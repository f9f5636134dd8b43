package com.miviza.lodge_at_headwaters.ui.fragments.hotel_detail

import com.miviza.lodge_at_headwaters.ui.fragments.BaseFragment

/**
 * Opened by DashboardActivity, which only tests its type; the screen's content is not part of this
 * code.
 */
class HotelDetailFragment : BaseFragment()
