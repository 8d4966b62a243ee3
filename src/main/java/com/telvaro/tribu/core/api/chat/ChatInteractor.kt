package com.telvaro.tribu.core.api.chat

import android.content.res.Resources
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telvaro.tribu.core.api.base.ApiPaginatedData
import com.telvaro.tribu.core.api.base.BaseApiManager
import com.telvaro.tribu.core.api.chat.model.ChatCounter
import com.telvaro.tribu.core.api.chat.model.FilesUploadBody
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.room.chat.ChatDisk
import com.telvaro.tribu.core.model.room.chat.model.ChatFile
import com.telvaro.tribu.core.model.room.chat.model.ChatMessage
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.core.model.room.chat.model.ChatType
import com.telvaro.tribu.core.util.formatToArray
import com.telvaro.tribu.ui.fragment.home.chats.adapter.ChatFilterType
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import retrofit2.Response
import timber.log.Timber

/**
 * ChatService calls for the chat list, a room's history and sending; results arrive on the main
 * thread. The unread counters are kept here: getUnreadCount() follows the latest ones and
 * updateUnreadMessagesCount() (after a push or a read mark) fetches them again. Rooms the server
 * returns are kept in ChatDisk, which getChat falls back to when offline.
 */
class ChatInteractor(
    disposable: CompositeDisposable,
    gson: Gson,
    resources: Resources,
    private val service: ChatService,
    private val chatDisk: ChatDisk
) : BaseApiManager(disposable, gson, resources), IChatInteractor {

    private val unreadCounter = BehaviorSubject.create<ChatCounter>()

    private fun <T> Observable<T>.onMain(): Observable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /** Emits the last known counters at once (when fetched before) and every update after. */
    override fun getUnreadCount(): Observable<ChatCounter> {
        if (!unreadCounter.hasValue()) updateUnreadMessagesCount()
        return unreadCounter.observeOn(AndroidSchedulers.mainThread())
    }

    override fun updateUnreadMessagesCount(): Disposable =
        service.getChatUnreadMessagesCount()
            .subscribeOn(Schedulers.io())
            .subscribe({ unreadCounter.onNext(it) }, { Timber.e(it, "Unread counters request failed") })

    override fun markChatAsRead(id: Int): Disposable =
        service.markChatAsRead(id).onMain().subscribe({
            updateUnreadMessagesCount()
        }, { Timber.e(it, "Mark as read failed for chat %d", id) })

    override fun getChats(
        types: List<Int>,
        limit: Int,
        offset: Int
    ): Observable<out IPaginatedData<ChatRoom>> =
        service.getChatList(formatToArray(types) ?: "", null, null, limit, offset)
            .doOnNext { page -> page.data.forEach { store(it) } }
            .onMain()

    /** A failed write only loses the cached copy. */
    private fun store(room: ChatRoom?) {
        room ?: return
        try {
            chatDisk.add(room).subscribe({}, { Timber.w(it, "Chat %d not cached", room.id) })
        } catch (e: RuntimeException) {
            Timber.w(e, "Chat %d not cached", room.id)
        }
    }

    /**
     * The chat screen passes (room id, last message id, limit, offset): the page is read by limit
     * and offset, newest messages first; the last message id is not sent.
     */
    override fun getChatMessages(
        id: Int,
        lastMessageId: Int,
        limit: Int,
        offset: Int
    ): Observable<out IPaginatedData<ChatMessage>> =
        service.getChatHistory(id, limit, offset).onMain()

    override fun sendChatMessage(id: Int, text: String): Observable<ChatMessage> {
        val body = JsonObject().apply { addProperty("text", text) }
        return service.sendChatMessage(id, body).onMain()
    }

    override fun sendChatFiles(id: Int, files: List<ChatFile>): Observable<ChatMessage> =
        service.sendChatMessage(id, FilesUploadBody(attachments = files)).onMain()

    override fun filterChats(types: ChatFilterType): Observable<ApiPaginatedData<ChatRoom>> =
        service.filterChats(types.toApiTypes()).onMain()

    override fun searchForChats(
        query: String,
        types: ChatFilterType,
        offset: Int?,
        limit: Int?
    ): Observable<ApiPaginatedData<ChatRoom>> =
        service.searchForChats(query, types.toApiTypes(), offset, limit).onMain()

    /**
     * A personal chat with the given user; the server returns the existing room when there is one.
     */
    override fun createPersonalChat(id: Int): Observable<Response<ChatRoom>> {
        val body = JsonObject().apply {
            addProperty("type", ChatType.PERSONAL.type)
            addProperty("user", id)
        }
        return service.createChat(body).doOnNext { store(it.body()) }.onMain()
    }

    override fun getChat(id: Int): Observable<Response<ChatRoom>> =
        service.getChat(id)
            .doOnNext { store(it.body()) }
            .onErrorResumeNext { error: Throwable ->
                if (error is IOException) chatDisk.getById(id).map { Response.success(it) }.toObservable()
                else Observable.error(error)
            }
            .onMain()

    override fun getChatAdmin(id: Int): Observable<Response<AdminProfileModel>> =
        service.getChatAdmin(id).onMain()

    override fun getAdminsChats(
        query: String,
        offset: Int?,
        limit: Int?
    ): Observable<ApiPaginatedData<AdminProfileModel>> =
        service.getAdminsChats(query, offset, limit).onMain()

    override fun getChatAdmins(id: Int): Observable<out IPaginatedData<AdminProfileModel>> =
        service.getChatAdmins(id).onMain()

    /** The "types" filter: admins are personal chats, ALL asks for every type. */
    private fun ChatFilterType.toApiTypes(): String = when (this) {
        ChatFilterType.ORGANIZATIONS -> ChatType.ORGANIZATION.type.toString()
        ChatFilterType.OPPORTUNITIES -> ChatType.OPPORTUNITY.type.toString()
        ChatFilterType.GROUPS -> ChatType.GROUP.type.toString()
        ChatFilterType.ADMINS -> ChatType.PERSONAL.type.toString()
        ChatFilterType.ALL -> ChatType.values().joinToString(",") { it.type.toString() }
    }
}
