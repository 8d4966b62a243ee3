/*
 * Drives the organization screens through the app's own UI under Robolectric, one test per job,
 * and checks each step against what the screens show and the request lines in server.logLines().
 * The tests reach their start screens through helpers that build on each other: openJoinForm calls
 * openOrganizationPage, which calls loginAndOpenSearch and then search. Every wait goes through
 * waitFor or waitForScreen. The list helpers read only the RecyclerView children that are
 * currently laid out. Time is moved on both the main looper's clock and the wall clock, because
 * the search field debounces its input.
 */
package com.telvaro.tribu.ui.fragment.organization

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.MaterialDatePicker
import com.telvaro.general.R
import com.telvaro.tribu.AppTest
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.fragment.home.HomeFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.add.select_vo.AddEventVoFragment
import com.telvaro.tribu.ui.fragment.needs.SuggestNeedFragment
import com.telvaro.tribu.ui.fragment.needs.success.SuggestNeedSuccessFragment
import com.telvaro.tribu.ui.fragment.organization.info.OrganizationInfoFragment
import com.telvaro.tribu.ui.fragment.organization.join.JoinOrganizationFragment
import com.telvaro.tribu.ui.fragment.organization.join.extraview.ExtraDateView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.ExtraShortTextView
import com.telvaro.tribu.ui.fragment.organization.leave.LeaveOrganizationFragment
import com.telvaro.tribu.ui.fragment.organization.listing.OrganizationsListingFragment
import com.telvaro.tribu.ui.fragment.organization.pending.JoinOrganizationPendingFragment
import com.telvaro.tribu.ui.fragment.organization.search.SearchOrganizationFragment
import com.telvaro.tribu.ui.fragment.organization.select.OrganizationsSelectFragment
import com.telvaro.tribu.ui.fragment.organization.success.JoinOrganizationSuccessFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/**
 * The organization jobs (B1-B8, H1), driven as a user does. The seed users split the jobs so that no test
 * here undoes another's start: Yossi searches, a new user joins Green Neighbours, Dana views Reading Buddies, lists
 * her organizations and picks one, Maya asks to join Reading Buddies and leaves Green Neighbours.
 */
class OrganizationJobsTest : AppTest() {

    /** B1 */
    @Test
    fun searchForAnOrganizationAndOpenItsPage() {
        // MEMBER is not null, so the helper launches the app and logs in before it looks for the
        // search screen.
        loginAndOpenSearch(MEMBER)
        search("Green")
        // The list fills asynchronously, so the titles are polled rather than read once, and the
        // request check below runs only after a matching row is shown.
        waitFor("search results") { "Green Neighbours" in titles(R.id.search_organization_fragment_search_list, R.id.search_organization_fragment_search_list_title) }
        assertTrue(logged("GET /2.0/organizations/?search=Green"))
        // tapRow clicks the first laid-out row whose title TextView matches exactly, then idles
        // the looper.
        tapRow(R.id.search_organization_fragment_search_list, R.id.search_organization_fragment_search_list_title, "Green Neighbours")
        waitForScreen<OrganizationInfoFragment>()
        assertEquals("Green Neighbours", text(R.id.organization_info_fragment_title))
    }

    /** B2 */
    @Test
    fun viewAnOrganizationsPageAndAskToJoin() {
        openOrganizationPage(DANA, "Reading Buddies")
        assertEquals("hello@reading.example", text(R.id.organization_info_fragment_email))
        // Each poll first moves the main looper's clock 100 ms so delayed posts run, and the wait
        // ends only when both the admins request is in the log and the managed-by block is
        // visible.
        waitFor("admins") { later(100); logged("GET /2.0/organizations/2/admins/") && view<View>(R.id.organization_info_managed_by_layout).visibility == View.VISIBLE }
        waitFor("join button") { view<View>(R.id.organization_info_fragment_join).visibility == View.VISIBLE }
        click(R.id.organization_info_fragment_join)
        waitForScreen<JoinOrganizationFragment>()
        // Opening the join screen must have fetched both the settings and the fields of
        // organization 2, and both are required in one check.
        assertTrue(logged("GET /2.0/organizations/2/settings/") && logged("GET /2.0/organizations/2/fields/"))
        assertEquals("Reading Buddies", text(R.id.join_organization_fragment_title))
    }

