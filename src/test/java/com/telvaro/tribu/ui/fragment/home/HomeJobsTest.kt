package com.telvaro.tribu.ui.fragment.home

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R
import com.telvaro.tribu.AppTest
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.preference.PersistencePreference
import com.telvaro.tribu.ui.fragment.home.opportunities.filter.OpportunitySearchFilterFragment
import com.telvaro.tribu.ui.fragment.home.opportunities.map.OpportunitiesMapFragment
import com.telvaro.tribu.ui.fragment.opportunity.info.OpportunityInfoFragment
import com.telvaro.tribu.ui.fragment.organization.search.SearchOrganizationFragment
import com.telvaro.tribu.ui.fragment.organization.select.OrganizationsSelectFragment
import com.telvaro.tribu.ui.fragment.organization.select.OrganizationsSelectFragment.Companion.SelectOrganizationFlow
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork

/** Section C of the app's jobs: the home tabs (news feed, opportunities, chats, profile) and their menus. */
@Config(qualifiers = "w400dp-h1400dp")
class HomeJobsTest : AppTest() {

    /** C1 */
    @Test
    fun browseTheNewsFeedAndLikeAPost() {
        loginAs(MAYA)
        click(R.id.menu_newsfeed)
        val list = view<RecyclerView>(R.id.newsfeed_recycler_view)
        waitFor("posts") { list.adapter?.itemCount ?: 0 > 0 }
        val item = holder(list, 0)
        assertTrue(texts(item).contains("Thanks everyone for the beach cleanup today!"))
        val like = item.findViewById<android.widget.CheckBox>(R.id.item_news_post_like_button)
        like.performClick()
        assertTrue(like.isChecked)
        waitFor("like") { server.logLines().any { it.startsWith("POST /2.0/posts/201/like/ -> 201") } }
    }

    /** C3: a network that comes back reloads the opportunities tab. */
    @Test
    fun opportunitiesReloadWhenTheNetworkComesBack() {
        loginAs(DANA)
        untilServerQuiet { Thread.sleep(300); idle() }
        val loads = { server.logLines().count { it.startsWith("GET /2.0/opportunities/find/") } }
        val before = loads()
        networkComesBack()
        waitFor("reload") { loads() > before }
    }

    /** C2 */
    @Test
    fun newsFeedMenuCreatePostOpensTheOrganizationPicker() {
        loginAs(DANA)
        click(R.id.menu_newsfeed)
        waitFor("menu button") { view<View>(R.id.newsfeed_menu_button).visibility == View.VISIBLE }
        click(R.id.newsfeed_menu_button)
        popupRow("Create a post").performClick()
        idle()
        // Dana has joined two organizations (users/actions/ lets her post in both): she picks one first
        waitForScreen<OrganizationsSelectFragment>()
    }

    /** C3 */
    @Test
    fun browseAndSearchOpportunities() {
        loginAs(DANA)
        val list = view<RecyclerView>(R.id.opportunities_fragment_orgs_list)
        // Dana's organizations, each with its private opportunities, then the public ones recommended to her
        waitFor("opportunities") { texts(list).containsAll(listOf("Green Neighbours (1)", "Park trees planting", "City Helpers (0)",
            "Recommended for you", "Beach cleanup", "Visit the elderly", "Homework help online")) }
        type(R.id.opportunities_fragment_search, "Beach")
        waitFor("search") { server.logLines().any { it.matches(Regex("GET /2.0/opportunities/find/\\?.*search=Beach.*is_public=true.* -> 200 OK")) } }
        waitFor("results") { texts(list) == listOf("Recommended for you", "Beach cleanup", "Green Neighbours", "18 spots left") }
        assertEquals("1 result", view<TextView>(R.id.opportunities_fragment_search_count).text.toString())
    }

    /** C4 */
    @Test
    fun opportunitiesMenuLeadsToEachOfItsActions() {
        loginAs(DANA)
        waitFor("menu button") { view<View>(R.id.opportunities_menu_button).visibility == View.VISIBLE }
        // The tab (and its menu) reloads while the menu is open: the menu shown stays the one that a row closes
        click(R.id.opportunities_menu_button)
        networkComesBack()
        untilServerQuiet { Thread.sleep(300); idle() }
        for ((label, flow) in listOf("Report hours" to SelectOrganizationFlow.CREATE_EVENT,
                "Create opportunity" to SelectOrganizationFlow.CREATE_OPPORTUNITY,
                "Suggest a need" to SelectOrganizationFlow.SUGGEST_NEED, "Join an organization" to null)) {
            click(R.id.opportunities_menu_button)
            popupRow(label).performClick()
            idle()
            if (flow == null) waitForScreen<SearchOrganizationFragment>()
            else assertEquals(flow, waitForScreen<OrganizationsSelectFragment>().requireArguments().getSerializable("screen_type"))
            activity.onBackPressedDispatcher.onBackPressed()
            waitForScreen<HomeFragment>()
        }
    }

