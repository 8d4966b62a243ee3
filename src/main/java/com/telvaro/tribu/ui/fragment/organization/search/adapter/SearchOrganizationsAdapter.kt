/*
 * Endless, paginated list of organization search results. The DataEndlessAdapter base class asks
 * the data provider for pages and reports load start, success and error to the events listener.
 * This class creates the result rows and the trailing "more" row, and binds organizations to rows.
 */
package com.telvaro.tribu.ui.fragment.organization.search.adapter

import android.view.ViewGroup

import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.ui.base.adapter.OnItemClickListener
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapter
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapterEventsListener
import com.telvaro.tribu.ui.view.adapter.MoreViewHolder
import com.telvaro.tribu.ui.view.adapter.base.AbsMoreViewHolder
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider

class SearchOrganizationsAdapter internal constructor(private val eventsListener: SearchOrganizationsEventListener,
                                                      private val dataProvider: IDataEndlessAdapterDataProvider<Organization>)
    : DataEndlessAdapter<SearchOrganizationItemViewHolder, MoreViewHolder, Organization>(10, 10) {

    companion object {}

    override fun getEventsListener(): SearchOrganizationsEventListener = eventsListener

    override fun getDataProvider(): IDataEndlessAdapterDataProvider<Organization> = dataProvider

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): SearchOrganizationItemViewHolder {
        // The events listener also serves as the row click listener, because
        // SearchOrganizationsEventListener implements OnItemClickListener.
        return SearchOrganizationItemViewHolder.newInstance(parent, getEventsListener())
    }

    override fun onCreateMoreViewHolder(parent: ViewGroup): MoreViewHolder {
        return MoreViewHolder.newInstance(parent, object : AbsMoreViewHolder.AbsMoreViewHolderEventListener {
            override fun onTryAgainClick() {
                // Tapping "try again" on the trailing row calls forceLoad to request data again.
                forceLoad()
            }
        })
    }

    override fun onBindDataViewHolder(holder: SearchOrganizationItemViewHolder, position: Int) {
        holder.setOrganization(getDataItem(position))
    }

    /**
     * The presenter calls this when the trimmed query becomes empty. It passes null items to
     * setItems.
     */
    fun clear() {
        setItems(null, true)
    }

    /**
     * A single object handles both the paging load events and item clicks, which is why the
     * presenter supplies just one listener.
     */
    abstract class SearchOrganizationsEventListener : DataEndlessAdapterEventsListener(), OnItemClickListener<Organization>
}