    /** B3, B4 (joined): a new user (no gender stored) is asked for Birthday and Phone number too */
    @Test
    fun fillTheJoinFormAndJoin() {
        // No organization is chosen yet, so openJoinForm is later called with null and reuses this
        // session instead of logging in again.
        createProfile("509870011", "Lior", "Ben")
        // The location prompt is skipped so the flow can reach the home or search screen that
        // loginAndOpenSearch waits for.
        click(R.id.enable_location_skip_button)
        openJoinForm(null, "Green Neighbours")
        // Group radio buttons are found by numeric view id, and findViewById is polled because it
        // returns null until the groups are added.
        waitFor("groups") { activity.findViewById<RadioButton>(11) != null }
        view<RadioButton>(11).isChecked = true
        // The idle between the two checks lets the screen react to the first choice before the
        // second is made, and 111 is the group in the join request asserted at the end.
        idle()
        view<RadioButton>(111).isChecked = true
        idle()
        // The terms checkbox is taken as the sign that the custom fields have been added to the
        // form.
        waitFor("custom fields") { activity.findViewById<View>(R.id.extra_terms_of_view_checkbox) != null }
        // personalBlockViews is read from the fragment because the date and short-text views are
        // found by type, not by id.
        val personal = (screen() as JoinOrganizationFragment).personalBlockViews
        personal.first { it is ExtraDateView }.findViewById<View>(R.id.extra_date_view).performClick()
        idle()
        // Confirming the picker with its preset date is enough, because the final log check only
        // needs a value shaped like yyyy-MM-dd, not a given day.
        pickerView<MaterialDatePicker<*>>().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        // edits walks the view tree, so the first EditText inside the short-text view is filled
        // even when it is nested.
        edits(personal.first { it is ExtraShortTextView }).first().setText("0509870011")
        val form = view<View>(R.id.join_organization_fragment_additional_info)
        // The additional-info block is expanded through its header, and 500 ms pass on both clocks
        // before its spinner is used.
        form.findViewById<View>(R.id.view_expandable_headerlayout).performClick()
        pause(500)
        // choose selects position 2 and tells the listener afterwards, with the row already laid
        // out.
        choose(form.findViewById(R.id.extra_dropdown_view_spinner), 2)
        form.findViewById<CheckBox>(R.id.extra_terms_of_view_checkbox).isChecked = true
        idle()
        click(R.id.join_organization_fragment_join)
        waitForScreen<JoinOrganizationSuccessFragment>()
        assertTrue(logged("POST /2.0/organizations/1/groups/111/user/join/ -> 200"))
        // One server line must hold custom field 1 with a date string and, later on the same line,
        // field 2 with the typed text; the two JSON objects in the other order would not match.
        assertTrue(server.logLines().any { Regex("joined organization 1 .*\\{\"id\":1,\"value\":\"\\d{4}-\\d\\d-\\d\\d\"}.*\\{\"id\":2,\"value\":\"0509870011\"}").containsMatchIn(it) })
    }

    /** B4 (pending) */
    @Test
    fun askToJoinAnOrganizationThatApprovesMembers() {
        openJoinForm(MAYA, "Reading Buddies")
        // Radio 21 is waited for as checked without any tap, and the request below targets group
        // 21, so the form has to preselect the only group.
        waitFor("the only group chosen") { activity.findViewById<RadioButton>(21)?.isChecked == true }
        click(R.id.join_organization_fragment_join)
        waitForScreen<JoinOrganizationPendingFragment>()
        assertTrue(logged("POST /2.0/organizations/2/groups/21/user/join/ -> 200"))
        // Closing the pending screen must lead back to HomeFragment.
        click(R.id.organization_pending_status_close_btn)
        waitForScreen<HomeFragment>()
    }

