/*
 * Runs the guest's main screens in one fragment container, next to a side drawer menu whose
 * entries depend on a saved auth token, a saved SDK token and a saved "device has key" flag. On
 * create it loads the cached booking and hotel data, gets two view models, attaches their
 * observers, picks a first fragment and builds the menu. On resume it fetches the booking again or
 * opens a session. Answers arrive through LiveData observers that save booking and hotel fields to
 * preferences, swap fragments and edit the menu in place. Menu clicks map a position to a screen
 * according to the current menu size, and the back key follows a double-press exit rule on the
 * root screens.
 */
package com.miviza.lodge_at_headwaters.ui.activities.dashbaord

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.miviza.lodge_at_headwaters.R
import com.miviza.lodge_at_headwaters.data.modal.create_session.CreateSessionResponse
import com.miviza.lodge_at_headwaters.help.Dialogs
import com.miviza.lodge_at_headwaters.help.Preferences
import com.miviza.lodge_at_headwaters.help.Version
import com.miviza.lodge_at_headwaters.help.singleton.GetBooking
import com.miviza.lodge_at_headwaters.help.singleton.GetHotelDetail
import com.miviza.lodge_at_headwaters.help.utils.Constants
import com.miviza.lodge_at_headwaters.help.utils.Utilities
import com.miviza.lodge_at_headwaters.ui.activities.BaseActivity
import com.miviza.lodge_at_headwaters.ui.activities.UpdateAppActivity
import com.miviza.lodge_at_headwaters.ui.fragments.BaseFragment
import com.miviza.lodge_at_headwaters.ui.fragments.WebView
import com.miviza.lodge_at_headwaters.ui.fragments.expired.ExpireScreenFragment
import com.miviza.lodge_at_headwaters.ui.fragments.home_screen.HomeScreenFragment
import com.miviza.lodge_at_headwaters.ui.fragments.hotel_detail.HotelDetailFragment
import com.miviza.lodge_at_headwaters.ui.fragments.hotel_detail.HotelDetailModel
import com.miviza.lodge_at_headwaters.ui.fragments.key_active.KeyActiveFragment
import com.miviza.lodge_at_headwaters.ui.fragments.settings.SettingsFragment
import com.miviza.lodge_at_headwaters.ui.fragments.verification.VerifyPhoneNumberFragment
import com.miviza.lodge_at_headwaters.ui.pattern.ConfirmPatternFragment
import com.miviza.lodge_at_headwaters.ui.pattern.PatternLoginFragment
import com.miviza.lodge_at_headwaters.ui.pattern.RecoveryPinFragment
import com.miviza.lodge_at_headwaters.ui.pattern.SetPatternFragment
import com.miviza.lodge_at_headwaters.ui.side_menu.RemoveSideMenuItemCallback
import com.miviza.lodge_at_headwaters.ui.side_menu.SideMenuAdapter
import com.miviza.lodge_at_headwaters.ui.side_menu.SideMenuItem
import com.miviza.lodge_at_headwaters.ui.side_menu.SideMenuLayout
import com.miviza.lodge_at_headwaters.ui.side_menu.SideMenuToggle
import com.miviza.lodge_at_headwaters.ui.side_menu.SideMenuView
import com.miviza.sdk.OpenKeyManager
import com.pusher.pushnotifications.PushNotifications

import java.util.ArrayList

/**
 * Takes drawer clicks as the SideMenuView listener, and takes requests to rebuild the key entry
 * through RemoveSideMenuItemCallback.
 */
class DashboardActivity : BaseActivity(), SideMenuView.OnMenuClickListener, RemoveSideMenuItemCallback {

    /**
     * Created in onCreate only after setContentView, because its fields look views up at
     * construction. Before that it is null, so every use goes through a null-checked call.
     */
    private var mViewHolder: ViewHolder? = null
    private var mMenuAdapter: SideMenuAdapter? = null
    /**
     * Passed as the second argument of replaceFragmentWithOutAnim for the hotel detail and web
     * pages opened from the menu. It starts true, onCreate sets it false when only the auth token
     * exists, and a booking with status below 3 sets it back to true.
     */
    private var mFromCheckoutSideMenu: Boolean? = true
    /**
     * The adapter is built on this same list instance, so removing or inserting here and then
     * calling notifyDataSetChanged changes the drawer. Its size (3, 4 or 5) tells onOptionClicked
     * what each position means.
     */
    private var mMenuItemList: ArrayList<SideMenuItem> = arrayListOf()
    /**
     * Double-press window in milliseconds. For example, a back press at 10 000 ms stores 10 000 in
     * mBackPressed. A second press at 11 000 ms exits because 10 000 + 1500 > 11 000. A press at
     * 12 000 ms only shows the hint again.
     */
    private val TIME_INTERVAL = 1500
    private var mBackPressed: Long = 0
    /**
     * Set true once whichScreenToOpen has added the pattern login screen. While it is true, the
     * booking observer never replaces the container with the key screen.
     */
    private var isPatternView: Boolean? = false
    private lateinit var viewModel: DashBoardModel
    private lateinit var hotelDetailViewModel: HotelDetailModel
    /**
     * onCreate sets this true. The first booking answer that arrives with pattern login enabled
     * clears it and skips that one switch to the key screen.
     */
    private var isPattern: Boolean? = false
    /**
     * Type last handed to getBookingOrCreateSession. When it is 1, the booking observer opens the
     * key screen for any status below 3 and ignores the pattern checks.
     */
    private var mNotificationType = 0
    /**
     * Both tokens are cached copies that most entry points read again from preferences. An empty
     * string means the token is not set.
     */
    var authToken: String? = null
    private var sdkToken: String? = null

