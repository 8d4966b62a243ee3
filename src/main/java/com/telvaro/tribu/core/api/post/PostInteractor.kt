/*
 * PostInteractor turns post, comment, attachment, like and report calls into PostService requests,
 * building JSON or multipart bodies and choosing threads for them. Loading the feed chains
 * getPosts into loadAttachments, which asks for the attachments of every post with a nonzero
 * attachmentsCount in one request and adds them to the matching Post objects before the same page
 * is emitted. Liking and deleting have side effects when a response arrives: the post's like state
 * and count flip, or a PostRemovedEvent goes out on RxBus. Video files are run through VideoUtils
 * before upload.
 */
package com.telvaro.tribu.core.api.post

import android.content.res.Resources

import androidx.collection.ArrayMap

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hwangjr.rxbus.RxBus
import com.telvaro.tribu.core.api.base.BaseApiManager
import com.telvaro.tribu.core.api.post.model.IPost
import com.telvaro.tribu.core.api.post.model.PostComment
import com.telvaro.tribu.core.model.event.PostRemovedEvent
import com.telvaro.tribu.core.model.room.post.model.Post
import com.telvaro.tribu.core.model.room.post.model.PostAttachment
import com.telvaro.tribu.core.model.room.post.model.PostsAttachmentsResponse
import com.telvaro.tribu.core.util.FileUtils
import com.telvaro.tribu.core.util.VideoUtils
import com.telvaro.tribu.core.util.formatToArray
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.inapproritate.InappropriateModel
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Response

