package com.telvaro.tribu.ui.fragment.dashboard

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.telvaro.general.R
import com.telvaro.tribu.AppTest
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.fragment.dashboard.info.DashboardFragment
import com.telvaro.tribu.ui.fragment.dashboard.organiztion.DashboardOrganizationsFragment
import com.telvaro.tribu.ui.fragment.home.HomeFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.adapter.EventsAdapter
import com.telvaro.tribu.ui.fragment.home.profile.events.add.schedule.AddEventScheduleFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.add.select_vo.AddEventVoFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.add.text.AddEventTextFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.approve.ApproveEventFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.edit.EditEventScheduleFragment
import com.telvaro.tribu.ui.fragment.organization.select.OrganizationsSelectFragment
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.joda.time.LocalDate
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** G: attendance reports and the hours dashboard (event_graph). */
class ReportJobsTest : AppTest() {

    /** The server sends a number at most 5 codes an hour, so the logins are shared with Maya, a member of Green Neighbours. */
    private val MAYA = "503333333"

    /**
     * Lets the app's last calls finish while this test still runs: a late answer would otherwise lay out this
     * test's windows during the next test's start, where Robolectric has no application yet.
     */
    @After
    fun settle() = untilServerQuiet { repeat(10) { idle(); Thread.sleep(30) } }

    /** Logs in, opens the profile tab and its hours gauge: the organizations' stats list. */
    private fun openDashboardOrganizations(user: String, afterLogin: () -> Unit = {}): RecyclerView {
        loginAs(user)
        afterLogin()
        click(R.id.menu_profile)
        click(R.id.profile_fragment_dashboard)
        waitForScreen<DashboardOrganizationsFragment>()
        val list = view<RecyclerView>(R.id.dashboard_organizations_reports_list)
        waitFor("stats rows") { list.adapter?.itemCount ?: 0 > 0 && list.findViewHolderForAdapterPosition(0) != null }
        return list
    }

    /** G1 */
    @Test
    fun seeMyHoursPerOrganization() {
        val row = openDashboardOrganizations(DANA).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Green Neighbours", row.findViewById<TextView>(R.id.dashboard_title).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.dashboard_approved_hours).text.endsWith(": ${approvedHours()}"))
        assertTrue(server.logLines().any { it.startsWith("GET /2.0/users/organizations/stats/") && it.endsWith("200 OK") })
    }

