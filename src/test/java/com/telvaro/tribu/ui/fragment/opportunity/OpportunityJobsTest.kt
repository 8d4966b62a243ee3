package com.telvaro.tribu.ui.fragment.opportunity

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R
import com.telvaro.tribu.AppTest
import com.telvaro.tribu.ui.activity.main.MainActivity
import com.telvaro.tribu.ui.fragment.chat.adminprofile.ChatAdminProfileFragment
import com.telvaro.tribu.ui.fragment.chat.messages.ChatFragment
import com.telvaro.tribu.ui.fragment.home.HomeFragment
import com.telvaro.tribu.ui.fragment.opportunity.calendar.AddToCalendarOpportunityFragment
import com.telvaro.tribu.ui.fragment.opportunity.consents.OpportunityConsentsFragment
import com.telvaro.tribu.ui.fragment.opportunity.create.CreateOpportunityFragment
import com.telvaro.tribu.ui.fragment.opportunity.info.OpportunityInfoFragment
import com.telvaro.tribu.ui.fragment.opportunity.joined.OpportunityJoinedFragment
import com.telvaro.tribu.ui.fragment.opportunity.private_.JoinPrivateOpportunityFragment
import com.telvaro.tribu.ui.fragment.opportunity.status.JoinOpportunityErrorStatusFragment
import com.telvaro.tribu.ui.fragment.opportunity.success.CreateOpportunitySuccessFragment
import com.telvaro.tribu.ui.fragment.organization.info.OrganizationInfoFragment
import com.telvaro.tribu.ui.fragment.organization.select.OrganizationsSelectFragment
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.DateTimeZone
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class OpportunityJobsTest : AppTest() {

    /** E1: the page shows the details, the session's start and end and the admins; the location offers the map apps. */
    @Test
    fun viewsAnOpportunityFromTheTabList() {
        loginAs(MEMBER)
        val deviceZone = DateTimeZone.getDefault()
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Jerusalem")) // a device in Israel, the opportunity's zone
        try {
            openOpportunity("Beach cleanup")
            waitLater("admins") { view<View>(R.id.opportunity_managed_by_layout).visibility == View.VISIBLE }
            val schedule = texts(view(R.id.opportunity_info_fragment_calendar_container)).joinToString()
            assertTrue(schedule, "07.06.2030 - 08:00" in schedule && "07.06.2030 - 11:00" in schedule)
        } finally {
            DateTimeZone.setDefault(deviceZone)
        }
        assertEquals("Beach cleanup", view<TextView>(R.id.opportunity_info_fragment_title).text.toString())
        assertEquals("Gordon Beach", view<TextView>(R.id.opportunity_info_fragment_location).text.toString())
        assertTrue("Dana" in texts(view(R.id.managed_by_list)).joinToString())
        assertTrue(server.logLines().any { it.startsWith("GET /2.0/opportunities/101/admins/") && it.endsWith("200 OK") })

        val maps = ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(maps)
            addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("geo") })
        }
        click(R.id.opportunity_info_fragment_location)
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        chooser.listView.performItemClick(null, 0, 0)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals("com.google.android.apps.maps", opened.`package`)
        assertTrue(opened.data.toString().startsWith("geo:32.0833,34.768"))
    }

    /** E2: the consents come first, then the join request. */
    @Test
    fun joinsAnOpportunityAfterApprovingItsConsents() {
        loginAs(MEMBER)
        openOpportunity("Beach cleanup")
        click(R.id.opportunity_info_fragment_join_button)
        waitForScreen<OpportunityConsentsFragment>()
        val consent = texts(view(R.id.opportunity_consent_list))
        assertTrue(consent.toString(), "I will follow the safety instructions on the beach." in consent)
        view<ViewGroup>(R.id.opportunity_consent_list).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
            .filterIsInstance<CheckBox>().forEach { it.isChecked = true }
        click(R.id.opportunity_consent_continue)
        waitForScreen<OpportunityJoinedFragment>()
        assertTrue(logged("POST /2.0/opportunities/101/user/consents/create/ -> 20"))
        assertTrue(logged("POST /2.0/opportunities/101/request_user/ -> 200"))
    }

    /** E3: an opportunity with no consents joins at once; the confirmation offers the calendar and leads home. */
    @Test
    fun seesTheJoinedConfirmationAndGoesBackHome() {
        loginAs(MEMBER)
        openOpportunity("Visit the elderly")
        click(R.id.opportunity_info_fragment_join_button)
        waitForScreen<OpportunityJoinedFragment>()
        assertTrue(logged("POST /2.0/opportunities/104/request_user/ -> 200"))
        assertEquals(View.VISIBLE, view<View>(R.id.opportunity_joined_add_to_calendar_btn).visibility)
        click(R.id.opportunity_joined_close_btn)
        waitForScreen<HomeFragment>()
    }

    /** E4: a member leaves an opportunity after confirming, and is back on the list. */
    @Test
    fun leavesAnOpportunity() {
        loginAs(MAYA)
        openOpportunity("Beach cleanup")
        click(R.id.opportunity_info_fragment_leave_button)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.leave_vo_confirm_btn).performClick()
        waitFor("leave") { logged("POST /2.0/opportunities/101/leave_user/ -> 200") }
        waitForScreen<HomeFragment>()
    }

    /** E4: a join awaiting approval shows as pending; the user cancels the request from the opportunity page. */
    @Test
    fun cancelsAPendingJoinRequest() {
        loginAs(MAYA)
        openOpportunity("Homework help online")
        click(R.id.opportunity_info_fragment_join_button)
        waitForScreen<OpportunityJoinedFragment>()
        assertEquals(activity.getString(R.string.opportunity_pending_title), view<TextView>(R.id.opportunity_joined_title).text.toString())
        click(R.id.opportunity_joined_close_btn)
        waitForScreen<HomeFragment>()
        openOpportunity("Homework help online")
        assertEquals(View.VISIBLE, view<View>(R.id.opportunity_info_fragment_pending).visibility)
        click(R.id.opportunity_info_fragment_leave_button)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel_vo_request_confirm_btn).performClick()
        waitFor("cancel") { logged("POST /2.0/opportunities/103/leave_user/ -> 200") }
        waitForScreen<HomeFragment>()
    }

    /** E5: from the joined page, the weekly session goes to the device calendar's new-event screen. */
    @Test
    fun addsTheSessionsToTheDeviceCalendar() {
        shadowOf(activityApp()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        loginAs(MAYA)
        openOpportunity("Visit the elderly")
        click(R.id.opportunity_info_fragment_join_button)
        waitForScreen<OpportunityJoinedFragment>()
        click(R.id.opportunity_joined_add_to_calendar_btn)
        waitForScreen<AddToCalendarOpportunityFragment>()
        click(R.id.add_to_calendar_button)
        val insert = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, insert.action)
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.data)
        assertEquals("Visit the elderly", insert.getStringExtra(CalendarContract.Events.TITLE))
        assertTrue(insert.getStringExtra(CalendarContract.Events.RRULE)!!.startsWith("FREQ=WEEKLY;UNTIL=20300708"))
        val begin = insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)
        assertEquals(DateTimeConstants.MONDAY, DateTime(begin).dayOfWeek)
        assertEquals(2 * 3600_000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - begin)
    }

    /** E6: an admin of the opportunity: the profile, then a private chat (created on the server). */
    @Test
    fun viewsAnAdminsProfileAndChatsWithTheAdmin() {
        loginAs(MEMBER)
        openOpportunity("Beach cleanup")
        firstAdmin().findViewById<View>(R.id.managed_by_admin_itemview).performClick()
        waitForScreen<ChatAdminProfileFragment>()
        assertEquals("Dana Levi", view<TextView>(R.id.profile_fragment_name).text.toString())
        activity.onBackPressedDispatcher.onBackPressed()
        waitForScreen<OpportunityInfoFragment>()
        firstAdmin().findViewById<View>(R.id.managed_by_start_chat).performClick()
        waitForScreen<ChatFragment>()
        assertTrue(logged("POST /2.0/chats/ -> 20"))
    }

    /** E7: an org admin creates an opportunity from the opportunities menu, for an organization she picks, with no participant limit. */
    @Test
    fun createsAnOpportunityAsAnOrganizationAdmin() {
        loginAs(DANA)
        val id = createOpportunity("River bank cleanup")
        assertTrue(logged("POST /2.0/opportunities/create/ -> 201"))
        assertTrue(logged("POST /2.0/opportunities/$id/share_opportunity/ -> 200"))
        click(R.id.create_opportunity_successful_close_btn)
        waitForScreen<HomeFragment>()
    }

    /** E8: a link to a private opportunity of an organization the user is not in asks to join it first. */
    @Test
    fun opensAPrivateReferralOpportunityAndIsAskedToJoinItsOrganization() {
        loginAs(MEMBER)
        reopen(Intent(Intent.ACTION_VIEW, Uri.parse(branchLink(PRIVATE_102))))
        waitForScreen<JoinPrivateOpportunityFragment>()
        assertTrue(logged("GET /2.0/opportunities/102/user/status/?organization=1 -> 200"))
        click(R.id.opportunity_private_join_org)
        waitForScreen<OrganizationInfoFragment>()
        assertTrue(logged("GET /2.0/organizations/1/ -> 200"))
    }

    /** B6: an organization's invite link, scanned as a QR code, opens the organization's page. */
    @Test
    fun followsAReferralLinkToAnOrganization() {
        loginAs(DANA)
        val link = branchLink("""{"${'$'}org_id": "2", "${'$'}group_id": "21"}""")
        reopen(Intent(activity, MainActivity::class.java).putExtra("branch", link).putExtra("branch_force_new_session", true))
        waitForScreen<OrganizationInfoFragment>()
        assertTrue(logged("GET /2.0/organizations/2/ -> 200"))
    }

    /** E8: a member outside the opportunity's groups follows a link to it and sees the status page, which closes home. */
    @Test
    fun opensAPrivateReferralOpportunityOutsideHerGroupsAndSeesItsStatus() {
        loginAs(MAYA)
        reopen(Intent(Intent.ACTION_VIEW, Uri.parse(branchLink(PRIVATE_102))))
        waitForScreen<JoinOpportunityErrorStatusFragment>()
        assertTrue(logged("GET /2.0/opportunities/102/user/status/?organization=1 -> 200"))
        assertEquals(activity.getString(R.string.link_private_vo_wrong_group_subtitle),
            view<TextView>(R.id.join_opportunity_error_status_subtitle).text.toString())
        click(R.id.join_opportunity_error_status_close_btn)
        waitForScreen<HomeFragment>()
    }

    /** An invite link the stand-in's Branch makes for [data] (POST /v1/url, as for a share). */
    private fun branchLink(data: String): String {
        val body = """{"branch_key": "${activity.getString(R.string.branch_key)}", "data": $data}"""
        val request = Request.Builder().url(server.url() + "/v1/url").post(body.toRequestBody("application/json".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()).getString("url") }
    }

    /** Through the opportunities menu and the organization select, fills and sends the form; the new opportunity's id. */
    private fun createOpportunity(title: String): Int {
        waitFor("the menu button") { view<View>(R.id.opportunities_menu_button).visibility == View.VISIBLE }
        click(R.id.opportunities_menu_button)
        val createVo = activity.getString(R.string.ui_view_feed_menu_create_vo)
        popups().firstNotNullOf { findRow(it) { createVo in texts(it) } }.performClick()
        waitForScreen<OrganizationsSelectFragment>()
        tapItem(R.id.organization_listing_list, "Green Neighbours")
        waitForScreen<CreateOpportunityFragment>()
        type(R.id.create_opportunity_title, title)
        type(R.id.create_opportunity_description, "Cleaning the Yarkon river banks together.")
        view<CompoundButton>(R.id.create_opportunity_quota_switch).isChecked = false // no limit: max_volunteers 0
        click(R.id.create_opportunity_create_btn)
        waitForScreen<CreateOpportunitySuccessFragment>()
        return server.logLines().firstNotNullOf { Regex("opportunity (\\d+) created in organization 1: \\Q$title\\E").find(it) }
            .groupValues[1].toInt()
    }

    /** The first row of the opportunity page's admins, once loaded. */
    private fun firstAdmin(): View {
        var row: View? = null
        waitLater("admins") { row = view<RecyclerView>(R.id.managed_by_list).findViewHolderForAdapterPosition(0)?.itemView; row != null }
        return row!!
    }

    private fun activityApp() = RuntimeEnvironment.getApplication()

    private fun logged(line: String) = server.logLines().any { it.startsWith(line) }

    /** Like waitFor, and lets the screen's delayed posts (admins after 200 ms, map after 300 ms) run too. */
    private fun waitLater(what: String, done: () -> Boolean) = waitFor(what) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        done()
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The first view under [v] (itself included, depth first) that [match]es. */
    private fun findRow(v: View, match: (View) -> Boolean): View? =
        if (match(v) && v.hasOnClickListeners()) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findRow(g.getChildAt(it), match) } }

    /** Waits for the list [listId] to show an item with the text [text], and taps it. */
    private fun tapItem(listId: Int, text: String) {
        var item: View? = null
        waitFor("$text in the list") {
            val list = view<RecyclerView>(listId)
            item = (0 until (list.adapter?.itemCount ?: 0)).firstNotNullOfOrNull { i ->
                list.scrollToPosition(i)
                idle()
                list.findViewHolderForAdapterPosition(i)?.itemView?.takeIf { text in texts(it) }
            }
            item != null
        }
        item!!.performClick()
        idle()
    }

    /** Taps the opportunities tab list's item that shows [name], and waits for the opportunity page to settle. */
    private fun openOpportunity(name: String): OpportunityInfoFragment {
        tapItem(R.id.opportunities_fragment_orgs_list, name)
        return waitForScreen<OpportunityInfoFragment>().also {
            // as a user sees it: once its delayed parts (admins after 200 ms, map after 300 ms) are in
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        }
    }

    companion object {
        /** A seed member of Green Neighbours who has joined "Beach cleanup". */
        const val MAYA = "503333333"

        /** An invite to "Park trees planting", private to a group of Green Neighbours. */
        const val PRIVATE_102 = """{"vo_id": "102", "${'$'}org_id": "1", "is_private": true}"""
    }
}
