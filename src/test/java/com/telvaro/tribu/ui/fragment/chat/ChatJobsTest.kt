package com.telvaro.tribu.ui.fragment.chat

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.Intent
import android.provider.CalendarContract
import android.net.Uri
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telvaro.general.R
import com.telvaro.tribu.AppTest
import com.telvaro.tribu.ui.fragment.chat.messages.ChatFragment
import com.telvaro.tribu.ui.fragment.chat.adminprofile.ChatAdminProfileFragment
import com.telvaro.tribu.ui.fragment.chat.adminslist.ChatAdminsListingFragment
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.messaging.RemoteMessage
import com.telvaro.tribu.core.fcm.TribuMessagingService
import com.telvaro.tribu.core.fcm.service.NotificationJobService
import java.io.File
import org.junit.Test
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import org.robolectric.Shadows.shadowOf

@Config(shadows = [CapturingJobScheduler::class])
/** Chat jobs (JOBS.md F, K1, Q2): rooms, files, admins and pushes, against the stand-in server's REST and socket. */
class ChatJobsTest : AppTest() {

    /** F1 */
    @Test
    fun chatInARoomSeesHistorySendsAndGetsTheMessageLive() {
        loginAs(DANA)
        val read = count("POST /2.0/chats/301/read/ -> 200")
        val sent = count("POST /2.0/chats/301/message/ -> 201")
        openChat("Green Neighbours")
        waitFor("history") { "Happy to be here." in shownTexts(R.id.chat_message_recycler) }
        waitFor("marked read") { count("POST /2.0/chats/301/read/ -> 200") > read }
        type(R.id.chat_input_text, "See you on Friday")
        click(R.id.chat_send_btn)
        waitFor("message posted") { count("POST /2.0/chats/301/message/ -> 201") > sent }
        // The app shows its own message only when the chat socket brings it back.
        waitFor("message from the socket") { "See you on Friday" in shownTexts(R.id.chat_message_recycler) }
        assertTrue(view<TextView>(R.id.chat_input_text).text.isEmpty())
    }

