/*
 * Drives the paged list where the user picks an opportunity for a new event. Rows come from the
 * injected data provider through getDataItem. One listener object serves both as the adapter's
 * events listener and as the click handler for every row. A separate "more" holder sits at the end
 * of the list, and its retry button calls forceLoad so that loading starts again.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.select_vo.adapter

import android.view.ViewGroup

import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.ui.base.adapter.OnItemClickListener
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapter
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapterEventsListener
import com.telvaro.tribu.ui.view.adapter.MoreViewHolder
import com.telvaro.tribu.ui.view.adapter.base.AbsMoreViewHolder
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider

class AddEventVoAdapter(
    private val eventsListenerField: AddEventVoEventListener,
    private val dataProviderField: IDataEndlessAdapterDataProvider<SimpleOpportunity>
) :
    DataEndlessAdapter<
            AddEventVoItemViewHolder,
            MoreViewHolder,
            SimpleOpportunity
            >(10, 10) {
    override fun getEventsListener() = eventsListenerField
    override fun getDataProvider() = dataProviderField

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): AddEventVoItemViewHolder {
        // Every row gets the same listener instance, which also works as the row click handler
        // because AddEventVoEventListener implements OnItemClickListener<SimpleOpportunity>.
        return AddEventVoItemViewHolder.newInstance(parent, getEventsListener())
    }

    override fun onCreateMoreViewHolder(parent: ViewGroup): MoreViewHolder {
        return MoreViewHolder.newInstance(parent,
            object : AbsMoreViewHolder.AbsMoreViewHolderEventListener {
                override fun onTryAgainClick() {
                    // forceLoad belongs to the base adapter and reloads the data after the more
                    // holder's retry button is pressed.
                    forceLoad()
                }
            }
        )
    }

    override fun onBindDataViewHolder(holder: AddEventVoItemViewHolder, position: Int) {
        // setOpportunity accepts null; with a null item it changes nothing on the holder.
        holder.setOpportunity(getDataItem(position))
    }


    // Joins the adapter's paging events with row clicks so that a caller supplies one object for
    // both roles.
    abstract class AddEventVoEventListener :
        DataEndlessAdapterEventsListener(), OnItemClickListener<SimpleOpportunity>

    companion object

}
