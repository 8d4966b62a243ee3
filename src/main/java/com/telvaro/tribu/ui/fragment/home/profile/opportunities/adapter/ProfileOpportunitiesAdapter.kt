/*
 * Adapter for an endlessly paged list of the profile's opportunities, built on DataEndlessAdapter.
 * It hands the base class the supplied data provider and events listener. It creates item rows
 * bound to getDataItem, plus a "more" row whose retry button calls forceLoad. One listener object
 * serves paging events, item clicks and share clicks.
 */
package com.telvaro.tribu.ui.fragment.home.profile.opportunities.adapter

import android.view.ViewGroup
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.ui.base.adapter.OnItemClickListener
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapter
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapterEventsListener
import com.telvaro.tribu.ui.view.adapter.MoreViewHolder
import com.telvaro.tribu.ui.view.adapter.base.AbsMoreViewHolder
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider

class ProfileOpportunitiesAdapter(private val dataProvider: IDataEndlessAdapterDataProvider<SimpleOpportunity>, private val eventsListener: ProfileOpportunitiesEventListener) :
    DataEndlessAdapter<ProfileOpportunityItemViewHolder, MoreViewHolder, SimpleOpportunity>(10, 10) {

    override fun getDataProvider() = dataProvider

    override fun getEventsListener() = eventsListener

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): ProfileOpportunityItemViewHolder {
        return ProfileOpportunityItemViewHolder.newInstance(parent, eventsListener)
    }

    override fun onCreateMoreViewHolder(parent: ViewGroup): MoreViewHolder {
        return MoreViewHolder.newInstance(parent, object : AbsMoreViewHolder.AbsMoreViewHolderEventListener {
            override fun onTryAgainClick() {
                // Retrying from the "more" row forces a load.
                forceLoad()
            }
        })
    }

    override fun onBindDataViewHolder(holder: ProfileOpportunityItemViewHolder, position: Int) {
        // The item may be null; the holder then leaves the row unchanged.
        holder.setData(getDataItem(position))
    }

    /**
     * Callers subclass this single type to handle paging events, row clicks and share clicks
     * together, since the adapter and every row share the same instance.
     */
    abstract class ProfileOpportunitiesEventListener : DataEndlessAdapterEventsListener(), OnItemClickListener<SimpleOpportunity>, OnShareOpportunityClickListener

    interface OnShareOpportunityClickListener {
        fun onShareClick(opportunity: SimpleOpportunity)
    }

    companion object
}
