/*
 * Runs the post jobs under Robolectric against the test server: deleting, reporting and blocking
 * from a feed row's menu, creating and editing posts whose media go up through
 * PostBackgroundService, editing a picked photo in PhotoEditorActivity, and commenting. Most tests
 * seed a post through the app's own IPostInteractor, taken from Koin, then tear the activity down,
 * clear ApplicationPreferences and log in as the viewer, so the feed loads fresh with that post.
 * Robolectric does not run started services by itself, so the upload tests build and start
 * PostBackgroundService by hand from the next started-service intent. Checks combine rows on
 * screen with request lines from server.logLines().
 */
package com.telvaro.tribu.ui.fragment.post

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R
import com.telvaro.tribu.AppTest
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.post.IPostInteractor
import com.telvaro.tribu.core.api.post.PostBackgroundService
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.activity.photoeditor.PhotoEditorActivity
import com.telvaro.tribu.ui.activity.photoeditor.fragment.PropertiesBSFragment
import com.telvaro.tribu.ui.fragment.home.HomeFragment
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.NewsFeedAdapter
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.holder.NewsPostOnePictureViewHolder
import com.telvaro.tribu.ui.fragment.post.create.CreatePostFragment
import com.telvaro.tribu.ui.fragment.post.edit.EditPostFragment
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Posts and comments (D1-D6, P1, K2): the newsfeed's post menu, the post screens, the photo editor, the upload. */
class PostJobsTest : AppTest() {

    /**
     * Resolves T from the app's running Koin graph through a throwaway KoinComponent.
     */
    private inline fun <reified T : Any> koin(): T = object : KoinComponent {}.get()

    /** The feed tab of the logged-in user, once its posts are shown. */
    private fun openFeed(): RecyclerView {
        click(R.id.menu_newsfeed)
        waitFor("feed") { activity.findViewById<View>(R.id.newsfeed_recycler_view) != null }
        val feed = view<RecyclerView>(R.id.newsfeed_recycler_view)
        // The adapter may be missing or empty at first, and a missing one counts as 0, so the wait
        // keeps polling.
        waitFor("posts") { (feed.adapter?.itemCount ?: 0) > 0 }
        return feed
    }

    /** The shown post row with [caption], or null. */
    private fun postRow(feed: RecyclerView, caption: String): View? {
        idle()
        // Only laid-out children are searched, so a post that is not laid out also reads as null,
        // which is how the delete and block tests see a post as gone.
        return (0 until feed.childCount).map { feed.getChildAt(it) }.firstOrNull {
            it.findViewById<TextView>(R.id.item_news_text_post_text)?.text?.toString() == caption
        }
    }