    /**
     * Passed with the application to the key manager's init in onCreate.
     */
    val UUID: String = "YOUR_OPENKEY_UUID"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        // Lets the first booking answer leave a pattern login flow in place instead of jumping to
        // the key screen.
        this.isPattern = true

        sdkToken = Preferences.getPrefs()?.getString("stanford_court_sdk_token", "")
        authToken = Preferences.getPrefs()?.getString("stanford_court_auth_token", "")

        // An account with an auth token but no session yet. Hotel detail and web pages opened from
        // the menu then get false as the second replace argument.
        if(sdkToken?.isEmpty() == true && authToken?.isNotEmpty() == true) {
            mFromCheckoutSideMenu = false
        }
        // The singletons must hold the cached booking and hotel info before any fragment or menu
        // click reads them.
        Utilities.setBookingInSingleTon()
        Utilities.setHotelInfoInSingleTon()
        OpenKeyManager.getInstance().init(application, UUID)
        // Both view models must exist before attachObservers subscribes to their LiveData.
        viewModel = ViewModelProviders.of(this).get(DashBoardModel::class.java)
        hotelDetailViewModel = ViewModelProviders.of(this).get(HotelDetailModel::class.java)
        // Observers go on before the version check and the first requests, whose results come back
        // only through them.
        attachObservers()
        if (Utilities.isOnline(this)) {
            viewModel.checkVersion(this)
        }
        // Chooses the first fragment from the saved expire, pattern, token and key flags.
        whichScreenToOpen(0)

        requestPermission()
        Log.e("Dashboard", "called")
        // The fresh list must exist before handleMenu hands it to the adapter. The ViewHolder must
        // exist before handleMenu and handleDrawer use its views. addSideMenuItems then fills the
        // list and notifies the adapter.
        mMenuItemList = ArrayList()
        mViewHolder = ViewHolder()
        handleMenu()
        handleDrawer()
        addSideMenuItems()

        // A missing hotel id (the default of 0) starts a fetch of the first page of hotels with
        // country id 38. The list observer then asks for the detail of the first hotel returned.
        if(Preferences.getPrefs()?.getInt("hotel_id", 0) == null || Preferences.getPrefs()?.getInt("hotel_id", 0) == 0) {
            Log.e("hotel_id", Preferences.getPrefs()?.getInt("hotel_id", 0).toString())
            getHotelList(38,"","",1)
        }

