package com.telvaro.tribu.ui.fragment.organization

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R
import com.telvaro.tribu.AppTest
import com.telvaro.tribu.ui.fragment.organization.info.OrganizationInfoFragment
import com.telvaro.tribu.ui.fragment.organization.search.SearchOrganizationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The organization jobs (B1-B8, H1), driven from login as a user does. */
class OrganizationJobsTest : AppTest() {

    /** B1 */
    @Test
    fun searchForAnOrganizationAndOpenItsPage() {
        loginAs(MEMBER)
        click(R.id.menu_profile)
        click(R.id.profile_join_org_button)
        waitForScreen<SearchOrganizationFragment>()
        search("Green")
        waitFor("search results") { server.logLines().any { "GET /2.0/organizations/?search=Green" in it } && rows().isNotEmpty() }
        assertEquals("Green Neighbours", rows().first())
        clickRow(R.id.search_organization_fragment_search_list, 0)
        waitForScreen<OrganizationInfoFragment>()
    }

    /** Types [query] as a user does: a while after the screen opened (the field's first text is debounced 1 s). */
    private fun search(query: String) {
        pause(1500)
        type(R.id.search_organization_fragment_search, query)
    }

    private fun pause(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
    }

    private fun rows(): List<String> {
        val list = view<RecyclerView>(R.id.search_organization_fragment_search_list)
        return (0 until list.childCount).mapNotNull {
            list.getChildAt(it).findViewById<android.widget.TextView>(R.id.search_organization_fragment_search_list_title)?.text?.toString()
        }
    }

    /** Taps the first row of [id] whose view is a data row (skips placeholders). */
    private fun clickRow(id: Int, index: Int) {
        val list = view<RecyclerView>(id)
        idle()
        (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.search_organization_fragment_search_list_title) != null }[index].performClick()
        idle()
    }
}