    /** B5 (from B7's list) */
    @Test
    fun leaveAnOrganization() {
        loginAs(MAYA)
        openMyOrganizations()
        // openMyOrganizations waits for at least one title, so by now tapRow has rows to search.
        tapRow(R.id.organization_listing_list, R.id.organization_title, "Green Neighbours")
        waitForScreen<OrganizationInfoFragment>()
        // The same view id serves as the leave control on a joined organization's page, and the
        // wait also needs the joined-organizations request so the button is read after that data
        // arrived.
        waitFor("leave button") { logged("GET /2.0/users/organizations/joined/") && view<TextView>(R.id.organization_info_fragment_join).visibility == View.VISIBLE }
        click(R.id.organization_info_fragment_join)
        // The confirmation is a dialog, so its views are read through ShadowDialog's latest dialog
        // rather than through the activity.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Green Neighbours", dialog.findViewById<TextView>(R.id.leave_organization_org_name).text.toString())
        dialog.findViewById<View>(R.id.leave_organization_confirm_btn).performClick()
        waitForScreen<LeaveOrganizationFragment>()
        assertTrue(logged("POST /2.0/organizations/1/leave_user/ -> 200"))
        // The stored organizations are polled until no entry has id 1, the same id as in the leave
        // request above.
        waitFor("my organizations without it") { ApplicationPreferences.userOrganizations.none { it.id == 1 } }
    }

    /** B7 */
    @Test
    fun listMyOrganizations() {
        loginAs(DANA)
        openMyOrganizations()
        // assertEquals on lists compares order as well as content, and only laid-out rows are
        // counted.
        assertEquals(listOf("Green Neighbours", "City Helpers"), titles(R.id.organization_listing_list, R.id.organization_title))
    }

    /** B8 */
    @Test
    fun pickTheOrganizationToReportHoursFor() {
        loginAs(DANA)
        click(R.id.menu_profile)
        waitFor("report button") { view<View>(R.id.profile_report_button).visibility == View.VISIBLE }
        click(R.id.profile_report_button)
        waitForScreen<OrganizationsSelectFragment>()
        // The selection list loads after the screen opens, so its titles are polled before the
        // tap.
        waitFor("organizations") { "Green Neighbours" in titles(R.id.organization_listing_list, R.id.organization_title) }
        tapRow(R.id.organization_listing_list, R.id.organization_title, "Green Neighbours")
        waitForScreen<AddEventVoFragment>()
    }

    /** H1 (through B8) */
    @Test
    fun suggestANeedToAnOrganization() {
        loginAs(DANA)
        click(R.id.menu_opportunities)
        waitFor("menu button") { view<View>(R.id.opportunities_menu_button).visibility == View.VISIBLE }
        click(R.id.opportunities_menu_button)
        // The label comes from resources, so the match follows the app's current string.
        val label = activity.getString(R.string.ui_view_feed_menu_suggest_need)
        // Popups are searched for a clickable row with that label; the click below repeats the
        // same search because menuRows returns a fresh list each time.
        waitFor("suggest a need") { popups().flatMap { menuRows(it) }.any { it.second == label } }
        popups().flatMap { menuRows(it) }.first { it.second == label }.first.performClick()
        // idle lets the navigation started by the click run before the screen check.
        idle()
        waitForScreen<OrganizationsSelectFragment>()
        waitFor("organizations") { "Green Neighbours" in titles(R.id.organization_listing_list, R.id.organization_title) }
        tapRow(R.id.organization_listing_list, R.id.organization_title, "Green Neighbours")
        waitForScreen<SuggestNeedFragment>()
        type(R.id.suggest_need_description, "Gloves for the beach cleanup")
        click(R.id.suggest_need_create_btn)
        waitForScreen<SuggestNeedSuccessFragment>()
        // The text "-> 20" matches any status from 200 to 209.
        assertTrue(logged("POST /2.0/organizations/1/submit_need/ -> 20"))
    }

    // ---- helpers ----

    private fun logged(part: String) = server.logLines().any { part in it }

    /**
     * Reads the TextView's current text as a String.
     */
    private fun text(id: Int) = view<TextView>(id).text.toString()

    /** Logs in ([user] null: already in); a user with no organization lands on the search, the others open it from the profile tab. */
    private fun loginAndOpenSearch(user: String?) {
        // A null user skips launch and login, so the caller must already have a session, as after
        // createProfile.
        if (user != null) {
            launch()
            enterPhoneAndCode(user)
        }
        // Either screen may come first, and from home the search is opened through the profile
        // tab.
        waitFor("home or search") { screen() is HomeFragment || screen() is SearchOrganizationFragment }
        if (screen() is HomeFragment) {
            click(R.id.menu_profile)
            click(R.id.profile_join_org_button)
        }
        waitForScreen<SearchOrganizationFragment>()
    }

