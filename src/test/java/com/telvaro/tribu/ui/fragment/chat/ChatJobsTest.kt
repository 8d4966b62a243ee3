package com.telvaro.tribu.ui.fragment.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telvaro.general.R
import com.telvaro.tribu.AppTest
import com.telvaro.tribu.ui.fragment.chat.messages.ChatFragment
import org.junit.Assert.assertTrue
import org.junit.Test

/** Chat jobs (JOBS.md F, K1, Q2): rooms, files, admins and pushes, against the stand-in server's REST and socket. */
class ChatJobsTest : AppTest() {

    /** F1 */
    @Test
    fun chatInARoomSeesHistorySendsAndGetsTheMessageLive() {
        loginAs(DANA)
        openChat("Green Neighbours")
        waitFor("history") { "Happy to be here." in shownTexts(R.id.chat_message_recycler) }
        waitFor("marked read") { server.logLines().any { it.startsWith("POST /2.0/chats/301/read/ -> 200") } }
        type(R.id.chat_input_text, "See you on Friday")
        click(R.id.chat_send_btn)
        waitFor("message posted") { server.logLines().any { it.startsWith("POST /2.0/chats/301/message/ -> 20") } }
        // The app shows its own message only when the chat socket brings it back.
        waitFor("message from the socket") { "See you on Friday" in shownTexts(R.id.chat_message_recycler) }
        assertTrue(view<TextView>(R.id.chat_input_text).text.isEmpty())
    }

    /** Texts of the list's rows, once the list has laid out what its adapter holds. */
    private fun shownTexts(listId: Int): List<String> {
        val list = view<RecyclerView>(listId)
        list.requestLayout()
        idle()
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Clicks the row of [listId] whose view [textId] shows [text]. */
    private fun clickRow(listId: Int, textId: Int, text: String) {
        val list = view<RecyclerView>(listId)
        var row: View? = null
        waitFor("row $text") {
            list.requestLayout()
            idle()
            row = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(textId)?.text?.toString() == text }
            row != null
        }
        row!!.performClick()
        idle()
    }

    private fun openChat(name: String): ChatFragment {
        view<BottomNavigationView>(R.id.home_navigation).selectedItemId = R.id.menu_chats
        idle()
        clickRow(R.id.chat_list_recycler, R.id.chat_group_list_item_title, name)
        return waitForScreen()
    }
}
