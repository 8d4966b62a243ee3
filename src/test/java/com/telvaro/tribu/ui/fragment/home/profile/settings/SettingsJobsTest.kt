package com.telvaro.tribu.ui.fragment.home.profile.settings

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.telvaro.general.R
import com.telvaro.tribu.AppTest
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.activity.browser.BrowserActivity
import com.telvaro.tribu.ui.activity.main.MainActivity
import com.telvaro.tribu.ui.fragment.chat.messages.ChatFragment
import com.telvaro.tribu.ui.fragment.home.HomeFragment
import com.telvaro.tribu.ui.fragment.home.adapter.OrgUserPages
import com.telvaro.tribu.ui.fragment.home.profile.edit.EditProfileFragment
import com.telvaro.tribu.ui.fragment.home.profile.settings.adress.list.AddressesListingFragment
import com.telvaro.tribu.ui.fragment.home.profile.settings.adress.search.SearchAddressFragment
import com.telvaro.tribu.ui.fragment.home.profile.settings.adress.search.adapter.PlacesAutoCompleteAdapter
import com.telvaro.tribu.ui.fragment.home.profile.settings.blocked.BlockedUsersFragment
import com.telvaro.tribu.ui.fragment.home.profile.settings.qr.QrScanerFragment
import com.telvaro.tribu.ui.fragment.login.phone.LoginPhoneFragment
import com.telvaro.tribu.ui.fragment.organization.search.SearchOrganizationFragment
import com.telvaro.tribu.ui.view.SwitchPlus
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/**
 * J1-J4, J7-J11, Q1, Q3: settings, account, support, update prompt and cross-cutting jobs. The server sends a
 * number at most 5 codes an hour, so the logins are shared out: Yossi (MEMBER) for J1, J8, J11, Q1, Q3; Dana for
 * J2, J4, J7, J9, J10; Maya only for J3, which deletes her.
 */
class SettingsJobsTest : AppTest() {

    /** From home: the profile tab, then its settings button. */
    private fun openSettings(user: String = DANA): SettingsFragment {
        loginAs(user)
        click(R.id.menu_profile)
        waitFor("profile tab") { activity.findViewById<View>(R.id.profile_fragment_settings)?.isShown == true }
        click(R.id.profile_fragment_settings)
        return waitForScreen()
    }

