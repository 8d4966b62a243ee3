package com.telvaro.tribu.ui.fragment.dashboard

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R
import com.telvaro.tribu.AppTest
import com.telvaro.tribu.ui.fragment.dashboard.organiztion.DashboardOrganizationsFragment
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.fragment.dashboard.info.DashboardFragment
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.joda.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** G: attendance reports and the hours dashboard (event_graph). */
class ReportJobsTest : AppTest() {

    /** Logs in, opens the profile tab and its hours gauge: the organizations' stats list. */
    private fun openDashboardOrganizations(afterLogin: () -> Unit = {}): RecyclerView {
        loginAs(DANA)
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
        val row = openDashboardOrganizations().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Green Neighbours", row.findViewById<TextView>(R.id.dashboard_title).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.dashboard_approved_hours).text.endsWith(": 3"))
        assertTrue(server.logLines().any { it.startsWith("GET /2.0/users/organizations/stats/") && it.endsWith("200 OK") })
    }

    /** G2 */
    @Test
    fun seeOneOrganizationsDashboardAndDeleteAReport() {
        var id = 0
        val list = openDashboard { id = pendingReport() }
        assertTrue(view<TextView>(R.id.dashboard_approved_hours).text.endsWith(": 3"))
        assertEquals("Green Neighbours", view<TextView>(R.id.dashboard_title).text.toString())
        rowAction(list, 0, 2)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delete_comment_confirm_btn).performClick()
        waitFor("delete") { server.logLines().any { it.startsWith("DELETE /2.0/opportunities/attendance_reports/$id/ -> 204") } }
        waitFor("list without the report") { list.adapter!!.itemCount == reportsBefore - 1 }
    }

    private var reportsBefore = 0

    /** Has Dana's app save a pending 2-hour report on Beach cleanup for today, straight to the server. */
    private fun pendingReport(): Int {
        val body = JSONObject(mapOf("opportunity" to 101, "date" to LocalDate.now().toString(),
            "start_time" to "10:00:00", "end_time" to "12:00:00", "timezone_offset" to 0, "timezone_name" to "UTC")).toString()
        val request = Request.Builder().url(server.url() + "/2.0/opportunities/attendance_reports/")
            .header("Authorization", "Token " + ApplicationPreferences.authToken)
            .post(body.toRequestBody("application/json".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()).getInt("id") }
    }

    /** From the organizations' stats, taps Green Neighbours: its dashboard and reports list (newest first). */
    private fun openDashboard(afterLogin: () -> Unit = {}): RecyclerView {
        openDashboardOrganizations(afterLogin).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitForScreen<DashboardFragment>()
        val list = view<RecyclerView>(R.id.dashboard_reports_list)
        waitFor("report rows") { list.adapter?.itemCount ?: 0 > 0 && list.findViewHolderForAdapterPosition(0) != null }
        reportsBefore = list.adapter!!.itemCount
        return list
    }

    /** Opens row [row]'s "⋮" menu and picks item [item] (0 edit, 1 approve, 2 delete). */
    private fun rowAction(list: RecyclerView, row: Int, item: Int) {
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.icon_event_actions).performClick()
        idle()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val menu = popup as? ListView ?: (popup as android.view.ViewGroup).getChildAt(0) as ListView
        menu.performItemClick(null, item, 0)
        idle()
    }
}