class PostInteractor(
    disposable: CompositeDisposable,
    gson: Gson,
    resources: Resources,
    private val service: PostService
) : BaseApiManager(disposable, gson, resources), IPostInteractor {

    override fun getPosts(
        limit: Int,
        offset: Int
    ): Observable<out IPaginatedData<Post>> {
        // debounce drops any page that another page follows within 400 ms, so only the last of a
        // burst goes on to attachment loading.
        return service.getPosts(limit, offset)
            .debounce(400, TimeUnit.MILLISECONDS)
            .flatMap {
                return@flatMap loadAttachments(it)
            }
            .observeOn(Schedulers.newThread())
            .subscribeOn(Schedulers.io())
    }

    override fun getPostsAttachments(postsId: List<Int>): Observable<Response<PostsAttachmentsResponse>> {
        val params = ArrayMap<String, Any>()
        // A null result from formatToArray is sent as an empty string, so the body is always a
        // JSON object with a "posts" key.
        params.put("posts", formatToArray(postsId) ?: "")
        val body = JSONObject(params.toMap()).toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        return service.getPostsAttachments(body)
            .observeOn(Schedulers.newThread())
            .subscribeOn(Schedulers.io())
    }

    override fun changePostFavState(post: IPost): Observable<Response<Any>> {
        // The current isLiked value picks the endpoint: a liked post is removed from favorites and
        // an unliked one is added.
        val call = if (post.isLiked) service.removePostFromFavorites(post.id) else service.addPostToFavorites(post.id)
        return call.doOnNext {
            // Retrofit emits a Response for any HTTP status, so this flip runs for every emitted
            // response and not only a 2xx one. Example: liked with 10 likes becomes not liked with
            // 9.
            post.isLiked = !post.isLiked
            post.likesCount += if (!post.isLiked) -1 else 1
        }.subscribeOn(Schedulers.io())
    }

    override fun getPostComments(
        postId: Int,
        limit: Int,
        offset: Int
    ): Observable<out IPaginatedData<PostComment>> {
        return service.getPostComments(postId, limit, offset)
            .subscribeOn(Schedulers.io())
    }

    override fun deletePostComment(postId: Int, commentId: Int): Observable<Response<Any>> {
        // No scheduler is set here or in deletePost, addPostComment and deletePostAttachment, so
        // the caller must pick threads.
        return service.deletePostComment(postId, commentId)
    }

    override fun deletePost(postId: Int): Observable<Response<Any>> {
        return service.deletePost(postId)
            .doOnNext { RxBus.get().post(PostRemovedEvent()) }
    }

    override fun addPostComment(postId: Int, text: String): Observable<Response<PostComment>> {
        val body = JsonObject().apply {
            addProperty("text", text)
        }
        return service.addPostComment(postId, body)
    }

    override fun deletePostAttachment(postId: Int, attachmentId: Int): Observable<Response<Any>> {
        return service.deletePostAttachment(postId, attachmentId)
    }

    override fun postAttachment(postId: Int, file: File): Observable<Response<PostAttachment>> {
        val requestBody = file.asRequestBody(MultipartBody.FORM)
        val body = MultipartBody.Part.createFormData("file", file.name, requestBody)

        // The extension check is case sensitive, so "photo.PNG" or a ".gif" file goes to the video
        // endpoint.
        return if (file.path.endsWith(".png") || file.path.endsWith(".jpg") || file.path.endsWith(".jpeg")) {
            service.publishPostImageAttachment(postId, body)
        } else {
            service.publishPostVideoAttachment(postId, body)
        }
    }

    private fun postAttachment(
        fileType: String?,
        type: String?,
        display: String?,
        postId: Int,
        file: File
    ): Observable<Response<PostAttachment>> {
        // Only this path transcodes. VideoUtils runs inside fromCallable, so a null result hits
        // the !! and reaches the subscriber as onError rather than throwing here.
        if (FileUtils.isVideo(file)) {

            return Observable.fromCallable {
                return@fromCallable VideoUtils.instance.execute(file)!!
            }
                .doOnError { it.printStackTrace() }
                .observeOn(Schedulers.newThread())
                .flatMap { video ->
                    val requestBody = video.asRequestBody(MultipartBody.FORM)
                    val body = MultipartBody.Part.createFormData("file", video.name, requestBody)
                    return@flatMap service.publishPostAttachment(fileType, type, display, postId, body)
                }
                .subscribeOn(Schedulers.io())
        } else {
            val requestBody = file.asRequestBody(MultipartBody.FORM)
            val body = MultipartBody.Part.createFormData("file", file.name, requestBody)
            return service.publishPostAttachment(fileType, type, display, postId, body)
                .doOnError { it.printStackTrace() }
                .subscribeOn(Schedulers.io())
        }
    }

    override fun postAttachment(
        type: String?,
        postId: Int,
        media: File
    ): Observable<Response<PostAttachment>> {
        // The caller's type is sent as fileType, while the private overload's type and display are
        // sent as null.
        return postAttachment(type, null, null, postId, media)
    }

    override fun editPost(entityId:Int,postId: Int, caption: String?): Observable<Response<Post>> {
        val body = JsonObject()
        if (!caption.isNullOrEmpty()) {
            // The caption must be a JSON array string whose first object holds "value", and only
            // that value is sent. Example: [{"value":"Hi"}] gives {"caption":"Hi"}. Text that is
            // not JSON throws here, before any Observable exists.
            val json = JsonParser.parseString(caption).asJsonArray[0].asJsonObject
            body.add("caption", json.get("value"))
        } else {
            body.addProperty("caption", "")
        }
        // The service receives postId before entityId, the reverse of this method's parameter
        // order.
        return service.editPost(postId,entityId, body)
    }

    override fun createPost(
        groupId: Int,
        description: String?,
        attachmentsIds: List<Int>
    ): Observable<Response<Post>> {
        val body = JsonObject()
        val array = JsonArray()
        attachmentsIds.forEach { id -> array.add(id) }
        if (!description.isNullOrEmpty()) {
            val json = JsonParser.parseString(description).asJsonArray[0].asJsonObject
            body.add("caption", json.get("value"))
        } else {
            body.addProperty("caption", "")
        }
        // Attachment ids go as a JSON array in the order given, and an empty list gives [].
        body.add("attachments", array)
        return service.createPost(groupId, body)
    }

    override fun getInappropriateReason(): Observable<out IPaginatedData<InappropriateModel>> {
        return service.getInappropriateReason()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun updateInappropriateMark(post: Post?, allSelected: List<InappropriateModel>): Observable<Any> {
        // A null post sends its report for post id 0.
        val postId = post?.id?:0
        val body = JsonObject()
        val array = JsonArray()
        allSelected.forEach { model -> array.add(model.id) }
        body.add("reasons", array)
        return service.updateInappropriateMark(postId,body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun loadAttachments(data: IPaginatedData<Post>): Observable<IPaginatedData<Post>> {
        // The page's data list must not be null. Only posts with attachmentsCount above zero are
        // queried.
        val postsIds = data.data!!.filter { post -> post.attachmentsCount > 0 }.map { post -> post.id }

        return if (postsIds.isEmpty()) {
            Observable.just(data)
        } else {
            return getPostsAttachments(postsIds)
                .map { it.body()!! }
                .map { attachments ->
                    if (attachments.attachments != null && attachments.attachments.isNotEmpty()) {
                        attachments.attachments.forEach { attachment ->
                            val post = data.data!!.first { post -> post.id == attachment.postId }
                            // Attachments are appended to the Post objects in place, so the page
                            // emitted is the same object that was passed in, and any attachments
                            // the posts already held are kept.
                            post.attachments.add(attachment)
                        }
                    }
                    return@map data
                }
        }
    }
}
