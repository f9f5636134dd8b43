/*
 * Robolectric tests of DashboardActivity: each test seeds stored values with store, starts the
 * activity with launch, waits with await for answers that arrive asynchronously, then checks the
 * fragment that shown returns, the side menu's entry names, stored preferences, started intents
 * and the push interests. The private helpers share one rule: anything that clicks or goes back
 * drains the main looper before reading the screen, so that queued work, such as a fragment
 * transaction, has run first. The menu positions passed to choose depend on which entries the
 * stored values produce, so each test works out its positions from the menu it expects.
 */
package com.miviza.lodge_at_headwaters

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders

import com.miviza.lodge_at_headwaters.data.modal.HotelDetailResponse
import com.miviza.lodge_at_headwaters.help.singleton.GetBooking
import com.miviza.lodge_at_headwaters.help.singleton.GetHotelDetail
import com.miviza.lodge_at_headwaters.help.utils.Constants
import com.miviza.lodge_at_headwaters.help.utils.Utilities
import com.miviza.lodge_at_headwaters.ui.activities.UpdateAppActivity
import com.miviza.lodge_at_headwaters.ui.activities.dashbaord.DashBoardModel
import com.miviza.lodge_at_headwaters.ui.activities.dashbaord.DashboardActivity
import com.miviza.lodge_at_headwaters.ui.fragments.WebView
import com.miviza.lodge_at_headwaters.ui.fragments.expired.ExpireScreenFragment
import com.miviza.lodge_at_headwaters.ui.fragments.home_screen.HomeScreenFragment
import com.miviza.lodge_at_headwaters.ui.fragments.hotel_detail.HotelDetailFragment
import com.miviza.lodge_at_headwaters.ui.fragments.key_active.KeyActiveFragment
import com.miviza.lodge_at_headwaters.ui.fragments.settings.SettingsFragment
import com.miviza.lodge_at_headwaters.ui.fragments.verification.VerifyPhoneNumberFragment
import com.miviza.lodge_at_headwaters.ui.pattern.PatternLoginFragment
import com.miviza.lodge_at_headwaters.ui.side_menu.SideMenuItem
import com.miviza.lodge_at_headwaters.ui.side_menu.SideMenuLayout
import com.miviza.sdk.api.response.session.SessionResponse
import com.pusher.pushnotifications.PushNotifications

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

class DashboardActivityTest : AppTest() {

    /**
     * An auth token and an SDK token together, spread with * into store alongside any other values
     * a test needs.
     */
    private val both = arrayOf("stanford_court_auth_token" to "auth-ann", "stanford_court_sdk_token" to "sdk-ann")

    /**
     * Names are read in adapter order, so each expected list also fixes every entry's position; an
     * item that is not a SideMenuItem throws ClassCastException.
     */
    private fun menu(activity: DashboardActivity): List<String> {
        val adapter = activity.findViewById<ListView>(R.id.menu_list).adapter
        return (0 until adapter.count).map { (adapter.getItem(it) as SideMenuItem).name }
    }

