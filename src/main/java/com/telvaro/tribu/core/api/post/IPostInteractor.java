/*
 * Declares post operations as RxJava Observables: paging the feed and comments, creating, editing
 * and deleting posts, uploading and removing attachments, toggling favorites and flagging posts as
 * inappropriate. Paged reads return an IPaginatedData subtype through a wildcard, so an
 * implementation chooses the concrete page class. Most writes return a retrofit2.Response.
 */
package com.telvaro.tribu.core.api.post;

import com.telvaro.tribu.core.api.base.BaseApiInteractor;
import com.telvaro.tribu.core.api.post.model.IPost;
import com.telvaro.tribu.core.api.post.model.PostComment;
import com.telvaro.tribu.core.model.room.post.model.Post;
import com.telvaro.tribu.core.model.room.post.model.PostAttachment;
import com.telvaro.tribu.core.model.room.post.model.PostsAttachmentsResponse;
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.inapproritate.InappropriateModel;
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

import retrofit2.Response;

public interface IPostInteractor extends BaseApiInteractor {

    /**
     * Takes offset before limit, while PostService.getPosts takes limit first. Both are named
     * query values, so only the mapping between the two must match.
     */
    Observable<? extends IPaginatedData<Post>> getPosts(int offset, int limit);

    Observable<Response<PostAttachment>> postAttachment(int postId, File file);

    /**
     * The postId overload attaches a file to an existing post. This one uploads media described by
     * a title and a numeric type without a post id.
     */
    Observable<Response<PostAttachment>> postAttachment(String title, int type, File file);

    Observable<Response<Object>> deletePost(int postId);

    /**
     * Takes the whole IPost rather than an id, so the post's id, liked flag and like count are all
     * readable and writable here.
     */
    Observable<Response<Object>> changePostFavState(IPost item);

    Observable<Response<Object>> deletePostComment(int postId, int commentId);

    Observable<Response<PostComment>> addPostComment(int postId, String message);

    Observable<? extends IPaginatedData<PostComment>> getPostComments(int postId, int offset, int limit);

    Observable<Response<Object>> deletePostAttachment(int postId, int attachmentId);

    Observable<Response<PostsAttachmentsResponse>> getPostsAttachments(List<Integer> postIds);

    Observable<? extends IPaginatedData<InappropriateModel>> getInappropriateReason();

    Observable<Response<Post>> createPost(int organizationId, String text, List<Integer> attachmentsIds);

    Observable<Object> updateInappropriateMark(Post post, List<InappropriateModel> inappropriateModelList);

    Observable<Response<Post>> editPost(int entityId, int postId, String caption);

}
