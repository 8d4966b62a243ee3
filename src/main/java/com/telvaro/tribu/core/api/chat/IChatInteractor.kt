/*
 * Declares the chat operations callers use instead of ChatService directly. It accepts app-level
 * values such as type ID lists and ChatFilterType where the service takes a query string. Methods
 * that return a Disposable start their work themselves and hand back only a cancel handle. The
 * other methods return Observables that the caller must subscribe to.
 */
package com.telvaro.tribu.core.api.chat

import com.telvaro.tribu.core.api.base.ApiPaginatedData
import com.telvaro.tribu.core.api.base.BaseApiInteractor
import com.telvaro.tribu.core.api.chat.model.ChatCounter
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.room.chat.model.ChatFile
import com.telvaro.tribu.core.model.room.chat.model.ChatMessage
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.ui.fragment.home.chats.adapter.ChatFilterType
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import retrofit2.Response

interface IChatInteractor : BaseApiInteractor {

    fun getUnreadCount(): Observable<ChatCounter>
    /**
     * Only the subscription handle comes back, so the refreshed count is not delivered through
     * this return value, unlike getUnreadCount.
     */
    fun updateUnreadMessagesCount(): Disposable
    fun markChatAsRead(id: Int): Disposable
    /**
     * The out projection lets an implementation emit any subtype of IPaginatedData for the
     * requested page.
     */
    fun getChats(
        types: List<Int>,
        limit: Int,
        offset: Int
    ): Observable<out IPaginatedData<ChatRoom>>

    fun getChatMessages(
        id: Int,
        limit: Int,
        offset: Int,
        totalCount: Int
    ): Observable<out IPaginatedData<ChatMessage>>

    fun sendChatMessage(id: Int, text: String): Observable<ChatMessage>
    /**
     * All given files go out as one send, and a single resulting ChatMessage is emitted.
     */
    fun sendChatFiles(id: Int, files: List<ChatFile>): Observable<ChatMessage>

    fun filterChats(types: ChatFilterType): Observable<ApiPaginatedData<ChatRoom>>

    /**
     * With the default offset of 0 and limit of 2, a call without paging arguments returns at most
     * the first two matches.
     */
    fun searchForChats(
        query: String,
        types: ChatFilterType,
        offset: Int? = 0,
        limit: Int? = 2
    ): Observable<ApiPaginatedData<ChatRoom>>

    fun createPersonalChat(id: Int): Observable<Response<ChatRoom>>
    fun getChat(id: Int): Observable<Response<ChatRoom>>
    fun getChatAdmin(id: Int): Observable<Response<AdminProfileModel>>
    /**
     * The defaults are the same as in searchForChats, so an unpaged call yields at most two
     * admins.
     */
    fun getAdminsChats(
        query: String,
        offset: Int? = 0,
        limit: Int? = 2
    ): Observable<ApiPaginatedData<AdminProfileModel>>

    fun getChatAdmins(id: Int): Observable<out IPaginatedData<AdminProfileModel>>
}
