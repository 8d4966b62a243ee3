/*
 * Feeds paginated post comments into a RecyclerView on top of DataEndlessAdapter, which is given
 * the data provider and events listener through the overrides. Data rows are PostCommentViewHolder
 * instances, and the extra "more" row offers a retry that forces another load. reset clears the
 * list and reloads it; the view holder calls it after a user is blocked.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.comments.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.telvaro.tribu.core.api.post.model.PostComment
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapter
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapterEventsListener
import com.telvaro.tribu.ui.view.adapter.MoreViewHolder
import com.telvaro.tribu.ui.view.adapter.base.AbsMoreViewHolder
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider

class PostCommentsAdapter(
    private val dataProvider: IDataEndlessAdapterDataProvider<PostComment>,
    private val eventsListener: PostCommentsEventsListener
) : DataEndlessAdapter<RecyclerView.ViewHolder, MoreViewHolder, PostComment>(20, 20) {

    /**
     * Adds a delete callback to the base endless-adapter events.
     */
    abstract class PostCommentsEventsListener : DataEndlessAdapterEventsListener() {
        abstract fun onDeleteCommentClick(comment: PostComment);
    }

    override fun getDataProvider(): IDataEndlessAdapterDataProvider<PostComment> {
        return dataProvider
    }

    override fun getEventsListener(): PostCommentsEventsListener {
        return eventsListener
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PostCommentViewHolder.newInstance(parent)
    }

    override fun onCreateMoreViewHolder(parent: ViewGroup): MoreViewHolder {
        // Tapping retry on the loading row forces the next page to load again.
        return MoreViewHolder.newInstance(parent, object : AbsMoreViewHolder.AbsMoreViewHolderEventListener {
            override fun onTryAgainClick() {
                forceLoad()
            }
        })
    }

    override fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Data holders are typed as RecyclerView.ViewHolder, so the type is checked first; a null
        // item from getDataItem is ignored by setData.
        if (holder is PostCommentViewHolder) {
            holder.setData(getDataItem(position), eventsListener)
        }
    }

    /**
     * Drops all items and then forces a fresh load, so the list is rebuilt from the provider.
     */
    fun reset() {
        setItems(null)
        forceLoad(true)
    }
}