    /** Opens the "⋮" menu of the post with [caption] and picks the item [itemId]. */
    private fun postMenu(feed: RecyclerView, caption: String, itemId: Int) {
        // !! stops the test at once when the post row is not on screen.
        postRow(feed, caption)!!.findViewById<View>(R.id.item_news_post_menu_button).performClick()
        idle()
        // The popup's ListView is found by walking each popup, and its adapter items are
        // MenuItems, so the wanted entry is matched by itemId, not by a fixed position.
        val list = popups().firstNotNullOf { findList(it) }
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as android.view.MenuItem).itemId == itemId }
        // A null view is enough here because performItemClick passes it on to the item click
        // listener.
        list.performItemClick(null, position, 0)
        idle()
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * ListView.
     */
    private fun findList(v: View): ListView? = v as? ListView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findList(g.getChildAt(it)) } }

    /** [poster] posts [caption] in [org] through the app, then [viewer] logs in and opens the feed. */
    private fun postThenOpenFeed(poster: String, org: Int, caption: String, viewer: String = DANA, photos: List<Uri> = emptyList()): RecyclerView {
        loginAs(poster)
        val posts = koin<IPostInteractor>()
        // Each photo is uploaded first and its returned id passed to createPost, and blockingFirst
        // waits for every call, so the post exists before the viewer's feed loads.
        posts.createPost(org, asText(caption), photos.map { posts.postAttachment(null, 1, File(it.path!!)).blockingFirst().body()!!.id }).blockingFirst()
        // The poster's activity is paused, stopped and destroyed, and the stored preferences are
        // cleared, so the viewer's login starts with none of the poster's state.
        controller.pause().stop().destroy()
        ApplicationPreferences.clear()
        loginAs(viewer)
        return openFeed()
    }

    /** A post's text as the post screens hand it on (a JSON list of text parts). */
    private fun asText(caption: String) = "[{\"value\": \"$caption\"}]"

    /**
     * Always reads the most recent dialog, so it must be called after the wanted dialog has opened
     * and before any other opens.
     */
    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /** D3 */
    @Test
    fun deleteMyPost() {
        // The viewer defaults to DANA, so the poster sees their own post and its delete action.
        val feed = postThenOpenFeed(DANA, 3, "Old flyer, please ignore")
        postMenu(feed, "Old flyer, please ignore", R.id.news_feed_post_action_delete)
        dialogView(R.id.delete_post_confirm_btn).performClick()
        // The itemCount check keeps the wait from ending while no posts are bound at all.
        waitFor("post removed") { postRow(feed, "Old flyer, please ignore") == null && (feed.adapter?.itemCount ?: 0) > 0 }
        // The post id is matched with \d+ because the server assigns it.
        assertTrue(server.logLines().any { Regex("PATCH /2.0/posts/\\d+/delete/ -> 200").containsMatchIn(it) })
    }

    /** D4 */
    @Test
    fun reportAPostAsInappropriate() {
        val feed = postThenOpenFeed(MAYA, 1, "Selling my old bike, call me")
        postMenu(feed, "Selling my old bike, call me", R.id.news_feed_post_action_report)
        // The reasons list gets its adapter after the dialog opens, so the wait polls for it
        // before the first reason is picked.
        waitFor("reasons") { ShadowDialog.getLatestDialog()?.findViewById<ListView>(R.id.inappropriate_post_reason_list)?.adapter != null }
        val reasons = dialogView(R.id.inappropriate_post_reason_list) as ListView
        reasons.performItemClick(null, 0, 0)
        dialogView(R.id.inappropriate_post_confirm_btn).performClick()
        // Success is read from the navigation controller's current destination, not from a view.
        waitFor("success dialog") { activity.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.postInappropriateSuccessDialog }
        // Any status from 200 to 209 is accepted.
        assertTrue(server.logLines().any { Regex("POST /2.0/posts/\\d+/update_inappropriate_mark/ -> 20\\d").containsMatchIn(it) })
    }

    /** D5 */
    @Test
    fun blockAUserFromTheirPost() {
        val feed = postThenOpenFeed(MAYA, 1, "Anyone up for a run?")
        postMenu(feed, "Anyone up for a run?", R.id.news_feed_post_action_block_user)
        dialogView(R.id.block_user_dialog_confirm_btn).performClick()
        waitFor("success dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.inappropriate_post_success_close_btn) != null }
        waitFor("post hidden") { postRow(feed, "Anyone up for a run?") == null }
        assertTrue(server.logLines().any { it.contains("POST /2.0/users/3/block/send/ -> 200") })
        var unblocked = false
        // The block is undone through IOrganizationInteractor, and the test waits for the call to
        // emit, so the server's block is reversed before the test ends.
        koin<IOrganizationInteractor>().unblockUser(3).subscribe { unblocked = true }
        waitFor("unblocked") { unblocked }
    }

    /** D1, K2 */
    @Test
    fun createAPostWithTextAndPhotosUploadedInTheBackground() {
        val create = openCreatePost()
        type(R.id.post_text, "Spring cleanup photos")
        click(R.id.post_media_add_button)
        // onMediaPicked is called directly with two cache files instead of going through a picker.
        create.onMediaPicked(arrayListOf(photo("a.png"), photo("b.png")))
        idle()
        click(R.id.post_create_complete_button)
        // The service started by the create button is built from the recorded intent and run with
        // start id 1.
        Robolectric.buildService(PostBackgroundService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).create().startCommand(0, 1)
        waitFor("upload") { server.logLines().any { it.startsWith("POST /2.0/organizations/1/posts/ -> 201") } }
        // One media upload is expected for each picked photo, two in all.
        assertEquals(2, server.logLines().count { it.startsWith("PUT /2.0/posts/create_media/ -> 201") })
        waitFor("done notification") { shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
            .allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "Post uploaded" } }
        waitForScreen<HomeFragment>()
        // Two seconds of looper time let delayed work run before the feed row is looked for.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        waitFor("post in the feed") { postRow(view(R.id.newsfeed_recycler_view), "Spring cleanup photos") != null }
        assertEquals(2, photosShown(view(R.id.newsfeed_recycler_view), "Spring cleanup photos"))
        // The wait ends once one image named like name_digits_digits.png has been fetched.
        waitFor("photo drawn") { server.logLines().any { Regex("GET /media/\\S+_\\d+_\\d+\\.png -> 200").containsMatchIn(it) } }
    }

    /** D2: the edit screen (its nav action; the post menu hides Edit) keeps the photo that is not removed (editPost uploads it again). */
    @Test
    fun editAPostAndRemoveOneOfItsPhotos() {
        // MEMBER posts in organization 2 and views the feed, with a green photo first and a red
        // one second.
        val feed = postThenOpenFeed(MEMBER, 2, "Two photos", MEMBER, listOf(photo("g.png"), photo("r.png", Color.RED)))
        val holder = feed.getChildViewHolder(postRow(feed, "Two photos")!!)
        // The bound post is read from the feed adapter at the holder's position, because
        // createExtras takes the post itself.
        val post = (holder.bindingAdapter as NewsFeedAdapter).getDataItem(holder.bindingAdapterPosition)!!
        val id = post.id
        // The edit screen is reached by running the home screen's navigation action with the
        // post's extras.
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_homeFragment_to_newsEditPostFragment, EditPostFragment.createExtras(post))
        val edit = waitForScreen<EditPostFragment>()
        // The media list's first child is the inner RecyclerView that holds the photo pages.
        val pager = (view<ViewGroup>(R.id.post_media_list)).getChildAt(0) as RecyclerView
        // Waits for both media entries and for page 0 to be bound, since its remove button is
        // tapped next.
        waitFor("2 photos") { edit.getMediaList()?.size == 2 && pager.findViewHolderForAdapterPosition(0) != null }
        // Page 0 is the first photo passed in, the green one, so the red one should remain.
        pager.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.post_media_item_remove).performClick()
        click(R.id.post_edit_complete_button)
        Robolectric.buildService(PostBackgroundService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).create().startCommand(0, 1)
        waitFor("edited") { server.logLines().any { it.startsWith("PATCH /2.0/posts/$id/") } }
        // single() throws unless exactly one attachment is left.
        val kept = koin<IPostInteractor>().getPostsAttachments(listOf(id)).blockingFirst().body()!!.attachments!!.single()
        val pixel = BitmapFactory.decodeStream(URL(kept.file).openStream()).getPixel(0, 0)
        // Color.RED gives red 255 and green 0, so red above 200 and green below 50 in the top-left
        // pixel show that the red photo was kept.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50)
        waitForScreen<HomeFragment>()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        waitFor("one photo in the feed") { photosShown(view(R.id.newsfeed_recycler_view), "Two photos") == 1 }
    }

    /** The photos the feed row of [caption] shows: its gallery's, or the one of a one-photo row. */
    private fun photosShown(feed: RecyclerView, caption: String): Int? = postRow(feed, caption)?.let { feed.getChildViewHolder(it) }?.let {
        // A NewsPostOnePictureViewHolder counts as 1, other holders report their gallery adapter's
        // item count, and null means the row or its gallery is not on screen.
        if (it is NewsPostOnePictureViewHolder) 1 else it.itemView.findViewById<RecyclerView>(R.id.item_news_post_gallery_list)?.adapter?.itemCount
    }

    /** P1 */
    @Test
    fun editAPickedPhotoAndGetItBackInThePost() {
        val create = openCreatePost()
        click(R.id.post_media_add_button)
        create.onMediaPicked(arrayListOf(photo("c.png")))
        // Picking the photo starts the editor for a result, which Robolectric records instead of
        // launching.
        waitFor("editor started") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PhotoEditorActivity::class.java.name, started.intent.component!!.className)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The editor is built from the recorded intent and taken through setup so its views exist,
        // after write permission has been granted.
        val editor = Robolectric.buildActivity(PhotoEditorActivity::class.java, started.intent).setup().get()
        editor.findViewById<View>(R.id.editor_paint).performClick(); idle()
        // The colour at adapter position 2 must already be bound, or !! throws.
        brushColours(editor).findViewHolderForAdapterPosition(2)!!.itemView.performClick(); idle()
        for (text in listOf("Oops", "Cleanup day")) {
            editor.findViewById<View>(R.id.editor_text).performClick(); idle()
            // The text dialog is taken to be the last fragment added to the editor's fragment
            // manager.
            val dialog = editor.supportFragmentManager.fragments.last().requireView()
            dialog.findViewById<TextView>(R.id.add_text_edit_text).text = text
            dialog.findViewById<View>(R.id.add_text_done_tv).performClick(); idle()
            // Only the first text is undone, which leaves a redo step, and the redo visibility
            // check below relies on that.
            if (text == "Oops") { editor.findViewById<View>(R.id.editor_undo).performClick(); idle() }
        }
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.editor_redo).visibility)
        editor.findViewById<View>(R.id.editor_save).performClick()
        // Saving finishes the editor later, so isFinishing is polled.
        waitFor("saved") { editor.isFinishing }
        // The editor's result code and intent are handed back to the test activity by hand.
        shadowOf(activity).receiveResult(started.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        idle()
        val media = create.getMediaList()!!
        assertEquals(1, media.size)
        // The only media entry must now point to an existing file other than the original c.png.
        assertTrue(File(media[0].uri.path!!).run { exists() && name != "c.png" })
    }

    private fun brushColours(editor: PhotoEditorActivity): RecyclerView {
        // first throws if PropertiesBSFragment has not been added, so the paint button must be
        // clicked before this.
        val sheet = editor.supportFragmentManager.fragments.first { it is PropertiesBSFragment }
        return sheet.requireView().findViewById(R.id.properties_colors)
    }

    /** D6 */
    @Test
    fun writeAndDeleteMyCommentOnAPost() {
        loginAs(DANA)
        val feed = openFeed()
        // The post with this caption is already in the feed, so nothing is seeded here, and its
        // comment button opens the comments list.
        postRow(feed, "Thanks everyone for the beach cleanup today!")!!.findViewById<View>(R.id.item_news_post_comments_button).performClick()
        idle()
        val comments = view<RecyclerView>(R.id.news_feed_post_comments_list)
        waitFor("comments") { commentRow(comments, "Great morning, see you next week!") != null }
        type(R.id.news_feed_post_comment, "I'll bring gloves")
        click(R.id.news_feed_post_comments_send_button)
        waitFor("my comment") { commentRow(comments, "I'll bring gloves") != null }
        commentRow(comments, "I'll bring gloves")!!.findViewById<View>(R.id.post_comment_delete).performClick()
        dialogView(R.id.delete_comment_confirm_btn).performClick()
        waitFor("comment gone") { commentRow(comments, "I'll bring gloves") == null }
        // The comment is created on post 201 with status 201, and the delete PATCH carries the
        // comment id the server gave it.
        assertTrue(server.logLines().any { it.startsWith("POST /2.0/posts/201/comments/ -> 201") })
        assertTrue(server.logLines().any { Regex("PATCH /2.0/posts/201/comments/\\d+/delete/ -> 200").containsMatchIn(it) })
    }

    private fun commentRow(list: RecyclerView, text: String): View? {
        // As with postRow, only laid-out comment rows are searched.
        idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.post_comment_text)?.text?.toString() == text }
    }

    /** Maya (one organization) opens the create-post screen from the feed's "+" menu. */
    private fun openCreatePost(): CreatePostFragment {
        loginAs(MAYA)
        openFeed()
        waitFor("menu button") { view<View>(R.id.newsfeed_menu_button).visibility == View.VISIBLE }
        click(R.id.newsfeed_menu_button)
        // popupRow looks up the menu row by its visible label.
        popupRow("Create a post").performClick()
        // The screen type is taken from the return type.
        return waitForScreen()
    }

    /** A picture as the media picker hands it over: a file Uri in the app's cache. */
    private fun photo(name: String, colour: Int = Color.GREEN): Uri {
        // Writing to the cache file replaces any earlier file with the same name.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        // Each picture is a 64 by 48 bitmap filled with one colour and saved as PNG, so the edit
        // test can tell photos apart by a single pixel.
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    companion object {
        const val MAYA = "503333333"
    }
}