        // Highlights position 0, the hotel search entry, as the starting selection.
        mMenuAdapter?.setViewSelected(0, true)

    }

    /**
     * Does nothing offline. Results arrive in the hotelDetailViewModel.response observer.
     */
    private fun getHotelList(countryId: Int, city: String, state: String, page: Int) {
        if (Utilities.isOnline(this)) {
            hotelDetailViewModel.getHotelList(this, countryId, city, state, page, false)
        }
    }

    override fun onResume() {
        super.onResume()
        Log.e("Dashboard onResume", "called")
        val fragment = supportFragmentManager.findFragmentById(R.id.container)

        // For type 3, only the cached booking is refreshed. Types 6 and 7 also pass the type to the
        // KeyActiveFragment, if one is added under its tag.
        when (Constants.NOTIFICATION_TYPE.toInt()) {
            3 -> {
                Utilities.setBookingInSingleTon()
            }
            6, 7 -> {
                Utilities.setBookingInSingleTon()
                val taggedFragment = supportFragmentManager.findFragmentByTag(KeyActiveFragment::class.java.simpleName)

                if (taggedFragment is KeyActiveFragment) {
                    taggedFragment.notificationHandling(Constants.NOTIFICATION_TYPE.toInt())
                }
            }
        }

        // When the key screen is already showing, no booking refresh is started here. Any other
        // screen calls getBookingOrCreateSession with type 0, so a resume never forces the key
        // screen through the notification path.
        if (fragment is KeyActiveFragment) {
        } else {
            getBookingOrCreateSession(0)
        }

        // With a saved hotel id, the detail is reloaded with the id from the cached hotel info.
        // The answer goes to the hotelDetailResponse observer, which stores it again.
        if (Preferences.getPrefs()?.getInt("hotel_id", 0) == null || Preferences.getPrefs()?.getInt("hotel_id", 0) == 0) {
        } else {
            hotelDetailViewModel.getHotelDetail(38, GetHotelDetail.getInstance().getHotelInfo()?.hotelDetailData?.id, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("destroy", "destroy_dashboard")

    }

    /**
     * Rebuilds the menu from scratch using the current auth token and the sdkToken field. The
     * field is not read from preferences again here. With no auth token the menu is Search, Get my
     * key, Learn more, Support (4). With only an auth token it is Search, Settings, Learn more,
     * Support (4). With both tokens it is Search, My key, Settings, Learn more, Support (5).
     */
    private fun addSideMenuItems() {
        mMenuItemList.clear()
        authToken = Preferences.getPrefs()?.getString("stanford_court_auth_token", "")
        var item1 =
            SideMenuItem(ContextCompat.getDrawable(this, R.drawable.ic_hotel_side), resources.getString(R.string.search_hotels))
        mMenuItemList.add(item1)
        if (!authToken.isNullOrEmpty()) {
            if (!sdkToken.isNullOrEmpty()) {
                item1 =
                    SideMenuItem(ContextCompat.getDrawable(this, R.drawable.ic_my_key), resources.getString(R.string.my_key))
                mMenuItemList.add(item1)
            }

            item1 =
                SideMenuItem(ContextCompat.getDrawable(this, R.drawable.ic_settings), resources.getString(R.string.settings_upper))
            mMenuItemList.add(item1)
        } else {
            item1 =
                SideMenuItem(ContextCompat.getDrawable(this, R.drawable.ic_my_key), resources.getString(R.string.get_my_key))
            mMenuItemList.add(item1)
        }


        item1 =
            SideMenuItem(ContextCompat.getDrawable(this, R.drawable.ic_nav_learn_more), resources.getString(R.string.lear_more))
        mMenuItemList.add(item1)

        item1 =
            SideMenuItem(ContextCompat.getDrawable(this, R.drawable.ic_call), resources.getString(R.string.support))
        mMenuItemList.add(item1)
        mMenuAdapter?.notifyDataSetChanged()
    }

    /**
     * The adapter wraps mMenuItemList, and this activity receives both clicks and footer or header
     * callbacks.
     */
    private fun handleMenu() {
        mMenuAdapter = SideMenuAdapter(mMenuItemList)
        mViewHolder?.mSideMenuView?.setOnMenuClickListener(this)
        mViewHolder?.mSideMenuView?.setAdapter(mMenuAdapter)
    }


    /**
     * Chooses the next network call from the saved tokens. With an SDK token it asks for the
     * booking, and adjusts the menu first when the device has a key. With only an auth token it
     * creates a session, whose observer saves the new SDK token and then asks for the booking.
     * With neither token it clears the saved guest name and email. The type is stored for the
     * booking observer.
     */
    fun getBookingOrCreateSession(type: Int) {
        mNotificationType = type
        val isHaveKey = Preferences.getPrefs()?.getBoolean("stanford_court_device_have_key", false)
        sdkToken = Preferences.getPrefs()?.getString("stanford_court_sdk_token", "")
        authToken = Preferences.getPrefs()?.getString("stanford_court_auth_token", "")


        Log.e("sdkToken", if (sdkToken.isNullOrEmpty()) "empty" else "set")
        if (!sdkToken.isNullOrEmpty()) {
            if (isHaveKey == true) {
                // runOnUiThread makes the list edit and adapter notification happen on the main
                // thread. If the call is already on that thread, the change runs at once.
                runOnUiThread(Runnable {
                    addRemoveSideMenuItem()
                })
                Log.e("tokenss", if (authToken.isNullOrEmpty()) "empty" else "set")
            }

            viewModel.getBooking(this, sdkToken)
        } else if (!authToken.isNullOrEmpty()) {
            Log.e("tokenss", "set")
            viewModel.createSession(this, authToken)
        } else {
            Preferences.getPrefs()?.clearValue("stanford_court_guest_name")
            Preferences.getPrefs()?.clearValue("stanford_court_guest_email")
        }
    }

    private fun handleDrawer() {
        // The toggle is registered as the drawer listener, and syncState matches its indicator to
        // the drawer's current open state.
        val toggle = SideMenuToggle(
                this,
                mViewHolder?.mSideMenuLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        )

        mViewHolder?.mSideMenuLayout?.setDrawerListener(toggle)
        toggle.syncState()
    }


    override fun onFooterClicked() {

    }

    override fun clickOnPolicy() {
        // The back stack is cleared first, so the bundled policy page replaces whatever screen was
        // open.
        Utilities.clearAllBackStack(this)
        gotoWebViewForUrl("file:///android_asset/policy.html")

    }

    override fun clickOnTerms() {
        // Same as the policy entry, but with the bundled terms page.
        Utilities.clearAllBackStack(this)
        gotoWebViewForUrl("file:///android_asset/terms.html")

    }

    override fun onHeaderClicked() {

    }

    /**
     * A position means different screens depending on the menu size, because entries are inserted
     * and removed as the tokens and key flag change. Position 0 is always hotel search. For
     * example, with 4 entries and an auth token, position 1 is Settings: it opens SettingsFragment
     * when the device has no key and KeyActiveFragment when it has one. Without an auth token,
     * position 1 opens phone verification.
     */
    override fun onOptionClicked(position: Int, objectClicked: Any) {
        Utilities.clearAllBackStack(this)

        // Phone from the cached hotel detail, used by the support entries.
        val phone = GetHotelDetail.getInstance().getHotelInfo()?.hotelDetailData?.phone
        sdkToken = Preferences.getPrefs()?.getString("stanford_court_sdk_token", "")
        authToken = Preferences.getPrefs()?.getString("stanford_court_auth_token", "")


        mMenuAdapter?.setViewSelected(position, true)
        // The current container fragment, checked in the 5-entry case so the same screen is not
        // replaced with itself.
        var fragment = supportFragmentManager.findFragmentById(R.id.container)

        val isHaveKey = Preferences.getPrefs()?.getBoolean("stanford_court_device_have_key", false)

        if (position == 0) {
            mFromCheckoutSideMenu?.let {
                replaceFragmentWithOutAnim(HotelDetailFragment(), it)
            }
        } else if (mMenuItemList.size == 4) {
            when (position) {

                1 -> {
                    if (!authToken.isNullOrEmpty()) {
                        if (isHaveKey == false) {
                            replaceFragmentWithOutAnim(SettingsFragment(), true)
                        } else {
                            replaceFragmentWithOutAnim(KeyActiveFragment(), true)
                        }
                    } else {
                        replaceFragmentWithOutAnim(VerifyPhoneNumberFragment(), true)
                    }
                }
                2 -> {
                    // The drawer is locked closed while the learn-more web page is shown.
                    lockUnlockSideMenu(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    gotoWebViewForUrl("https://hotel.example")
                }
                3 -> {
                    // The booked hotel's phone, saved by the booking observer, takes priority over
                    // the phone from the cached hotel detail.
                    val hotelPhone = Preferences.getPrefs()?.getString("stanford_court_hotel_phone", null)

                    if (hotelPhone != null) {
                        Utilities.callToNumber(this, hotelPhone)
                    } else {
                        Utilities.callToNumber(this, phone)
                    }


                }
            }
        } else if (mMenuItemList.size == 5) {
            when (position) {

                1 -> {
                    if (!authToken.isNullOrEmpty()) {
                        if (!(fragment is KeyActiveFragment)) {
                            replaceFragmentWithOutAnim(KeyActiveFragment(), false)
                        }
                    } else {
                        if (!(fragment is VerifyPhoneNumberFragment)) {
                            replaceFragmentWithOutAnim(VerifyPhoneNumberFragment(), false)
                        }
                    }
                }
                2 -> {
                    replaceFragmentWithOutAnim(SettingsFragment(), true)
                }
                3 -> {
                    lockUnlockSideMenu(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    gotoWebViewForUrl("https://hotel.example")
                }
                4 -> {
                    Utilities.callToNumber(this, phone)

                }
            }
        } else if (mMenuItemList.size == 3) {
            when (position) {

                1 -> {
                    lockUnlockSideMenu(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    gotoWebViewForUrl("https://hotel.example")
                }
                2 -> {
                    Utilities.callToNumber(this, phone)

                }
            }
        }
        // The drawer closes after every choice, including positions that match no branch.
        mViewHolder?.mSideMenuLayout?.closeDrawer()
    }

    /**
     * Called through RemoveSideMenuItemCallback. It edits the menu on the main thread.
     */
    override fun addRemoveMyKey() {
        runOnUiThread(Runnable {
            addRemoveSideMenuItem()
        })
    }


    /**
     * Toggles the drawer, then shows the URL in the WebView fragment with both display flags set
     * false.
     */
    private fun gotoWebViewForUrl(url: String) {
        openCloseSideMenu()
        var bundle = Bundle()
        val myFragment = WebView()
        bundle.putBoolean("is_back_webview", false)
        bundle.putBoolean("is_header_webview", false)
        bundle.putString("url", url)
        myFragment.arguments = bundle
        mFromCheckoutSideMenu?.let {
            replaceFragmentWithOutAnim(myFragment, it)
        }
    }

    /**
     * Hides the keyboard, then opens the start-side drawer if it is closed or closes it if it is
     * open.
     */
    fun openCloseSideMenu() {
        Utilities.hideKeyboard(this)
        mViewHolder?.let {
            if (!it.mSideMenuLayout.isDrawerOpen(Gravity.START)) {
                it.mSideMenuLayout.openDrawer(Gravity.START)
            } else {
                it.mSideMenuLayout.closeDrawer()
            }
        }
    }

    /**
     * Takes one of the DrawerLayout lock modes, such as LOCK_MODE_LOCKED_CLOSED.
     */
    fun lockUnlockSideMenu(lockUnlock: Int) {
        mViewHolder?.mSideMenuLayout?.setDrawerLockMode(lockUnlock)
    }


    /**
     * Edits the menu in place by checking the names at positions 1 and 2, instead of rebuilding
     * it. With both tokens and a key, [Search, Get my key, Learn more, Support] loses Get my key,
     * gains My key at 1 and then Settings at 2, giving 5 entries. With both tokens and no key, the
     * key entry at 1 is removed and Settings is placed at 1. With only an auth token, My key is
     * dropped. With no auth token, My key becomes Get my key and Settings is removed.
     */
    fun addRemoveSideMenuItem() {
        val isHaveKey = Preferences.getPrefs()?.getBoolean("stanford_court_device_have_key", false)
        sdkToken = Preferences.getPrefs()?.getString("stanford_court_sdk_token", "")
        authToken = Preferences.getPrefs()?.getString("stanford_court_auth_token", "")
        var item1: SideMenuItem?
        if (!authToken.isNullOrEmpty() && !sdkToken.isNullOrEmpty()) {
            // A saved non-empty pattern hash turns pattern login on again once both tokens exist.
            val patternSha = Preferences.getPrefs()?.getString("pattern_sha_stanford_court", "")
            if (!patternSha.isNullOrEmpty()) {
                Preferences.getPrefs()?.saveValue("is_pattern_enabled_stanford_court", true)
            }
            // isHaveKey is null only when preferences are unavailable. In that case neither key
            // branch changes the list.
            if (isHaveKey == true) {
                if (mMenuItemList.size > 1 && mMenuItemList[1].name.equals(
                        resources.getString(R.string.get_my_key), false
                    )
                ) {
                    mMenuItemList.removeAt(1)
                }

                if (mMenuItemList[1].name.equals(resources.getString(R.string.my_key), false)) {
                } else {
                    item1 =
                        SideMenuItem(ContextCompat.getDrawable(this, R.drawable.ic_my_key), resources.getString(R.string.my_key))
                    mMenuItemList.add(1, item1)
                }

                if (checkMenuHaveSettings(mMenuItemList) || mMenuItemList[2].name.equals(
                        resources.getString(R.string.settings_upper), false
                    )
                ) {
                } else {
                    item1 =
                        SideMenuItem(ContextCompat.getDrawable(this, R.drawable.ic_settings), resources.getString(R.string.settings_upper))
                    mMenuItemList.add(2, item1)
                }

            } else if (isHaveKey == false) {
                if (mMenuItemList[1].name.equals(resources.getString(R.string.my_key), false) || mMenuItemList[1].name.equals(
                        resources.getString(R.string.get_my_key), false
                    )
                ) {
                    mMenuItemList.removeAt(1)
                }

                if (checkMenuHaveSettings(mMenuItemList) || mMenuItemList[1].name.equals(
                        resources.getString(R.string.settings_upper), false
                    )
                ) {
                } else {
                    item1 =
                        SideMenuItem(ContextCompat.getDrawable(this, R.drawable.ic_settings), resources.getString(R.string.settings_upper))
                    mMenuItemList.add(1, item1)
                }

            }
        } else if (sdkToken.isNullOrEmpty() && !authToken.isNullOrEmpty()) {
            if (mMenuItemList[1].name.equals(resources.getString(R.string.my_key), false)) {
                mMenuItemList.removeAt(1)
            }
        } else {
            if (mMenuItemList.size > 1 && mMenuItemList[1].name.equals(
                    resources.getString(R.string.my_key), false
                )
            ) {
                mMenuItemList.removeAt(1)
                item1 =
                    SideMenuItem(ContextCompat.getDrawable(this, R.drawable.ic_my_key), resources.getString(R.string.get_my_key))
                mMenuItemList.add(1, item1)
            }
            if (mMenuItemList[2].name.equals(resources.getString(R.string.settings_upper), false)) {
                mMenuItemList.removeAt(2)
                // Losing the account entries also switches pattern login off.
                Preferences.getPrefs()?.saveValue("is_pattern_enabled_stanford_court", false)
            }
            if (mMenuItemList[1].name.equals(resources.getString(R.string.settings_upper), false)) {
                mMenuItemList.removeAt(1)
                Preferences.getPrefs()?.saveValue("is_pattern_enabled_stanford_court", false)
            }


        }
        // The adapter shares this list, so one notification shows every edit above.
        mMenuAdapter?.notifyDataSetChanged()
    }

    /**
     * Compares each entry's name with the Settings string and returns true at the first match. An
     * empty list gives false.
     */
    private fun checkMenuHaveSettings(menuList: ArrayList<SideMenuItem>): Boolean {
        for ((index, item) in menuList.withIndex()) {
            if (item.name == resources.getString(R.string.settings_upper)) {
                return true
            }
            if (index == menuList.size - 1) {
                break
            }
        }
        return false
    }


    /**
     * The back key is sent to onBackPressed so both paths share the same double-press rules. Other
     * keys get their default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e("onbackpressed", "onkeycalled")
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        Log.e("onbackpressed", "onbackcalled")
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        val isHaveKey = Preferences.getPrefs()?.getBoolean("stanford_court_device_have_key", false)

        // These are the root screens. With an empty back stack, the first press only shows a hint,
        // and a second press within TIME_INTERVAL leaves the activity.
        if (fragment is HomeScreenFragment || fragment is HotelDetailFragment ||( fragment is KeyActiveFragment && isHaveKey == true)  || fragment is VerifyPhoneNumberFragment) {
            if (supportFragmentManager.backStackEntryCount <= 0) {
                // a second back press within TIME_INTERVAL leaves the screen
                if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                    super.onBackPressed()
                    return
                } else
                    Utilities.showSnackBar(
                        findViewById<FrameLayout>(R.id.container),
                        resources.getString(R.string.back_press),
                        this
                    )
                mBackPressed = System.currentTimeMillis()
                return

            }
        }

        // The key screen without a key falls back to the home screen with a cleared back stack.
        if (fragment is KeyActiveFragment && isHaveKey == false) {
            Utilities.clearAllBackStack(this)
            replaceFragment(HomeScreenFragment(), false)
        } else if (fragment is BaseFragment && Preferences.getPrefs()?.getBoolean(
                "stanford_court_is_from_feedback",
                false
            ) == true
        ) {
                // The feedback flag is one-shot: it is cleared before returning to hotel detail,
                // so the next back press takes the normal path.
                Preferences.getPrefs()?.clearValue("stanford_court_is_from_feedback")
                Utilities.clearAllBackStack(this)
                replaceFragment(HotelDetailFragment(), false)
        } else if (fragment is ExpireScreenFragment) {

            // Leaving the expire screen rebuilds the menu and clears the saved expire flag.
            runOnUiThread(Runnable {
                addRemoveSideMenuItem()
            })
            Preferences.getPrefs()?.saveValue("stanford_court_expire_dilog_visible", false)
            // Relaunches this activity as a new, cleared task, so onCreate runs whichScreenToOpen
            // again without the expire flag.
            Intent(this, DashboardActivity::class.java).run {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(this)
                finish()
            }
        } else {
            // Tokens are read again because a session may have been created or dropped since the
            // last read.
            sdkToken = Preferences.getPrefs()?.getString("stanford_court_sdk_token", "")
            Log.e("sdkToken", if (sdkToken.isNullOrEmpty()) "empty" else "set")
            authToken = Preferences.getPrefs()?.getString("stanford_court_auth_token", "")


            // With an account but no session, hotel detail is the root screen and follows the
            // double-press rule. The pattern screens pop normally, and any other screen returns to
            // hotel detail.
            if (sdkToken?.isEmpty() == true && authToken?.isNotEmpty() == true) {
                if (fragment is HotelDetailFragment) {
                    if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                        super.onBackPressed()
                        return
                    } else
                        Utilities.showSnackBar(
                            findViewById<FrameLayout>(R.id.container),
                            resources.getString(R.string.back_press),
                            this
                        )
                    mBackPressed = System.currentTimeMillis()
                    return
                }
                else if (fragment is SetPatternFragment
                        || fragment is ConfirmPatternFragment
                        || fragment is RecoveryPinFragment
                        || fragment is PatternLoginFragment
                ) {
                    super.onBackPressed()
                } else {
                    Log.e("onbackpressed", "hotell")
                    replaceFragment(HotelDetailFragment(), false)
                }

            } else {
                // With a session, or with no account, back gets the default behaviour.
                super.onBackPressed()
            }
        }
    }


    /**
     * Each observer is bound to this activity's lifecycle and handles one LiveData from the two
     * view models.
     */
    private fun attachObservers() {
        viewModel.updateVersionResponse.observe(this, Observer {
            it?.let {
                // The version from the version check is compared with the installed one.
                checkUpdate(it.data?.version)
            }
        })

        // Only the first hotel in the list is used. Its detail is requested, and an empty list
        // does nothing.
        hotelDetailViewModel.response.observe(this, Observer {
            it?.let {
                it.data?.let {
                    if (it.size > 0) {
                        val firstHotel = it.get(0)
                        hotelDetailViewModel.getHotelDetail(38, firstHotel.id, false)

                        Log.e("hotel_id_dash", "${firstHotel.id}")
                        Log.e("country_id_dash", "${firstHotel.countryId}")
                    }

                }
            }
        })


        hotelDetailViewModel.hotelDetailResponse.observe(this, Observer {
            it?.let {
                // The hotel detail goes to the singleton for the current run and to local storage
                // for later launches.
                GetHotelDetail.getInstance().setHotelInfo(it)
                Utilities.saveHotelInfoToLocal(it)
                Log.e("Auth SUccess::", "${it.success}")
            }
        })
        // Handles a booking answer. It stores the booking, subscribes once to the hotel's
        // announcement interest, and saves guest and hotel fields to preferences. When the key
        // status is below 3, it may switch to the key screen.
        viewModel.sessionResponse.observe(this, Observer {
            if (it != null && it.data != null) {
                GetBooking.getInstance().setBooking(it)
                val isSubscribed = Preferences.getPrefs()?.getBoolean("stanford_court_pusher_subscribed_announcement", false)
                Log.e("DAshBoard Subscribe", "$isSubscribed")
                // The saved flag stops the interest from being added again on every refresh. The
                // session 401 handler resets it.
                if (isSubscribed == false) {
                    PushNotifications.addDeviceInterest("hotel_${it.data.hotelId}_newannouncement")
                    Preferences.getPrefs()?.saveValue("stanford_court_pusher_subscribed_announcement", true)
                    Log.e("DAshBoard Subscribe id", "hotel_${it.data?.hotelId}_newannouncement")
                }

                if (Preferences.getPrefs() != null) {
                    Preferences.getPrefs()?.saveValue("stanford_court_guest_id", it.data.guestId)
                }

                if (Preferences.getPrefs() != null) {
                    Preferences.getPrefs()?.saveValue("stanford_court_hotel_name", it.data.hotel.name)
                }

                if (Preferences.getPrefs() != null) {
                    Preferences.getPrefs()?.saveValue("stanford_court_BOOKED_hotel_id", it.data.hotel.id)
                }

                if (Preferences.getPrefs() != null) {
                    // Saved as first name, a space, then the trimmed last name. For example, "Ann"
                    // and "Lee " are saved as "Ann Lee".
                    Preferences.getPrefs()?.saveValue("stanford_court_guest_name", "${it.data.guest.firstName} ${it.data.guest.lastName.trim()}")
                }
                if (Preferences.getPrefs() != null) {
                    Preferences.getPrefs()?.saveValue("stanford_court_guest_email", it.data.guest.email)
                }
                if (Preferences.getPrefs() != null) {
                    Preferences.getPrefs()?.saveValue("stanford_court_hotel_phone", it.data.hotel.phone)
                }
                if (Preferences.getPrefs() != null) {
                    Preferences.getPrefs()?.saveValue("stanford_court_review_url", it.data.hotel.reviewUrl)
                }


                Utilities.saveBookingToLocal(it)
                // A missing status counts as 0, so it takes the below-3 path. Statuses of 3 or
                // more cause no navigation here.
                val statusId = it.data.mobileKeyStatusId ?: 0
                val isPatternEnabled = Preferences.getPrefs()?.getBoolean("is_pattern_enabled_stanford_court", false)
                if (statusId < 3) {
                    mFromCheckoutSideMenu = true
                    if (mNotificationType == 1) {
                        replaceFragmentWithOutAnim(KeyActiveFragment(), false)
                    } else {
                        // On the first answer after launch with pattern login enabled, only the
                        // one-time isPattern flag is cleared. Later answers open the key screen,
                        // unless the pattern login screen was shown at start.
                        if (isPatternEnabled == true && isPattern == true && isPatternView == false) {
                            this.isPattern = false
                        } else {
                            if (isPatternView == false) {
                                replaceFragmentWithOutAnim(KeyActiveFragment(), false)
                            }
                        }
                    }
                }
            }
        })
        viewModel.createSessionResponse.observe(this,
                Observer<CreateSessionResponse> {

                    // The new session token is saved as the SDK token, and the booking is then
                    // requested with it. With both tokens present, the menu rebuild can add the
                    // key and Settings entries.
                    if (it != null) {
                        val token = it.data?.token
                        Preferences.getPrefs()?.saveValue("stanford_court_sdk_token", token)
                        Constants.IS_CREATE_SESSION_ALREADY_HIT = false
                        viewModel.getBooking(this, token)

                        runOnUiThread(Runnable {
                            addRemoveSideMenuItem()
                        })
                    }

                })
        viewModel.versionApiError.observe(this, Observer {
            it?.let {
                Log.e("session error msg", it)
            }
        })

        viewModel.sessionApiError.observe(this, Observer {
            it?.let {
                // Booking errors are ignored while no SDK token is held.
                if (sdkToken.isNullOrEmpty()) {
                } else {
                    // The saved hotel image URL is cleared for every error code, before the code
                    // is checked.
                    Preferences.getPrefs()?.clearValue("stanford_court_hotel_img_url")
                    when (it) {
                        "401" -> {
                            // On 401 the announcement interest of the cached booking's hotel is
                            // removed and the subscribed flag is reset. A new session is then
                            // requested with the auth token, and its booking answer subscribes
                            // again.
                            val booking = GetBooking.getInstance().getBooking()
                            PushNotifications.removeDeviceInterest("hotel_${booking?.data?.hotelId}_newannouncement")
                            Preferences.getPrefs()?.saveValue("stanford_court_pusher_subscribed_announcement", false)
                            if (!authToken.isNullOrEmpty()) {
                                viewModel.createSession(this, authToken)
                            }
                        }
                        "404" -> {
                            // On 404 the expire screen is shown. showKeyExpireDialog makes sure
                            // only one is added.
                            showKeyExpireDialog()
                        }
                    }
                }
            }
        })

        viewModel.createSessionApiError.observe(this, Observer {
            it?.let {
                when (it) {
                    "401" -> {
                        // A 401 on session creation shows the new-device dialog and saves the auth
                        // token as empty. The menu then drops to its signed-out entries.
                        Dialogs.showDialogForNewDeviceLoginError(this)
                        Preferences.getPrefs()?.saveValue("stanford_court_auth_token", "")
                        addRemoveSideMenuItem()
                    }

                }
            }
        })

        viewModel.isLoading().observe(this, Observer {

            // A single loading flag from the dashboard view model shows or hides the shared
            // loader.
            if (it == true)
                Utilities.showLoader(this)
            else
                Utilities.hideLoader()
        })
    }

    /**
     * Opens the update screen and finishes this activity, so back does not return here.
     */
    private fun showUpdateActivity() {
        startActivity(Intent(this, UpdateAppActivity::class.java))
        finish()
    }

    /**
     * Skipped when the installed versionName contains "(". Otherwise both strings are wrapped in
     * Version, and only a compareTo result of exactly 1 opens the update screen. Any exception
     * while comparing is printed, and no update is offered.
     */
    private fun checkUpdate(version: String?) {
        val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        val installedVersion: String? = pInfo.versionName
        if (installedVersion != null) {
            try {
                if (!installedVersion.contains("(")) {
                    if (version != null) {
                        val backEndVersion = Version(version)
                        val currentVersion = Version(installedVersion)
                        Log.e("version update", backEndVersion.compareTo(currentVersion).toString())
                        if (backEndVersion.compareTo(currentVersion) == 1) {
                            showUpdateActivity()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Priority order: a saved expire flag shows the expire screen. Otherwise, pattern login
     * enabled shows the pattern screen and sets isPatternView. Otherwise both tokens and a key
     * show the key screen (replaced). Both tokens without a key add home. Only an auth token adds
     * hotel detail. No auth token adds phone verification.
     */
    private fun whichScreenToOpen(notificationType: Int) {
        val authToken = Preferences.getPrefs()?.getString("stanford_court_auth_token", "")
        val isHaveKey = Preferences.getPrefs()?.getBoolean("stanford_court_device_have_key", false)
        val isExpire = Preferences.getPrefs()?.getBoolean("stanford_court_expire_dilog_visible", false)
        sdkToken = Preferences.getPrefs()?.getString("stanford_court_sdk_token", "")
        if (isExpire == true) {
            addFragment(ExpireScreenFragment(), false)
        } else if (Preferences.getPrefs()?.getBoolean("is_pattern_enabled_stanford_court",false) == true) {
            addFragment(PatternLoginFragment(), false)
            this.isPatternView = true
        } else {
            if (authToken != null && authToken.isNotEmpty()) {
                if (sdkToken != null && sdkToken?.isNotEmpty() == true) {
                    if (isHaveKey == true) {
                        replaceFragment(KeyActiveFragment(), false)

                    } else {
                        addFragment(HomeScreenFragment(), false)
                    }
                } else {
                    addFragment(HotelDetailFragment(), false)

                }
            } else {
                addFragment(VerifyPhoneNumberFragment(), false)
            }

        }
    }

    private fun showKeyExpireDialog() {
        // An expire screen already added stays the only one, however often the booking answers 404.
        if (supportFragmentManager.findFragmentByTag(ExpireScreenFragment::class.java.simpleName) != null) return
        // The review URL saved by the booking observer is passed on to the expire screen.
        val url = Preferences.getPrefs()?.getString("stanford_court_review_url", "")

        val fragment = ExpireScreenFragment()
        var bundle = Bundle()
        bundle.putString("stanford_court_is_REVIEW_URL", url)
        // An empty review URL sets the call flag true. A null URL leaves it false.
        bundle.putBoolean("stanford_court_is_for_call", url?.isEmpty() == true)
        fragment.arguments = bundle
        addFragment(fragment, false)
    }

    /**
     * After a 500 ms delay on this thread's looper, it requests location, storage and Bluetooth
     * permissions together with request code 10. The request is made only when fine location is
     * not granted and no rationale is due for BLUETOOTH.
     */
    private fun requestPermission() {
        val handler = Handler()
        handler.postDelayed(Runnable {

            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(
                    this@DashboardActivity,
                    Manifest.permission.BLUETOOTH
                )
            ) {
                ActivityCompat.requestPermissions(
                    this@DashboardActivity, arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN
                    ), 10
                )
            }
        }, 500)

    }

    /**
     * Looks its views up when it is constructed, so it must be created after setContentView. The
     * menu view comes from the layout's getMenuView and is cast to SideMenuView.
     */
    private inner class ViewHolder {

        val mSideMenuLayout: SideMenuLayout = findViewById<SideMenuLayout>(R.id.drawer)
        val mSideMenuView: SideMenuView = mSideMenuLayout.getMenuView() as SideMenuView
    }
}
