package com.telvaro.tribu.ui.fragment.post

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R
import com.telvaro.tribu.AppTest
import com.telvaro.tribu.core.api.organization.IOrganizaionInteractor
import com.telvaro.tribu.core.api.post.IPostInteractor
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.fragment.home.newsfeed.NewsFeedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import androidx.navigation.findNavController
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Posts and comments (D1-D6, P1, K2): the newsfeed's post menu, the post screens, the photo editor, the upload. */
class PostJobsTest : AppTest() {

    private inline fun <reified T : Any> koin(): T = object : KoinComponent {}.get()

    /** The feed tab of the logged-in user, once its posts are shown. */
    private fun openFeed(): RecyclerView {
        click(R.id.menu_newsfeed)
        waitFor("feed") { activity.findViewById<View>(R.id.newsfeed_recycler_view) != null }
        val feed = view<RecyclerView>(R.id.newsfeed_recycler_view)
        waitFor("posts") { (feed.adapter?.itemCount ?: 0) > 0 }
        return feed
    }

    /** The shown post row with [caption], or null. */
    private fun postRow(feed: RecyclerView, caption: String): View? {
        idle()
        return (0 until feed.childCount).map { feed.getChildAt(it) }.firstOrNull {
            it.findViewById<TextView>(R.id.item_news_text_post_text)?.text?.toString() == caption
        }
    }

    /** Opens the "⋮" menu of the post with [caption] and picks the item [itemId]. */
    private fun postMenu(feed: RecyclerView, caption: String, itemId: Int) {
        postRow(feed, caption)!!.findViewById<View>(R.id.item_news_post_menu_button).performClick()
        idle()
        val list = findList(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as android.view.MenuItem).itemId == itemId }
        list.performItemClick(null, position, 0)
        idle()
    }

    private fun findList(v: View): ListView? = v as? ListView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findList(g.getChildAt(it)) } }

    /** [poster] posts [caption] in [org] through the app, then [viewer] logs in and opens the feed. */
    private fun postThenOpenFeed(poster: String, org: Int, caption: String, viewer: String = DANA): RecyclerView {
        loginAs(poster)
        koin<IPostInteractor>().createPost(org, asText(caption), emptyList()).blockingFirst()
        controller.pause().stop().destroy()
        ApplicationPreferences.clear()
        loginAs(viewer)
        return openFeed()
    }

    /** A post's text as the post screens hand it on (a JSON list of text parts). */
    private fun asText(caption: String) = "[{\"value\": \"$caption\"}]"

    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /** D3 */
    @Test
    fun deleteMyPost() {
        val feed = postThenOpenFeed(DANA, 3, "Old flyer, please ignore")
        postMenu(feed, "Old flyer, please ignore", R.id.news_feed_post_action_delete)
        dialogView(R.id.delete_post_confirm_btn).performClick()
        waitFor("post removed") { postRow(feed, "Old flyer, please ignore") == null && (feed.adapter?.itemCount ?: 0) > 0 }
        assert(server.logLines().any { Regex("PATCH /2.0/posts/\\d+/delete/ -> 200").containsMatchIn(it) })
    }

    /** D4 */
    @Test
    fun reportAPostAsInappropriate() {
        val feed = postThenOpenFeed(MAYA, 1, "Selling my old bike, call me")
        postMenu(feed, "Selling my old bike, call me", R.id.news_feed_post_action_report)
        waitFor("reasons") { ShadowDialog.getLatestDialog()?.findViewById<ListView>(R.id.inappropriate_post_reason_list)?.adapter != null }
        val reasons = dialogView(R.id.inappropriate_post_reason_list) as ListView
        reasons.performItemClick(null, 0, 0)
        dialogView(R.id.inappropriate_post_confirm_btn).performClick()
        waitFor("success dialog") { activity.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.postInappropriateSuccessDialog }
        assert(server.logLines().any { Regex("POST /2.0/posts/\\d+/update_inappropriate_mark/ -> 20\\d").containsMatchIn(it) })
    }

    /** D5 */
    @Test
    fun blockAUserFromTheirPost() {
        val feed = postThenOpenFeed(MAYA, 1, "Anyone up for a run?")
        postMenu(feed, "Anyone up for a run?", R.id.news_feed_post_action_block_user)
        dialogView(R.id.block_user_dialog_confirm_btn).performClick()
        waitFor("success dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.inappropriate_post_success_close_btn) != null }
        waitFor("post hidden") { postRow(feed, "Anyone up for a run?") == null }
        assert(server.logLines().any { it.contains("POST /2.0/users/3/block/send/ -> 200") })
        var unblocked = false
        koin<IOrganizaionInteractor>().unblockUser(3).subscribe { unblocked = true }
        waitFor("unblocked") { unblocked }
    }

    companion object {
        const val MAYA = "503333333"
    }
}