    private fun openOrganizationPage(user: String?, name: String) {
        loginAndOpenSearch(user)
        // The query is the text before the first space, so "Green Neighbours" gives "Green"; a
        // name with no space is searched whole, because substringBefore returns the whole string
        // when the delimiter is missing.
        search(name.substringBefore(' '))
        waitFor("$name found") { name in titles(R.id.search_organization_fragment_search_list, R.id.search_organization_fragment_search_list_title) }
        tapRow(R.id.search_organization_fragment_search_list, R.id.search_organization_fragment_search_list_title, name)
        waitForScreen<OrganizationInfoFragment>()
    }

    private fun openJoinForm(user: String?, name: String) {
        openOrganizationPage(user, name)
        // The join button may show only after the page's data loads, so it is waited for before
        // the click.
        waitFor("join button") { view<View>(R.id.organization_info_fragment_join).visibility == View.VISIBLE }
        click(R.id.organization_info_fragment_join)
        waitForScreen<JoinOrganizationFragment>()
    }

    private fun openMyOrganizations() {
        click(R.id.menu_profile)
        click(R.id.profile_organizations)
        waitForScreen<OrganizationsListingFragment>()
        // The wait needs at least one title, so a user with an empty listing never satisfies it.
        waitFor("my organizations") { titles(R.id.organization_listing_list, R.id.organization_title).isNotEmpty() }
    }

    /** Types [query] as a user does: a while after the screen opened (the field's first text is debounced 1 s). */
    private fun search(query: String) {
        // 1500 ms clears the 1 s debounce by 500 ms.
        pause(1500)
        type(R.id.search_organization_fragment_search, query)
    }

    private fun pause(ms: Long) {
        // Each 20 ms step runs the looper's delayed posts and sleeps the real thread, so code
        // timed on either clock moves on; 500 ms is about 25 steps.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { later(20); Thread.sleep(20) }
    }

    /**
     * Picks item [position] of [spinner] as Android does: selects it, lays it out, then tells the listener with
     * the selected row (Robolectric's setSelection would tell it at once, with no row).
     */
    private fun choose(spinner: Spinner, position: Int) {
        // The listener must already be set, since !! throws otherwise; it is taken off so that
        // setSelection cannot fire it early.
        val listener = spinner.onItemSelectedListener!!
        spinner.onItemSelectedListener = null
        spinner.setSelection(position)
        idle()
        spinner.onItemSelectedListener = listener
        // spinner.selectedView is the row laid out during the idle above, and the id is taken from
        // the adapter at that position.
        listener.onItemSelected(spinner, spinner.selectedView, position, spinner.getItemIdAtPosition(position))
        idle()
    }

    /**
     * Depth-first, children in index order, so first() on the result is the EditText that comes
     * first in the layout.
     */
    private fun edits(v: View): List<android.widget.EditText> = when (v) {
        is android.widget.EditText -> listOf(v)
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { edits(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lets [ms] of the app's clock pass (its delayed posts run). */
    private fun later(ms: Long) = org.robolectric.shadows.ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)

    private fun rows(listId: Int): List<View> {
        // Idling first lets pending adapter updates be laid out before the children are read.
        idle()
        val list = view<RecyclerView>(listId)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun titles(listId: Int, titleId: Int) =
        rows(listId).mapNotNull { it.findViewById<TextView>(titleId)?.text?.toString() }

    private fun tapRow(listId: Int, titleId: Int, title: String) {
        // first throws NoSuchElementException when no laid-out row has exactly that title.
        rows(listId).first { it.findViewById<TextView>(titleId)?.text?.toString() == title }.performClick()
        idle()
    }

    /** The popup's rows: the clickable views, each with its label. */
    private fun menuRows(menu: View): List<Pair<View, String>> {
        val out = mutableListOf<Pair<View, String>>()
        fun walk(v: View) {
            // A view is collected only when it has a click listener and holds a label view, and
            // the walk goes on into its children either way, so nested clickable rows are found
            // too.
            if (v.hasOnClickListeners()) v.findViewById<TextView>(R.id.menu_item_view_label)?.let { out += v to it.text.toString() }
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(menu)
        return out
    }

    companion object {
        const val MAYA = "503333333"
    }
}
