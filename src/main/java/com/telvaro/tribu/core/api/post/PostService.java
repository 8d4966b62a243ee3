/*
 * Retrofit endpoint definitions for posts, comments, attachments and inappropriate-content flags,
 * resolved against the base URL of the Retrofit instance that builds this interface. Each method
 * maps to one HTTP call: path values fill the URL, query values are appended, and JsonObject or
 * RequestBody bodies are sent as given. Methods typed Observable<Response<...>> emit non-2xx
 * replies as values. getPosts, getPostComments, getInappropriateReason and updateInappropriateMark
 * are typed with the bare body and instead signal such replies as errors.
 */
package com.telvaro.tribu.core.api.post;

import com.google.gson.JsonObject;
import com.telvaro.tribu.core.api.base.ApiPaginatedData;
import com.telvaro.tribu.core.api.post.model.PostComment;
import com.telvaro.tribu.core.model.room.post.model.Post;
import com.telvaro.tribu.core.model.room.post.model.PostAttachment;
import com.telvaro.tribu.core.model.room.post.model.PostsAttachmentsResponse;
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.inapproritate.InappropriateModel;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PostService {

    /**
     * limit comes before offset here, the reverse of IPostInteractor.getPosts. The query names,
     * not the argument order, decide what the server receives.
     */
    @GET("posts/")
    Observable<ApiPaginatedData<Post>> getPosts(
            @Query("limit") int limit,
            @Query("offset") int offset
    );

    @PUT("posts/{post_id}/images/add/")
    @Multipart
    Observable<Response<PostAttachment>> publishPostImageAttachment(
            @Path("post_id") int postId,
            @Part MultipartBody.Part image
    );

    @PUT("posts/{post_id}/videos/add/")
    @Multipart
    Observable<Response<PostAttachment>> publishPostVideoAttachment(
            @Path("post_id") int postId,
            @Part MultipartBody.Part video
    );

    /**
     * One multipart PUT mixes named text parts with an unnamed file part, and type is sent as an
     * int part.
     */
    @PUT("posts/create_media/")
    @Multipart
    Observable<Response<PostAttachment>> publishPostAttachment(
            @Part("url") String url,
            @Part("title") String title,
            @Part("description") String description,
            @Part("type") int type,
            @Part MultipartBody.Part image
    );

    @DELETE("posts/{post_id}/attachments/{attachment_id}/")
    Observable<Response<Object>> deletePostAttachment(
            @Path("post_id") int postId,
            @Path("attachment_id") int attachmentId
    );

    /**
     * Deletion uses PATCH on a delete subpath rather than HTTP DELETE, unlike deletePostAttachment
     * above.
     */
    @PATCH("posts/{pk}/delete/")
    Observable<Response<Object>> deletePost(@Path("pk") int postId);

    /**
     * Liking and unliking are two separate bodiless POSTs. Their replies are typed Object, so no
     * like count is parsed from them.
     */
    @POST("posts/{pk}/like/")
    Observable<Response<Object>> addPostToFavorites(@Path("pk") int postId);

    @POST("posts/{pk}/remove_like/")
    Observable<Response<Object>> removePostFromFavorites(@Path("pk") int postId);

    @PATCH("posts/{parent_lookup_post}/comments/{pk}/delete/")
    Observable<Response<Object>> deletePostComment(@Path("parent_lookup_post") int parent_lookup_post, @Path("pk") int pk);

    @POST("posts/{pk}/comments/")
    Observable<Response<PostComment>> addPostComment(@Path("pk") int postId, @Body JsonObject body);

    @GET("posts/{pk}/comments/")
    Observable<ApiPaginatedData<PostComment>> getPostComments(@Path("pk") int postId,
                                                              @Query("limit") int limit,
                                                              @Query("offset") int offset);

    /**
     * Uses POST so the filter can travel as a raw RequestBody, whose encoding is left to the
     * caller.
     */
    @POST("posts/filter_post_attachments/")
    Observable<Response<PostsAttachmentsResponse>> getPostsAttachments(@Body RequestBody d);

    @GET("posts/inappropriate_reasons/")
    Observable<ApiPaginatedData<InappropriateModel>> getInappropriateReason();

    @POST("organizations/{pk}/posts/")
    Observable<Response<Post>> createPost(@Path("pk") int organizationId, @Body JsonObject d);

    /**
     * The organization goes in the query string; only the JSON body carries the post changes.
     */
    @PATCH("posts/{pk}/")
    Observable<Response<Post>> editPost(@Path("pk") int postId,
                                        @Query("organization") int organizationId,
                                        @Body JsonObject d);

    @POST("posts/{pk}/update_inappropriate_mark/")
    Observable<Object> updateInappropriateMark(@Path("pk") int postId,
                                               @Body JsonObject d);

}
