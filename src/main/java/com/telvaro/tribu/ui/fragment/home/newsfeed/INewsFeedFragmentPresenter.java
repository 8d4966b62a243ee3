/*
 * News feed presenter contract: it supplies Post data to an endless adapter, builds the feed's
 * RecyclerView adapter, and handles post deletion and inappropriate-content marking.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed;

import androidx.recyclerview.widget.RecyclerView;

import com.telvaro.tribu.core.model.room.post.model.Post;
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.inapproritate.InappropriateModel;
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface INewsFeedFragmentPresenter extends IDataEndlessAdapterDataProvider<Post> {
    RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter();

    /**
     * Delivers the list of inappropriate reasons through a callback instead of a return value, so
     * the result can arrive after the call returns.
     */
    void getInappropriateReason(Function1<? super List<InappropriateModel>, Unit> block);

    void updateInappropriateMark(Post post, List<InappropriateModel> models);

    void deletePost(int postId);
}
