/*
 * Declares the Retrofit endpoints for chat rooms, messages, unread counters and chat admins. Each
 * returns an RxJava Observable that sends its request when subscribed. Listing, filtering and
 * searching all read the same chats resource and differ only in which query parameters they send.
 * Methods wrapped in Response emit the HTTP status and body, not only the parsed body.
 */
package com.telvaro.tribu.core.api.chat

import com.google.gson.JsonObject
import com.telvaro.tribu.core.api.base.ApiPaginatedData
import com.telvaro.tribu.core.api.chat.model.ChatCounter
import com.telvaro.tribu.core.api.chat.model.FilesUploadBody
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.room.chat.model.ChatMessage
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ChatService {

    /**
     * Retrofit leaves out a query parameter whose value is null, so passing null for search or
     * messageExist requests the list without that filter.
     */
    @GET("chats")
    fun getChatList(
        @Query("types") type: String,
        @Query("search") search: String?,
        @Query("message_exist") messageExist: Boolean?,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Observable<ApiPaginatedData<ChatRoom>>

    /**
     * Without an explicit limit, only the first ten rooms of the given types are requested, with
     * no offset parameter.
     */
    @GET("chats")
    fun filterChats(
        @Query("types") type: String,
        @Query("limit") limit: Int = 10
    ): Observable<ApiPaginatedData<ChatRoom>>

    @GET("chats/{id}/history")
    fun getChatHistory(
        @Path("id") id: Int,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Observable<ApiPaginatedData<ChatMessage>>

    /**
     * Both overloads post to the same message endpoint. The argument's type picks the overload and
     * decides whether a raw JSON object or a FilesUploadBody is serialized as the request body.
     */
    @POST("chats/{id}/message/")
    fun sendChatMessage(
        @Path("id") id: Int,
        @Body snackbarModel: JsonObject
    ): Observable<ChatMessage>

    @POST("chats/{id}/message/")
    fun sendChatMessage(
        @Path("id") id: Int,
        @Body snackbarModel: FilesUploadBody
    ): Observable<ChatMessage>

    /**
     * The emitted Boolean is the parsed response body, not a status derived from the HTTP code.
     */
    @POST("chats/{id}/read/")
    fun markChatAsRead(@Path("id") id: Int): Observable<Boolean>

    @GET("chats/counters")
    fun getChatUnreadMessagesCount(): Observable<ChatCounter>

    /**
     * Wrapping in Response lets the caller check the status code of the creation directly instead
     * of receiving only a parsed room or an error.
     */
    @POST("chats/")
    fun createChat(@Body body: JsonObject): Observable<Response<ChatRoom>>

    @GET("chats/{id}")
    fun getChat(@Path("id") id: Int): Observable<Response<ChatRoom>>

    @GET("users/{id}/admin/relations/")
    fun getChatAdmin(@Path("id") id: Int): Observable<Response<AdminProfileModel>>

    @GET("chats/admins/")
    fun getAdminsChats(
        @Query("search") query: String,
        @Query("offset") offset: Int?,
        @Query("limit") limit: Int?
    ): Observable<ApiPaginatedData<AdminProfileModel>>

    /**
     * The default limit of 10000 asks for the room's admins in one page, so callers that omit it
     * do not page.
     */
    @GET("chats/{id}/admins/")
    fun getChatAdmins(
        @Path("id") roomId: Int,
        @Query("limit") limit: Int = 10000
    ): Observable<ApiPaginatedData<AdminProfileModel>>

    /**
     * A null offset or limit is dropped from the query, so paging is left to the server.
     */
    @GET("chats")
    fun searchForChats(
        @Query("search") query: String,
        @Query("types") type: String,
        @Query("offset") offset: Int?,
        @Query("limit") limit: Int?
    ): Observable<ApiPaginatedData<ChatRoom>>
}