    /** G2 */
    @Test
    fun seeOneOrganizationsDashboardAndDeleteAReport() {
        var id = 0
        val list = openDashboard(DANA) { id = pendingReport() }
        assertTrue(view<TextView>(R.id.dashboard_approved_hours).text.endsWith(": ${approvedHours()}"))
        assertEquals("Green Neighbours", view<TextView>(R.id.dashboard_title).text.toString())
        // The organization's configured period start (seed: 2024-01-01)
        assertEquals("From \u202a01/01/2024", view<android.widget.Spinner>(R.id.dashboard_filter_spinner).selectedItem)
        // The goal belongs to that period (seed: 40 hours)
        assertTrue(view<TextView>(R.id.dashboard_required_hours).text.endsWith(": 40"))
        rowAction(list, id, 2)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delete_comment_confirm_btn).performClick()
        waitFor("delete") { server.logLines().any { it.startsWith("DELETE /2.0/opportunities/attendance_reports/$id/ -> 204") } }
        waitFor("list without the report") { list.adapter!!.itemCount == reportsBefore - 1 }
    }

    private var reportsBefore = 0

    /** Has the logged-in user's app save a pending 2-hour report on Beach cleanup for today, straight to the server. */
    private fun pendingReport(): Int = api("POST", "opportunities/attendance_reports/", JSONObject(mapOf("opportunity" to 101,
        "date" to LocalDate.now().toString(), "start_time" to "10:00:00", "end_time" to "12:00:00",
        "timezone_offset" to 0, "timezone_name" to "UTC"))).getInt("id")

    /** The user's approved hours at Green Neighbours, whole, as the server counts them (3 in the seed). */
    private fun approvedHours(): Int = api("GET", "users/organizations/stats/?organizations=1", null)
        .getJSONArray("results").getJSONObject(0).getDouble("approved_hours").toInt()

    /** The user's last saved report, as the server holds it. */
    private fun lastReport(): JSONObject = api("GET", "opportunities/attendance_reports/?limit=100", null)
        .getJSONArray("results").let { a -> (0 until a.length()).map { a.getJSONObject(it) }.maxByOrNull { it.getInt("id") }!! }

    /** A call to the server with the logged-in user's token. */
    private fun api(method: String, path: String, body: JSONObject?): JSONObject {
        val request = Request.Builder().url(server.url() + "/2.0/" + path)
            .header("Authorization", "Token " + ApplicationPreferences.authToken)
            .method(method, body?.toString()?.toRequestBody("application/json".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
    }

    /** From the organizations' stats, taps Green Neighbours: its dashboard and reports list (newest first). */
    private fun openDashboard(user: String, afterLogin: () -> Unit = {}): RecyclerView {
        openDashboardOrganizations(user, afterLogin).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitForScreen<DashboardFragment>()
        val list = view<RecyclerView>(R.id.dashboard_reports_list)
        waitFor("report rows") { list.adapter?.itemCount ?: 0 > 0 && list.findViewHolderForAdapterPosition(0) != null }
        reportsBefore = list.adapter!!.itemCount
        return list
    }

    /** Opens the "⋮" menu of report [id]'s row and picks item [item] (0 edit, 1 approve, 2 delete). */
    private fun rowAction(list: RecyclerView, id: Int, item: Int) {
        // Each stats answer gives the list a new adapter, which loads its rows again: the row is looked up until shown.
        var holder: RecyclerView.ViewHolder? = null
        waitFor("report $id's row") {
            val row = (0 until list.adapter!!.itemCount).firstOrNull { (list.adapter as EventsAdapter).getDataItem(it)?.id == id }
            row?.let { list.scrollToPosition(it); idle() }
            holder = row?.let { list.findViewHolderForAdapterPosition(it) }
            holder != null
        }
        holder!!.itemView.findViewById<View>(R.id.icon_event_actions).performClick()
        idle()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val menu = popup as? ListView ?: (popup as android.view.ViewGroup).getChildAt(0) as ListView
        menu.performItemClick(null, item, 0)
        idle()
    }

    /** G3, G4 */
    @Test
    fun reportHoursFromTheOpportunitiesMenu() {
        loginAs(MAYA)
        waitFor("the + menu") { view<View>(R.id.opportunities_menu_button).isShown }
        click(R.id.opportunities_menu_button)
        popupRow(activity.getString(R.string.ui_view_feed_menu_create_report)).performClick()
        idle()
        waitForScreen<OrganizationsSelectFragment>()
        clickRow(R.id.organization_listing_list, "Green Neighbours")
        waitForScreen<AddEventVoFragment>()
        clickRow(R.id.select_vo_recycler, "Beach cleanup")
        waitForScreen<AddEventScheduleFragment>()
        fillSchedule(9, 30, 12, 0)
        click(R.id.schedule_event_fragment_save)
        waitFor("saved") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.event_saved_popup_message) }
        assertTrue(server.logLines().any { it.startsWith("POST /2.0/opportunities/attendance_reports/ -> 201") })
        waitForScreen<HomeFragment>()
        with(lastReport()) {
            assertEquals("Beach cleanup", getJSONObject("opportunity").getString("name"))
            assertEquals("09:30-12:00", getString("start_time").take(5) + "-" + getString("end_time").take(5))
        }
    }

    /** Waits for the list [listId] to show a row holding [text], and taps it. */
    private fun clickRow(listId: Int, text: String) {
        var row: View? = null
        waitFor("row $text") {
            val list = view<RecyclerView>(listId)
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { hasText(it, text) }
            row != null
        }
        row!!.performClick()
        idle()
    }

    private fun hasText(v: View, text: String): Boolean = when (v) {
        is TextView -> v.text.toString() == text
        is android.view.ViewGroup -> (0 until v.childCount).any { hasText(v.getChildAt(it), text) }
        else -> false
    }

    /** Picks the preset date (today), then the start and end times in the pickers' keyboard mode. */
    private fun fillSchedule(startH: Int, startM: Int, endH: Int, endM: Int) {
        click(R.id.schedule_event_fragment_date)
        pickerView<MaterialDatePicker<*>>().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        idle()
        pickTime(R.id.schedule_event_fragment_time_start, startH, startM)
        pickTime(R.id.schedule_event_fragment_time_end, endH, endM)
    }

    private fun pickTime(field: Int, hour: Int, minute: Int) {
        click(field)
        val dialog = pickerView<MaterialTimePicker>()
        dialog.findViewById<View>(com.google.android.material.R.id.material_timepicker_mode_button).performClick()
        idle()
        dialog.findViewById<android.view.ViewGroup>(com.google.android.material.R.id.material_hour_text_input).editText().setText("$hour")
        dialog.findViewById<android.view.ViewGroup>(com.google.android.material.R.id.material_minute_text_input).editText().setText("$minute")
        idle()
        dialog.findViewById<View>(com.google.android.material.R.id.material_timepicker_ok_button).performClick()
        idle()
    }

    private fun android.view.ViewGroup.editText(): EditText =
        (0 until childCount).map { getChildAt(it) }.firstNotNullOf { it as? EditText ?: (it as? android.view.ViewGroup)?.editText() }

    /** G5, overnight: the end time is on the next day. */
    @Test
    fun reportHoursWithADescriptionFromTheDashboard() {
        openDashboard(DANA)
        click(R.id.dashboard_report_button)
        waitForScreen<AddEventVoFragment>()
        clickRow(R.id.select_vo_recycler, "Park trees planting")
        waitForScreen<AddEventScheduleFragment>()
        fillSchedule(22, 15, 1, 45)
        assertEquals(View.VISIBLE, view<View>(R.id.schedule_event_fragment_info_layout).visibility) // "on the next day"
        click(R.id.schedule_event_fragment_save)
        waitForScreen<AddEventTextFragment>()
        type(R.id.add_event_text, "Watered the young olive trees.")
        click(R.id.add_event_text_fragment_save)
        waitFor("saved") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.event_saved_popup_message) }
        waitForScreen<DashboardFragment>()
        with(lastReport()) {
            assertEquals("Park trees planting", getJSONObject("opportunity").getString("name"))
            assertEquals("Watered the young olive trees.", getString("free_text"))
            assertEquals("22:15-01:45", getString("start_time").take(5) + "-" + getString("end_time").take(5))
        }
        waitFor("the report listed") { view<RecyclerView>(R.id.dashboard_reports_list).adapter?.itemCount == reportsBefore + 1 }
    }

    /** G6 */
    @Test
    fun editAReportsTimes() {
        var id = 0
        val list = openDashboard(MAYA) { id = pendingReport() }
        rowAction(list, id, 0)
        waitForScreen<EditEventScheduleFragment>()
        assertEquals("10:00", view<TextView>(R.id.schedule_event_fragment_time_start).text.toString())
        pickTime(R.id.schedule_event_fragment_time_end, 13, 15)
        click(R.id.schedule_event_fragment_save)
        waitFor("saved") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.event_saved_popup_message) }
        assertTrue(server.logLines().any { it.startsWith("PATCH /2.0/opportunities/attendance_reports/$id/ -> 200") })
        waitForScreen<DashboardFragment>()
        assertEquals("13:15", lastReport().getString("end_time").take(5))
    }

    /** G7 */
    @Test
    fun getAReportApprovedByAManagerOnTheSpot() {
        var id = 0
        val list = openDashboard(MAYA) { id = pendingReport() }
        approve(list, id, "123456782") // the opportunity's approval number (seed)
        waitFor("approval") { server.logLines().contains("report $id approved by Avi Mizrahi") }
        assertTrue(server.logLines().any { it.startsWith("POST /2.0/opportunities/attendance_reports/$id/approve/ -> 200") })
        waitForScreen<DashboardFragment>()
    }

    /** A wrong approval number: the server refuses it, the app shows the error and the report stays pending. */
    @Test
    fun aWrongApprovalNumberIsRefused() {
        var id = 0
        val list = openDashboard(MAYA) { id = pendingReport() }
        approve(list, id, "000000018")
        waitFor("refusal") { server.logLines().any { it.startsWith("POST /2.0/opportunities/attendance_reports/$id/approve/ -> 400") } }
        waitFor("the error") { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)
            ?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text == "Wrong PIN code." }
        assertEquals(1, lastReport().getInt("status")) // not approved
    }

    /** G1 from a link: https://links.example/?screen=reports opens the hours per organization. */
    @Test
    fun aReportsLinkOpensMyHoursPerOrganization() {
        loginAs(DANA)
        controller.newIntent(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://links.example/?screen=reports")))
        waitForScreen<DashboardOrganizationsFragment>()
    }

    /** From report [id]'s menu: approval by a manager named Avi Mizrahi with ID [number], signed. */
    private fun approve(list: RecyclerView, id: Int, number: String) {
        rowAction(list, id, 1)
        waitForScreen<ApproveEventFragment>()
        type(R.id.approve_event_fragment_name, "Avi Mizrahi")
        type(R.id.approve_event_fragment_id, number)
        click(R.id.approve_event_fragment_signature_button)
        sign(view(R.id.approve_event_fragment_signature_pad))
        assertTrue(view<View>(R.id.approve_event_fragment_approve_button).isEnabled)
        click(R.id.approve_event_fragment_approve_button)
    }

    /** A stroke across the signature pad. */
    private fun sign(pad: View) {
        val t = SystemClock.uptimeMillis()
        val w = pad.width.toFloat()
        val h = pad.height / 2f
        listOf(MotionEvent.ACTION_DOWN to 0.2f, MotionEvent.ACTION_MOVE to 0.4f, MotionEvent.ACTION_MOVE to 0.6f, MotionEvent.ACTION_UP to 0.8f)
            .forEachIndexed { i, (action, x) -> pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x * w, h + i * 5, 0)) }
        idle()
    }
}
