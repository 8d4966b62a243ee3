package com.telvaro.tribu.ui.fragment.dashboard

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R
import com.telvaro.tribu.AppTest
import com.telvaro.tribu.ui.fragment.dashboard.organiztion.DashboardOrganizationsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** G: attendance reports and the hours dashboard (event_graph). */
class ReportJobsTest : AppTest() {

    /** Logs in, opens the profile tab and its hours gauge: the organizations' stats list. */
    private fun openDashboardOrganizations(): RecyclerView {
        loginAs(DANA)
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
}