    /** F3 */
    @Test
    fun memberAddsAnOpportunityAnnouncedInChatToTheCalendar() {
        loginAs(MAYA)
        openChat("Beach cleanup")
        val text = row(R.id.chat_message_recycler, R.id.chat_incoming_message_text,
            "Beach cleanup on 7 June: add it to your calendar. Bring gloves and water, we meet at the lifeguard tower.")
            .findViewById<TextView>(R.id.chat_incoming_message_text)
        val link = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single()
        generateSequence { shadowOf(activity).nextStartedActivity }.count() // earlier starts (the app's own restart)
        link.onClick(text)
        waitFor("calendar editor") { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(server.logLines().any { it.startsWith("GET /2.0/opportunities/101/retrieve/ -> 200") })
        val insert = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, insert.action)
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.data)
        assertEquals("Beach cleanup", insert.getStringExtra(CalendarContract.Events.TITLE))
        // The session, 08:00-11:00 in the opportunity's zone, whatever the device's zone.
        val zone = DateTimeZone.forID("Asia/Jerusalem")
        assertEquals(DateTime(2030, 6, 7, 8, 0, zone).millis, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(DateTime(2030, 6, 7, 11, 0, zone).millis, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
    }

    /** F2: a picked file goes to S3, then into a message of the personal chat. */
    @Test
    fun memberSendsAFileInAPersonalChat() {
        loginAs(MAYA)
        val chat = openPersonalChatWithDana()
        click(R.id.chat_file_btn)
        val file = File(activity.filesDir, "route-map.pdf").apply { writeText("%PDF-1.4 the route along the beach") }
        val messages = { server.logLines().count { Regex("^POST /2.0/chats/\\d+/message/ -> 201").containsMatchIn(it) } }
        val sent = messages()
        chat.onMediaPicked(arrayListOf(Uri.fromFile(file))) // the picker's answer (the sheet's media choice)
        waitFor("upload to S3") { server.logLines().any { it.startsWith("PUT /s3/tribu-files/prod/") && it.contains(".pdf") } }
        waitFor("file message") { messages() > sent }
        waitFor("file shown") { "route-map" in shownTexts(R.id.chat_message_recycler) }
    }

    /** F4; the room is left before its socket token comes, so that late answer opens no socket. */
    @Test
    fun memberSeesTheChatAdminsAndMessagesOnePrivately() {
        loginAs(MAYA)
        val sockets = count("chat socket open")
        openChat("Green Neighbours")
        view<View>(R.id.chat_users_info).performClick()
        navigateNow()
        waitForScreen<ChatAdminsListingFragment>()
        waitFor("admins") { "Dana Levi" in shownTexts(R.id.admins_listing_list) }
        untilServerQuiet { Thread.sleep(300); idle() }
        assertEquals(sockets, count("chat socket open"))
        val created = count("POST /2.0/chats/ -> 20")
        row(R.id.admins_listing_list, R.id.managed_by_admin_name, "Dana Levi")
            .findViewById<View>(R.id.managed_by_start_chat).performClick()
        waitFor("personal chat") { count("POST /2.0/chats/ -> 20") > created }
        waitForScreen<ChatFragment>()
        assertEquals("Dana Levi", view<TextView>(R.id.chat_room_name).text.toString())
    }

    /** F5; the room's socket token is handled just before the room is left, so the connect it posts opens no socket. */
    @Test
    fun memberViewsAnAdminsProfileAndStartsAPersonalChat() {
        loginAs(MAYA)
        val sockets = count("chat socket open")
        openChat("Green Neighbours")
        untilServerQuiet { Thread.sleep(300) } // answered, waiting for the main thread
        click(R.id.chat_users_info)
        waitForScreen<ChatAdminsListingFragment>()
        untilServerQuiet { Thread.sleep(300); idle() }
        assertEquals(sockets, count("chat socket open"))
        row(R.id.admins_listing_list, R.id.managed_by_admin_name, "Dana Levi")
            .findViewById<View>(R.id.managed_by_admin_itemview).performClick()
        waitForScreen<ChatAdminProfileFragment>()
        assertEquals("Dana Levi", view<TextView>(R.id.profile_fragment_name).text.toString())
        waitFor("managed") { "Beach cleanup" in shownTexts(R.id.admin_manages_recycler) }
        val created = count("POST /2.0/chats/ -> 20")
        click(R.id.admin_profile_send_message)
        waitFor("personal chat") { count("POST /2.0/chats/ -> 20") > created }
        waitForScreen<ChatFragment>()
        assertEquals("Dana Levi", view<TextView>(R.id.chat_room_name).text.toString())
    }

    /** K1: Firebase hands the app a token once the user is logged in; the device is registered. */
    @Test
    fun loggedInDeviceRegistersItsPushToken() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60")
        loginAs(DANA)
        val registered = count("POST /2.0/devices/ -> 201")
        Robolectric.buildService(TribuMessagingService::class.java).create().get().onNewToken("fcm-token-dana")
        waitFor("device registered") { count("POST /2.0/devices/ -> 201") > registered }
    }