    private fun choose(activity: DashboardActivity, position: Int): Fragment? {
        // Clicks with no row view and with the position doubling as the id; the looper is then
        // drained so that the screen the click queued is the one returned.
        activity.findViewById<ListView>(R.id.menu_list).performItemClick(null, position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
        return shown(activity)
    }

    /**
     * Throws ClassCastException unless the shown fragment is the app's WebView fragment whose root
     * is an android.webkit.WebView, which is written out in full because the import names the
     * fragment; lastLoadedUrl is Robolectric's record of the last URL passed to loadUrl.
     */
    private fun pageOf(fragment: Fragment?) = shadowOf((fragment as WebView).view as android.webkit.WebView).lastLoadedUrl

    private fun assertDialled(activity: DashboardActivity, phone: String) {
        // nextStartedActivity takes the oldest unread started intent off Robolectric's queue, so
        // each call checks one start; for phone "+15550100" the intent must carry ACTION_DIAL and
        // the data "tel:+15550100".
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:$phone", intent.dataString)
    }

    /** Learn more opens its page in the web view; Support, the entry after it, calls the hotel. */
    private fun assertLearnMoreAndSupport(activity: DashboardActivity, learnMore: Int) {
        // learnMore is the entry's position in the current menu: 1 in the three-entry menu after a
        // refused token, 2 with no tokens and 3 with both tokens.
        assertEquals("https://hotel.example", pageOf(choose(activity, learnMore)))
        choose(activity, learnMore + 1)
        assertDialled(activity, "+15550100")
    }

    private fun back(activity: DashboardActivity): Fragment? {
        // Uses the same drain as choose, so the fragment that back pops or replaces is the one
        // returned.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        return shown(activity)
    }

    @Test
    fun theFirstScreenFollowsThePriorityOfTheStoredValues() {
        // No session request: a refused one would clear the auth token between the launches.
        Constants.IS_CREATE_SESSION_ALREADY_HIT = true
        // The values accumulate: each turn stores one more value without clearing the earlier
        // ones, so each row's screen must win over every row above it. For example, the third
        // launch has both tokens and must show HomeScreenFragment, and the last launch has all
        // five values and must show ExpireScreenFragment.
        val screens = listOf(
            null to VerifyPhoneNumberFragment::class,
            ("stanford_court_auth_token" to "auth-x") to HotelDetailFragment::class,
            ("stanford_court_sdk_token" to "sdk-x") to HomeScreenFragment::class,
            ("stanford_court_device_have_key" to true) to KeyActiveFragment::class,
            ("is_pattern_enabled_stanford_court" to true) to PatternLoginFragment::class,
            ("stanford_court_expire_dilog_visible" to true) to ExpireScreenFragment::class
        )
        for ((value, screen) in screens) {
            value?.let { store(it) }
            val controller = launch()
            // The !! fails the test with NullPointerException if no fragment is shown; destroy
            // ends this dashboard before the next turn launches another.
            assertEquals(screen, shown(controller.get())!!::class)
            controller.destroy()
        }
    }

    @Test
    fun aNewerServerVersionOpensTheUpdateScreenThatAsksForTheUpdate() {
        server.data.appVersion = "1.0.1"
        val activity = launch().get()
        // The answer to the version request arrives asynchronously, so the test waits until the
        // activity finishes before reading the intent it started.
        await { activity.isFinishing }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(UpdateAppActivity::class.java.name, intent.component?.className)
        // The update screen is built from the very intent the dashboard started; its message is
        // read as the first child of the content view, which must be a TextView or the cast fails.
        val update = Robolectric.buildActivity(UpdateAppActivity::class.java, intent).setup().get()
        val message = update.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals(update.getString(R.string.update_app_msg), message.text.toString())
    }

    @Test
    fun anInstalledVersionWithABracketIsNeverUpdated() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric's mutable package info changes the installed versionName in place;
        // VersionTest shows that Version rejects such text with IllegalArgumentException.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.0 (beta)"
        server.data.appVersion = "2.0.0"
        val activity = launch().get()
        val model = ViewModelProviders.of(activity).get(DashBoardModel::class.java)
        // Waits until the version answer is in the model, so isFinishing is checked only after the
        // dashboard could react to server version 2.0.0.
        await { model.updateVersionResponse.value != null }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withNoHotelTheFirstHotelOfCountry38IsKeptAndOnResumeFetchedAgain() {
        val controller = launch()
        // No hotel is stored at launch; the wait ends once hotel_id 12 is saved, and the cached
        // detail then carries its phone.
        await { prefs.getInt("hotel_id", 0) == 12 }
        assertEquals("+15550100", GetHotelDetail.getInstance().getHotelInfo()?.hotelDetailData?.phone)

        // Swaps in a detail for hotel 14 with a null phone, so only a fresh fetch of hotel 14's
        // detail on resume can produce the phone "+15550140" that is awaited next.
        GetHotelDetail.getInstance().setHotelInfo(HotelDetailResponse(true, HotelDetailResponse.HotelDetailData(14, null)))
        controller.pause().resume()
        await { GetHotelDetail.getInstance().getHotelInfo()?.hotelDetailData?.phone == "+15550140" }
    }

    @Test
    fun theBookingIsKeptStoredSubscribedOnceAndOpensTheKeyScreen() {
        store(*both)
        val activity = launch().get()
        await { shown(activity) is KeyActiveFragment }
        // The booking behind the SDK token names hotel 12; the guest's full name and the hotel
        // phone are then stored, and the hotel 12 interest is added with its subscribed flag.
        assertEquals(12, GetBooking.getInstance().getBooking()?.data?.hotelId)
        assertEquals("Ann Lee", prefs.getString("stanford_court_guest_name", null))
        assertEquals("+15550100", prefs.getString("stanford_court_hotel_phone", null))
        assertTrue(PushNotifications.getDeviceInterests().contains("hotel_12_newannouncement"))
        assertTrue(prefs.getBoolean("stanford_court_pusher_subscribed_announcement", false))
        // Clearing the singleton and then calling setBookingInSingleTon shows that the booking was
        // also written to storage, because guest 7 comes back from there.
        GetBooking.getInstance().setBooking(null)
        Utilities.setBookingInSingleTon()
        assertEquals(7, GetBooking.getInstance().getBooking()?.data?.guestId)
    }

    @Test
    fun aRefusedSdkTokenDropsTheInterestAndIsReplacedFromTheAuthToken() {
        // A stale SDK token with the subscribed flag already set, and a booking singleton loaded
        // from storage before launch.
        store("stanford_court_auth_token" to "auth-ann", "stanford_court_sdk_token" to "sdk-stale",
            "stanford_court_pusher_subscribed_announcement" to true)
        Utilities.setBookingInSingleTon()
        // Seeds an interest whose name holds null in place of a hotel id; after launch it must be
        // gone, the hotel 12 interest must be present and the stale token must be replaced.
        PushNotifications.addDeviceInterest("hotel_null_newannouncement")
        val activity = launch().get()
        await { shown(activity) is KeyActiveFragment }
        assertFalse(PushNotifications.getDeviceInterests().contains("hotel_null_newannouncement"))
        assertTrue(PushNotifications.getDeviceInterests().contains("hotel_12_newannouncement"))
        assertNotEquals("sdk-stale", prefs.getString("stanford_court_sdk_token", null))
    }

    @Test
    fun anEndedStayOpensTheExpireScreenThatCallsTheFrontDesk() {
        // The stored hotel name ends with a space, but the expected message has none before the
        // period, so the name must be trimmed when the message is built.
        store("stanford_court_sdk_token" to "sdk-bob", "stanford_court_hotel_phone" to "+15550140",
            "stanford_court_hotel_name" to "River Inn ")
        val activity = launch().get()
        await { shown(activity) is ExpireScreenFragment }
        val screen = shown(activity)!!.requireView()
        assertEquals("Thank you for staying at River Inn. " + activity.getString(R.string.expire_key_msg_call),
            screen.findViewById<TextView>(R.id.expire_message).text.toString())
        // The action button dials the stored hotel phone.
        screen.findViewById<Button>(R.id.expire_action).performClick()
        assertDialled(activity, "+15550140")
        // The flag stays stored as true, and the first test shows that a launch with this flag
        // opens the expire screen first.
        assertTrue(prefs.getBoolean("stanford_court_expire_dilog_visible", false))
    }

    @Test
    fun theExpireScreenOffersFeedbackAndBackFromItGoesToHotelDetail() {
        // With only the expire flag and a review URL stored, the screen's action reads Feedback
        // and opens that URL in the web view.
        store("stanford_court_expire_dilog_visible" to true, "stanford_court_review_url" to "https://hotel.example/review")
        val activity = launch().get()
        val button = shown(activity)!!.requireView().findViewById<Button>(R.id.expire_action)
        assertEquals("Feedback", button.text.toString())
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://hotel.example/review", pageOf(shown(activity)))

        // Back from the feedback page shows hotel detail, and the from-feedback flag is false
        // afterwards.
        assertTrue(back(activity) is HotelDetailFragment)
        assertFalse(prefs.getBoolean("stanford_court_is_from_feedback", false))
    }

    @Test
    fun anAuthTokenGetsASessionWhoseBookingIsFetchedAndTheMenuUpdated() {
        // Only an auth token is stored, so the non-empty SDK token checked below must come from
        // the session request made at launch.
        store("stanford_court_auth_token" to "auth-ann", "stanford_court_device_have_key" to true)
        val activity = launch().get()
        await { GetBooking.getInstance().getBooking() != null }
        assertTrue(prefs.getString("stanford_court_sdk_token", "")!!.isNotEmpty())
        assertEquals(listOf("Search hotels", "My key", "Settings", "Learn more", "Support"), menu(activity))
    }

    @Test
    fun aRefusedAuthTokenWarnsSignsOutAndLeavesAThreeEntryMenu() {
        store("stanford_court_auth_token" to "auth-x")
        val activity = launch().get()
        // A refused auth token raises an alert. The token is then stored as an empty string rather
        // than removed, since a removed key would make getString return the null default and fail
        // the check.
        await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("", prefs.getString("stanford_court_auth_token", null))
        assertEquals(listOf("Search hotels", "Learn more", "Support"), menu(activity))

        // The Learn more and Support checks expect the hotel's page and phone, so the test waits
        // for the hotel detail first.
        await { GetHotelDetail.getInstance().getHotelInfo() != null }
        assertLearnMoreAndSupport(activity, 1)
    }

    @Test
    fun withNoTokensTheFourEntriesOpenTheirScreensAndLockTheDrawerForWebPages() {
        val activity = launch().get()
        // With no tokens, the second entry reads Get my key and opens phone verification rather
        // than the key screen.
        assertEquals(listOf("Search hotels", "Get my key", "Learn more", "Support"), menu(activity))
        await { GetHotelDetail.getInstance().getHotelInfo() != null }
        assertTrue(choose(activity, 0) is HotelDetailFragment)
        assertTrue(choose(activity, 1) is VerifyPhoneNumberFragment)
        assertLearnMoreAndSupport(activity, 2)
        // Once a web page is shown, the start drawer is locked closed, so a swipe cannot open it.
        val drawer = activity.findViewById<SideMenuLayout>(R.id.drawer)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))
    }

    @Test
    fun withBothTokensTheFiveEntriesOpenSettingsKeyLearnMoreAndCall() {
        store(*both, "stanford_court_device_have_key" to true)
        val activity = launch().get()
        await { GetHotelDetail.getInstance().getHotelInfo() != null }
        assertEquals(listOf("Search hotels", "My key", "Settings", "Learn more", "Support"), menu(activity))
        // Settings at 2 is chosen before My key at 1, so the key screen is reached from Settings
        // and is not simply the screen left from launch.
        assertTrue(choose(activity, 2) is SettingsFragment)
        assertTrue(choose(activity, 1) is KeyActiveFragment)
        assertLearnMoreAndSupport(activity, 3)
    }

    @Test
    fun addRemoveSideMenuItemTurnsTheSignedOutMenuIntoTheKeyMenu() {
        val activity = launch().get()
        // The values are stored after launch, so the first menu is built signed out;
        // addRemoveMyKey must read storage again to rebuild the menu, and with a pattern hash
        // stored it also sets the pattern flag.
        store(*both, "stanford_court_device_have_key" to true, "pattern_sha_stanford_court" to "hash")
        activity.addRemoveMyKey()
        assertEquals(listOf("Search hotels", "My key", "Settings", "Learn more", "Support"), menu(activity))
        assertTrue(prefs.getBoolean("is_pattern_enabled_stanford_court", false))
    }

    @Test
    fun policyAndTermsOpenTheirAssetPagesAndTheDrawerOpensAndCloses() {
        val activity = launch().get()
        val drawer = activity.findViewById<SideMenuLayout>(R.id.drawer)
        // No frames are drawn here: the slide is run to its end as a frame would.
        val slide = {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            drawer.computeScroll()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Opens the drawer; slide then runs the animation's scroll to its end before the open
        // state is read.
        activity.openCloseSideMenu()
        slide()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // Clicking Policy both closes the drawer, which is checked after another slide, and shows
        // the bundled policy page.
        activity.findViewById<TextView>(R.id.policy).performClick()
        slide()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertEquals("file:///android_asset/policy.html", pageOf(shown(activity)))
        // Terms is clicked with the drawer already closed, so only the looper needs draining.
        activity.findViewById<TextView>(R.id.terms).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("file:///android_asset/terms.html", pageOf(shown(activity)))
        // Reads the asset directly to show that the terms page exists in the app's assets and is
        // not empty.
        assertTrue(activity.assets.open("terms.html").readBytes().isNotEmpty())
    }

    @Test
    fun backTwiceQuicklyOnARootScreenLeavesAndOnceOnlyWarns() {
        val activity = launch().get()
        // A key other than back is not consumed: onKeyDown returns false for volume up.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        // The first back on a root screen leaves the activity running; idle does not move the
        // clock, so the second back comes at once and finishes the activity.
        back(activity)
        assertFalse(activity.isFinishing)
        back(activity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backFromTheKeyScreenWithoutAKeyGoesHome() {
        // Both tokens are stored but no device key; the key screen still opens first, and back
        // from it lands on home.
        store(*both)
        val activity = launch().get()
        await { shown(activity) is KeyActiveFragment }
        assertTrue(back(activity) is HomeScreenFragment)
    }

    @Test
    fun backFromTheExpireScreenClearsItAndRestartsTheDashboard() {
        store("stanford_court_expire_dilog_visible" to true)
        val activity = launch().get()
        // The default of true in the check below shows the flag was written as false, not left
        // unset; back also starts a new DashboardActivity and finishes this one.
        back(activity)
        assertFalse(prefs.getBoolean("stanford_court_expire_dilog_visible", true))
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backWhenSignedInWithoutSdkTokenGoesToHotelDetail() {
        // As in the first test, no session request is made, so the lone auth token stays stored
        // without an SDK token; Settings is shown so that back has a screen to leave.
        Constants.IS_CREATE_SESSION_ALREADY_HIT = true
        store("stanford_court_auth_token" to "auth-ann")
        val activity = launch().get()
        activity.replaceFragment(SettingsFragment(), false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(back(activity) is HotelDetailFragment)
    }

    @Test
    fun notificationType3ReloadsTheStoredBookingOnResume() {
        val controller = launch()
        // The booking is saved to storage only after launch, so guest 7 can reach the singleton
        // only through the reload that type 3 triggers on resume. The check follows resume
        // directly, so the reload must be done by the time resume returns.
        Utilities.saveBookingToLocal(SessionResponse().apply { data = SessionResponse.Data().apply { guestId = 7 } })
        Constants.NOTIFICATION_TYPE = "3"
        controller.pause().resume()
        assertEquals(7, GetBooking.getInstance().getBooking()?.data?.guestId)
    }

    @Test
    fun notificationType6FetchesTheBookingAgainForTheKeyScreen() {
        store(*both, "stanford_court_device_have_key" to true)
        val controller = launch()
        // Keeps the current screen so the wait compares by identity: a newly created
        // KeyActiveFragment counts as a change even though its class is the same.
        val keyScreen = shown(controller.get())
        Constants.NOTIFICATION_TYPE = "6"
        controller.pause().resume()
        await { shown(controller.get()) !== keyScreen }
        assertTrue(shown(controller.get()) is KeyActiveFragment)
    }

    @Test
    fun theSixPermissionsAreAskedForHalfASecondAfterStart() {
        val activity = launch().get()
        // Advancing the clock by 500 ms runs the delayed request; Robolectric records the
        // permissions array of the last request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        // Exactly six permissions must be asked for; only two of them are named here.
        assertEquals(6, asked.size)
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        assertTrue(asked.contains(Manifest.permission.BLUETOOTH_ADMIN))
    }

    @Test
    fun theLoaderShowsWhileTheModelIsLoading() {
        val activity = launch().get()
        // isLoading is cast to MutableLiveData so the test can drive it; setValue on the main
        // thread notifies active observers at once, so the dialog's state can be read right after
        // each change.
        val loading = ViewModelProviders.of(activity).get(DashBoardModel::class.java).isLoading() as MutableLiveData
        loading.value = true
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        loading.value = false
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