    /**
     * C5. The map screen opens with the list's search; the Google map itself never becomes ready under
     * Robolectric (no Play services), so its load of opportunities/find and the markers cannot run here.
     */
    @Test
    fun openTheOpportunitiesMapAndCloseIt() {
        loginAs(MEMBER)
        type(R.id.opportunities_fragment_search, "Beach")
        waitFor("search") { server.logLines().any { it.contains("search=Beach") } }
        click(R.id.opportunities_map_button)
        val map = waitForScreen<OpportunitiesMapFragment>()
        assertEquals("Beach", map.requireArguments().getString("search_query"))
        assertTrue(view<View>(R.id.map_my_location).isShown)
        click(R.id.fragment_opportunity_feed_map_cancel_btn)
        waitForScreen<HomeFragment>()
    }

    /** C6 */
    @Test
    fun filterOpportunitiesByCategory() {
        loginAs(MEMBER)
        waitFor("opportunities") { texts(view(R.id.opportunities_fragment_orgs_list)).containsAll(listOf("Beach cleanup", "Homework help online")) }
        click(R.id.opportunities_fragment_filter)
        waitForScreen<OpportunitySearchFilterFragment>()
        // The category row shows once the app has the categories (the server's line comes before that)
        waitFor("categories") { view<View>(R.id.opportunities_filter_category).isShown }
        click(R.id.opportunities_filter_category)
        // The screen's loading dialog may have been shown again after it
        val dialog = ShadowDialog.getShownDialogs().last { it.findViewById<ListView>(R.id.opportunity_filter_dialog_reason_list) != null }
        val choices = dialog.findViewById<ListView>(R.id.opportunity_filter_dialog_reason_list)
        val environment = (0 until choices.count).first { choices.adapter.getItem(it).toString().contains("Environment") }
        choices.performItemClick(choices.getChildAt(environment), environment, environment.toLong())
        dialog.findViewById<View>(R.id.opportunity_filter_dialog_confirm_btn).performClick()
        assertEquals("Environment", view<TextView>(R.id.opportunities_filter_category_selection).text.toString())
        // Leaving the app and coming back reloads the screen's lists (as a load that finishes late does): the choice stays
        controller.pause().resume()
        assertEquals("Environment", view<TextView>(R.id.opportunities_filter_category_selection).text.toString())
        save()
        // Back on the list, which asks again with the category and shows what matches
        waitForScreen<HomeFragment>()
        waitFor("filtered search") { server.logLines().any { it.matches(Regex("GET /2.0/opportunities/find/\\?.*categories=2&.*is_public=true.* -> 200 OK")) } }
        waitFor("filtered list") { texts(view(R.id.opportunities_fragment_orgs_list)).contains("Beach cleanup") && !texts(view(R.id.opportunities_fragment_orgs_list)).contains("Homework help online") }
        assertTrue(view<View>(R.id.opportunities_fragment_filter_indicator).isShown)
        // Clear all (the filter is kept in the preferences, which outlive this test)
        click(R.id.opportunities_fragment_filter)
        waitForScreen<OpportunitySearchFilterFragment>()
        click(R.id.opportunities_filter_clear_all)
        save()
        waitFor("all again") { texts(view(R.id.opportunities_fragment_orgs_list)).containsAll(listOf("Beach cleanup", "Homework help online")) }
    }

    /** C7 */
    @Test
    fun browseFilterAndSearchTheChats() {
        loginAs(MAYA)
        click(R.id.menu_chats)
        val chats = { texts(view(R.id.chat_list_recycler)) }
        waitFor("chats") { chats().containsAll(listOf("Beach cleanup", "Beach cleanup on 7 June: add it to your calendar. Bring gloves and water, we meet at the lifeguard tower.",
            "Green Neighbours", "Happy to be here.")) }
        // Filter: opportunities' chats only
        click(R.id.chat_filter_btn)
        click(R.id.chat_bottom_sheet_vo_filter)
        waitFor("opportunity chats") { chats().take(2) == listOf("Opportunities (1)", "Beach cleanup") && !chats().contains("Happy to be here.") }
        assertTrue(server.logLines().contains("GET /2.0/chats?types=1&limit=10 -> 200 OK"))
        // Search: the server is asked per kind of chat, the matches are shown in sections
        click(R.id.chat_search_btn)
        type(R.id.chats_fragment_search, "Beach")
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        waitFor("search") { server.logLines().contains("GET /2.0/chats?search=Beach&types=1&offset=0&limit=2 -> 200 OK") }
        waitFor("found") { chats().contains("Beach cleanup") && !chats().contains("Happy to be here.") }
    }