    /** K1: a chat push becomes a notification; its tap opens the chat. */
    @Test
    fun chatPushShowsANotificationWhoseTapOpensTheChat() {
        loginAs(DANA)
        val push = RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(
            "room" to """{"id": 301, "name": "Green Neighbours", "image": null}""",
            "text" to "Maya: Happy to be here.")).build()
        CapturingJobScheduler.work.clear()
        controller.pause().stop() // the app in the background, where chat pushes are shown
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the process lifecycle's delayed pause and stop
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
        Robolectric.buildService(TribuMessagingService::class.java).create().get().onMessageReceived(push)
        val manager = activity.getSystemService(NotificationManager::class.java)
        // The job shows it only in the background, once the room's (empty) image has failed to load; a late
        // lifecycle event of the stopped activity may still bring the process state up, so the job is run again
        // (as the system retries it) in the background when nothing shows.
        for (attempt in 1..3) {
            (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
            runNotificationJob()
            if (runCatching { waitFor("notification", 5) { shadowOf(manager).allNotifications.isNotEmpty() } }.isSuccess) break
        }
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("Maya: Happy to be here.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        launch(shadowOf(shown.contentIntent).savedIntent)
        waitForScreen<ChatFragment>()
        assertEquals("Green Neighbours", view<TextView>(R.id.chat_room_name).text.toString())
        assertTrue(server.logLines().any { it.startsWith("GET /2.0/chats/301 -> 200") })
    }

    /** Runs the notification job the push enqueued, as the system's JobScheduler would. */
    private fun runNotificationJob() {
        val work = CapturingJobScheduler.work.single()
        val service = Robolectric.buildService(NotificationJobService::class.java).create().get()
        NotificationJobService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, work.intent)
        idle()
    }

    private fun openPersonalChatWithDana(): ChatFragment {
        openChat("Green Neighbours")
        click(R.id.chat_users_info)
        waitForScreen<ChatAdminsListingFragment>()
        row(R.id.admins_listing_list, R.id.managed_by_admin_name, "Dana Levi")
            .findViewById<View>(R.id.managed_by_start_chat).performClick()
        waitFor("personal chat") { (screen() as? ChatFragment)?.view?.findViewById<TextView>(R.id.chat_room_name)?.text == "Dana Levi" }
        waitFor("the chat's first page") { view<RecyclerView>(R.id.chat_message_recycler).adapter?.itemCount ?: 0 > 0 }
        return screen() as ChatFragment
    }

    private fun count(line: String) = server.logLines().count { it.startsWith(line) }

    /** Texts of the list's rows, once the list has laid out what its adapter holds. */
    private fun shownTexts(listId: Int): List<String> {
        val list = view<RecyclerView>(listId)
        list.requestLayout()
        idle()
        nested(list).forEach { it.requestLayout() }
        idle()
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
    }

    private fun nested(v: View): List<RecyclerView> = if (v !is android.view.ViewGroup) emptyList() else
        (0 until v.childCount).map { v.getChildAt(it) }.flatMap { (if (it is RecyclerView) listOf(it) else emptyList()) + nested(it) }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row of [listId] whose view [textId] shows [text]. */
    private fun row(listId: Int, textId: Int, text: String): View {
        val list = view<RecyclerView>(listId)
        var row: View? = null
        waitFor("row $text") {
            list.requestLayout()
            idle()
            row = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(textId)?.text?.toString() == text }
            row != null
        }
        return row!!
    }

    private companion object {
        /** A member (not an admin) of Dana's organization "Green Neighbours". */
        const val MAYA = "503333333"
    }

    /** Opens the chat [name] from the chats tab; its screen is made at once, with no answer handled after it. */
    private fun openChat(name: String): ChatFragment {
        view<BottomNavigationView>(R.id.home_navigation).selectedItemId = R.id.menu_chats
        idle()
        row(R.id.chat_list_recycler, R.id.chat_group_list_item_title, name).performClick()
        return navigateNow() as ChatFragment
    }

    /** Runs the navigation just asked for at once, before any answer that waits for the main thread; the screen it shows. */
    private fun navigateNow(): Fragment = screen()!!.parentFragmentManager.run { executePendingTransactions(); screen()!! }
}

/** Robolectric's JobScheduler keeps the job but drops its work; this keeps the work so a test can run it. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class CapturingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        work.also { CapturingJobScheduler.work.add(it) }
        return super.enqueue(job, work)
    }

    companion object {
        val work = mutableListOf<JobWorkItem>()
    }
}