    /** J1 */
    @Test
    fun togglesNotificationsAndTranslationThenLogsOut() {
        openSettings(MEMBER)
        val push = view<SwitchPlus>(R.id.settings_fragment_push_switch)
        val was = ApplicationPreferences.notificationEnabled
        click(R.id.settings_fragment_push)
        assertEquals(!was, push.isChecked)
        assertEquals(!was, ApplicationPreferences.notificationEnabled)
        val tr = ApplicationPreferences.voTranslationEnabled
        click(R.id.settings_fragment_translation)
        assertEquals(!tr, ApplicationPreferences.voTranslationEnabled)

        click(R.id.settings_fragment_log_out)
        waitFor("logout") { activity.isFinishing }
        assertTrue(server.logLines().any { it.startsWith("POST /2.0/auth/logout/ -> 2") })
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName(activity, MainActivity::class.java), next.component)
        assertTrue(ApplicationPreferences.currentProfileId < 0)
        launch(next)
        waitForScreen<LoginPhoneFragment>()
    }

    /** J2 */
    @Test
    fun editsMyProfileName() {
        openSettings(DANA)
        val profileReads = { server.logLines().count { it.startsWith("GET /2.0/users/profile/ -> 200") } }
        val before = profileReads()
        click(R.id.settings_fragment_edit_profile)
        waitForScreen<EditProfileFragment>()
        // the form refills from the stored profile when the screen's fresh copy lands: let it, before typing
        waitFor("profile refreshed") { profileReads() > before }
        Thread.sleep(500)
        waitFor("profile shown") { view<TextView>(R.id.edit_profile_fragment_name).text.isNotEmpty() }
        type(R.id.edit_profile_fragment_name, "Danielle")
        click(R.id.edit_profile_fragment_complete_button)
        waitForScreen<SettingsFragment>()
        assertTrue(server.logLines().any { Regex("PATCH /2.0/users/\\d+/update/ -> 200").containsMatchIn(it) })
        click(R.id.settings_fragment_edit_profile)
        waitForScreen<EditProfileFragment>()
        waitFor("new name read back") { view<TextView>(R.id.edit_profile_fragment_name).text.toString() == "Danielle" }
    }

    /** J3 */
    @Test
    fun deletesMyAccount() {
        openSettings("503333333") // a member no other test here logs in as
        click(R.id.settings_fragment_edit_profile)
        waitForScreen<EditProfileFragment>()
        click(R.id.edit_profile_fragment_delete_account)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.delete_account_confirm_dialog_confirm_btn).performClick()
        waitFor("account deleted") { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(server.logLines().any { it.startsWith("POST /2.0/users/delete/ -> 2") })
        assertEquals(activity.getString(R.string.account_deleted_info_message), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        launch(shadowOf(activity).nextStartedActivity)
        waitForScreen<LoginPhoneFragment>()
    }

    /**
     * Types [query] in the address search and runs the Places filter as Android does, on a worker thread
     * (Robolectric's ShadowFilter runs it on the main thread, where the adapter's Tasks.await refuses to block),
     * then taps the first prediction.
     */
    private fun searchAndPickAddress(query: String) {
        waitForScreen<SearchAddressFragment>()
        type(R.id.search_address_fragment_search, query)
        val list = view<RecyclerView>(R.id.search_address_fragment_search_list)
        val places = (list.adapter as ConcatAdapter).adapters.last() as PlacesAutoCompleteAdapter
        val filter = places.filter
        val perform = Filter::class.java.getDeclaredMethod("performFiltering", CharSequence::class.java).apply { isAccessible = true }
        var results: Any? = null
        Thread { results = perform.invoke(filter, query) }.apply { start(); join(30_000) }
        idle() // what the worker posted to the main thread runs before the results it posts
        Filter::class.java.getDeclaredMethod("publishResults", CharSequence::class.java, Class.forName("android.widget.Filter\$FilterResults"))
            .apply { isAccessible = true }.invoke(filter, query, results)
        waitFor("predictions") { idle(); list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.address_item_row) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    /** Opens the actions menu of the address row at [position] and picks [itemId]. */
    private fun addressAction(position: Int, itemId: Int) {
        val list = view<RecyclerView>(R.id.address_listing_list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.address_actions).performClick()
        val menu = shadowOf(activity.application).latestPopupWindow.contentView.let { it as? ListView ?: (it as ViewGroup).getChildAt(0) as ListView }
        val i = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == itemId }
        menu.performItemClick(menu.adapter.getView(i, null, menu), i, i.toLong())
        idle()
    }

    private fun addressShown(position: Int): String? = view<RecyclerView>(R.id.address_listing_list)
        .findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.address_title)?.text?.toString()

    /** J4 */
    @Test
    fun addsEditsAndDeletesASavedAddress() {
        openSettings()
        click(R.id.settings_fragment_address)
        waitForScreen<AddressesListingFragment>()
        waitFor("empty list") { view<View>(R.id.address_listing_empty_layout).visibility == View.VISIBLE }

        click(R.id.address_listing_join)
        searchAndPickAddress("Gordon")
        waitForScreen<AddressesListingFragment>()
        waitFor("new address listed") { addressShown(0) == "Gordon Beach, Tel Aviv-Yafo, Israel" }
        assertTrue(server.logLines().any { Regex("POST /2.0/users/\\d+/addresses/ -> 201").containsMatchIn(it) })

        addressAction(0, R.id.news_feed_post_action_edit)
        searchAndPickAddress("Yarkon")
        waitForScreen<AddressesListingFragment>()
        waitFor("edited address listed") { addressShown(0) == "Yarkon Park, Tel Aviv-Yafo, Israel" }
        assertTrue(server.logLines().any { Regex("PATCH /2.0/users/\\d+/addresses/\\d+/ -> 200").containsMatchIn(it) })

        addressAction(0, R.id.news_feed_post_action_delete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delete_address_confirm_btn).performClick()
        waitFor("address removed") { view<View>(R.id.address_listing_empty_layout).visibility == View.VISIBLE }
        assertTrue(server.logLines().any { Regex("DELETE /2.0/users/\\d+/addresses/\\d+/ -> 204").containsMatchIn(it) })
    }

    /** J7 */
    @Test
    fun unblocksABlockedUser() {
        loginAs(DANA)
        var blocked = false // set up: Dana has blocked Yossi (user 2), through the app's own call
        KoinJavaComponent.get(IOrganizationInteractor::class.java).blockUser(2).subscribe { blocked = it.isSuccessful }
        waitFor("block") { blocked }
        click(R.id.menu_profile)
        click(R.id.profile_fragment_settings)
        waitForScreen<SettingsFragment>()
        click(R.id.settings_fragment_blocked_users)
        waitForScreen<BlockedUsersFragment>()
        val list = view<RecyclerView>(R.id.blocked_users_list)
        waitFor("blocked user listed") { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Cohen Yossi", row.findViewById<TextView>(R.id.user_name).text.toString())
        row.findViewById<View>(R.id.user_unblock).performClick()
        waitFor("unblocked") { view<View>(R.id.blocked_users_empty_layout).visibility == View.VISIBLE }
        assertTrue(server.logLines().any { it.startsWith("POST /2.0/users/unblock/ -> 200") })
        assertEquals(activity.getString(R.string.unblock_user_toast_message), ShadowToast.getTextOfLatestToast())
        assertTrue(ApplicationPreferences.blockedUsers.isEmpty())
    }

    /** J8 */
    @Test
    fun scansAnInviteQrCode() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        openSettings(MEMBER)
        click(R.id.qr_btn)
        val scanner = waitForScreen<QrScanerFragment>()
        waitFor("camera view") { view<ViewGroup>(R.id.qr_view).getChildAt(0) is ZXingScannerView }
        scanner.handleResult(Result("https://tribu.app.link/invite42", null, null, BarcodeFormat.QR_CODE))
        idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName(activity, MainActivity::class.java), next.component)
        assertEquals("https://tribu.app.link/invite42", next.getStringExtra("branch"))
        assertTrue(next.getBooleanExtra("branch_force_new_session", false))
        assertTrue(activity.isFinishing)
    }

    /** The text view [textId] in a row of [listId] showing [text], once the list lays it out. */
    private fun shownRow(listId: Int, textId: Int, text: String): TextView {
        val list = view<RecyclerView>(listId)
        var found: TextView? = null
        waitFor("row $text") {
            list.requestLayout(); idle()
            found = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(textId) }
                .firstOrNull { it.text.toString() == text }
            found != null
        }
        return found!!
    }

    /** Sends [message] in the open chat and taps the link in it, as shown back in the room. */
    private fun sendAndTapLink(message: String) {
        type(R.id.chat_input_text, message)
        click(R.id.chat_send_btn)
        val text = shownRow(R.id.chat_message_recycler, R.id.chat_outgoing_message_text, message)
        generateSequence { shadowOf(activity).nextStartedActivity }.count() // drop earlier starts
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single().onClick(text)
        idle()
    }

    /** J9: a Google Forms link opens inside the app, any other link in the browser. */
    @Test
    fun opensWebLinksFromAChatMessage() {
        loginAs(DANA)
        view<BottomNavigationView>(R.id.home_navigation).selectedItemId = R.id.menu_chats
        idle()
        val title = shownRow(R.id.chat_list_recycler, R.id.chat_group_list_item_title, "Green Neighbours")
        generateSequence<View>(title) { it.parent as? View }.first { it.parent is RecyclerView }.performClick()
        waitForScreen<ChatFragment>()

        sendAndTapLink("Sign up: https://docs.google.com/forms/d/e/cleanup")
        val inApp = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName(activity, BrowserActivity::class.java), inApp.component)
        assertEquals("https://docs.google.com/forms/d/e/cleanup", inApp.getStringExtra("link"))

        sendAndTapLink("Photos: https://green.example/photos")
        val outside = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("https://green.example/photos", outside.dataString)
    }

    /** J10: support is Intercom's messenger (a stand-in here, which logs that it opens and for whom). */
    @Test
    fun contactsSupportFromTheProfile() {
        loginAs(DANA)
        click(R.id.menu_profile)
        val intercom = { ShadowLog.getLogsForTag("Intercom").map { it.msg } }
        waitFor("the profile handed to Intercom") { intercom().any { it.startsWith("User updated") } }
        click(R.id.profile_fragment_support)
        val opened = intercom().single { it.startsWith("The support messenger would open now") }
        assertTrue(opened, "phone=+972501111111" in opened && "Organization Admin" in opened)
    }

    /**
     * The stand-in's configuration (GET configuration/), changed for one test: the stand-in has no call for it,
     * so its seed is reached by reflection; [block] runs with [flags] set, then they are put back.
     */
    private fun withServerConfiguration(vararg flags: Pair<String, Boolean>, block: () -> Unit) {
        val backend = StubServer::class.java.getDeclaredField("backend").apply { isAccessible = true }.get(server)
        val seed = backend.javaClass.getDeclaredField("seed").apply { isAccessible = true }.get(backend) as JsonObject
        val configuration = seed.getAsJsonObject("configuration")
        val before = flags.map { it.first to configuration.get(it.first) }
        flags.forEach { configuration.addProperty(it.first, it.second) }
        try { block() } finally { before.forEach { configuration.add(it.first, it.second) } }
    }

    /**
     * J11: the server asks for a forced update; at the next start the app prompts, the prompt can't be dismissed,
     * and its button sends the user to the store.
     */
    @Test
    fun forcedUpdatePromptSendsToTheStore() = withServerConfiguration("mobile_app_update" to true, "mobile_app_force_update" to true) {
        loginAs(MEMBER)
        waitFor("configuration stored") { ApplicationPreferences.mobileAppForceUpdate }
        assertTrue(server.logLines().any { it.startsWith("GET /2.0/configuration/ -> 200") })
        launch() // the next start
        waitFor("update prompt") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.version_alert_update_body), prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(shadowOf(prompt).isCancelable)
        assertFalse(prompt.getButton(AlertDialog.BUTTON_NEGATIVE).isShown)
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val store = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.endsWith("details?id=" + activity.packageName))
    }

    /** Q1: a tracked action (the profile's "join an organization") is reported to the server's analytics. */
    @Test
    fun trackedActionIsSentToAnalytics() {
        loginAs(MEMBER)
        click(R.id.menu_profile)
        val sent = server.logLines().count { it.startsWith("POST /2.0/analytics/events/ -> 201") }
        click(R.id.profile_join_org_button)
        waitForScreen<SearchOrganizationFragment>()
        waitFor("event sent") { server.logLines().count { it.startsWith("POST /2.0/analytics/events/ -> 201") } > sent }
        assertTrue(server.logLines().contains("analytics: join_org_up"))
    }

    /** Q3: a link to the profile, opened before logging in, lands on the profile once logged in. */
    @Test
    fun deepLinkOpenedBeforeLoginIsReplayedAfterIt() {
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/open?screen=profile")))
        waitForScreen<LoginPhoneFragment>()
        enterPhoneAndCode(MEMBER)
        waitForScreen<HomeFragment>()
        val tabs = view<BottomNavigationView>(R.id.home_navigation)
        waitFor("profile tab") { tabs.selectedItemId == R.id.menu_profile }
        assertEquals(OrgUserPages.PROFILE.ordinal, view<ViewPager2>(R.id.pager).currentItem)
    }
}