    /** C8 */
    @Test
    fun myProfileTab() {
        loginAs(DANA)
        click(R.id.menu_profile)
        waitFor("header") { view<TextView>(R.id.profile_fragment_name).text.toString() == "Levi Dana" }
        // My opportunities: the ones Dana has joined, with their organizations
        val mine = view<RecyclerView>(R.id.opportunities_recycler)
        waitFor("my opportunities") { texts(mine) == listOf("Beach cleanup", "Green Neighbours", "Park trees planting", "Green Neighbours") }
        // The hours gauge (drawn, not a text) is fed from the server's stats of her approved reports
        waitFor("hours") { server.logLines().contains("GET /2.0/users/organizations/stats/ -> 200 OK") }
        // Sharing one of them makes a link that names its organization (Green Neighbours, id 1)
        holder(mine, 0).findViewById<View>(R.id.vo_share).performClick()
        waitFor("share link") { server.logLines().any { it.startsWith("Branch link ") && it.contains("\"vo_id\":\"101\"") } }
        assertTrue(server.logLines().any { it.startsWith("Branch link ") && it.contains("\"\$org_id\":\"1\"") })
        holder(mine, 0).performClick()
        idle()
        // An opportunity she has joined opens for leaving
        val info = waitForScreen<OpportunityInfoFragment>().requireArguments()
        assertEquals("LEAVE", info.get("VO_STATE").toString())
    }

    /** O1: with translation on (a setting) the opportunities' titles come translated into the app's language. */
    @Test
    fun opportunityTitlesAreTranslated() {
        loginAs(MAYA)
        // What the settings' translation switch and the language screen store (login clears the preferences)
        ApplicationPreferences.voTranslationEnabled = true
        PersistencePreference.selectedLanguageCode = "es"
        try {
            type(R.id.opportunities_fragment_search, "Beach")
            waitFor("translated") { texts(view(R.id.opportunities_fragment_orgs_list)).contains("Playa limpieza") }
            assertTrue(server.logLines().contains("translate to es: [Beach cleanup]"))
        } finally {
            ApplicationPreferences.voTranslationEnabled = false
            PersistencePreference.selectedLanguageCode = "en"
        }
    }

    /** O2, and the shared link followed (B6): it opens the opportunity's page. */
    @Test
    fun shareAnOpportunity() {
        loginAs(MEMBER)
        val list = view<RecyclerView>(R.id.opportunities_fragment_orgs_list)
        waitFor("opportunities") { texts(list).contains("Beach cleanup") }
        rows(list).first { it.findViewById<View?>(R.id.opportunity_share) != null && texts(it).contains("Beach cleanup") }
            .findViewById<View>(R.id.opportunity_share).performClick()
        var started: Intent? = null
        waitFor("share sheet") { started = shadowOf(activity).nextStartedActivity; started != null }
        assertEquals(Intent.ACTION_CHOOSER, started!!.action)
        val send = started!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The short link the stand-in Branch made for it
        assertTrue(server.logLines().any { it.startsWith("POST /v1/url -> 200") })
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.matches(Regex("(?s)http://[^ ]+/l/\\w+\n.+")))
        reopen(Intent(Intent.ACTION_VIEW, Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT)!!.substringBefore("\n"))))
        waitForScreen<OpportunityInfoFragment>()
        assertEquals("Beach cleanup", view<TextView>(R.id.opportunity_info_fragment_title).text.toString())
    }

    /** Presses the filter screen's save button, which shows 300 ms after a change. */
    private fun save() {
        waitFor("save button") { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); view<View>(R.id.opportunities_filter_save).isShown }
        click(R.id.opportunities_filter_save)
        waitForScreen<HomeFragment>()
    }

    companion object {
        /** The third seed user, a member of Green Neighbours. Each number gets at most 5 codes an hour. */
        const val MAYA = "503333333"
    }

    private fun networkComesBack() =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).networkCallbacks
            .forEach { it.onLost(ShadowNetwork.newInstance(1)); it.onAvailable(ShadowNetwork.newInstance(1)) }

    private fun holder(list: RecyclerView, i: Int): View {
        waitFor("item $i") { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The texts shown in [v], in order. */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotEmpty() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
