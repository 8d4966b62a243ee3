/*
 * Shows a paged list of user addresses, where each row has the address text and an actions button
 * that opens a popup menu with edit and delete. The DataEndlessAdapter base gets its data and
 * listener through the two overrides, handles paging and adds a trailing "more" row whose retry
 * button calls forceLoad. A menu choice is passed to the listener's editClick or deleteClick along
 * with the row's current item. deleteAddress removes one address by id from the loaded page,
 * rebuilds the paged data and animates the row's removal.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.adress.list.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R
import com.telvaro.tribu.core.model.UserAddress
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapter
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapterEventsListener
import com.telvaro.tribu.ui.view.adapter.DefaultPaginatedData
import com.telvaro.tribu.ui.view.adapter.MoreViewHolder
import com.telvaro.tribu.ui.view.adapter.base.AbsMoreViewHolder
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider

class AddressesListingEndlessAdapter
(
    private val dataProvider: IDataEndlessAdapterDataProvider<UserAddress>,
    private val eventsListener: AddressesListingListener
) : DataEndlessAdapter<AddressesListingEndlessAdapter.OrganizationsReportsViewHolder, MoreViewHolder, UserAddress>(10, 10) {

    override fun getDataProvider(): IDataEndlessAdapterDataProvider<UserAddress> {
        return dataProvider
    }

    override fun getEventsListener(): AddressesListingListener {
        return eventsListener
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): OrganizationsReportsViewHolder {
        return OrganizationsReportsViewHolder.newInstance(
            parent
        )
    }

    override fun onCreateMoreViewHolder(parent: ViewGroup): MoreViewHolder {
        return MoreViewHolder.newInstance(parent, object: AbsMoreViewHolder.AbsMoreViewHolderEventListener {
            override fun onTryAgainClick() {
                // Retrying after a failed page load goes back through the base's loading path.
                forceLoad()
            }
        })
    }

    @SuppressLint("RestrictedApi")
    override fun onBindDataViewHolder(holder: OrganizationsReportsViewHolder, position: Int) {
        val view: TextView = holder.itemView.findViewById<ExtendedTextView>(R.id.address_title)
        // If getDataItem gives null, the address text is set to null, so the title is left blank.
        view.text = getDataItem(position)?.address

        val itemView = holder.itemView
        //region post actions
        val menuBuilder = MenuBuilder(itemView.context)
        MenuInflater(itemView.context).inflate(R.menu.news_feed_post_actions_menu, menuBuilder)
        // The news feed post actions menu is reused here: edit and delete are shown and report is
        // hidden.
        menuBuilder.findItem(R.id.news_feed_post_action_edit).isVisible = true
        menuBuilder.findItem(R.id.news_feed_post_action_report).isVisible = false
        menuBuilder.findItem(R.id.news_feed_post_action_delete).isVisible = true

        itemView.findViewById<AppCompatImageView>(R.id.address_actions).setOnClickListener {
            val wrapper: Context = ContextThemeWrapper(itemView.context, R.style.PopupMenuStyle)

            // The callback is set again on each click on the same builder. The newest callback
            // replaces the older one, so callbacks do not pile up.
            menuBuilder.setCallback(object : MenuBuilder.Callback {
                override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                    return when (item.itemId) {
                        R.id.news_feed_post_action_delete -> {
                            // The position is read when the item is selected, not when the row is
                            // bound. Rows can shift after deleteAddress, and a bind-time position
                            // would then point to the wrong address.
                            eventsListener.deleteClick(getDataItem(holder.absoluteAdapterPosition))
                            true
                        }
                        R.id.news_feed_post_action_edit -> {
                            eventsListener.editClick(getDataItem(holder.absoluteAdapterPosition))
                            true
                        }
                        else -> false
                    }
                }

                override fun onMenuModeChange(menu: MenuBuilder) {
                    return
                }
            })

            val menuHelper = MenuPopupHelper(
                wrapper,
                menuBuilder,
                itemView.findViewById<AppCompatImageView>(R.id.address_actions)
            )
            menuHelper.gravity = Gravity.END
            menuHelper.setForceShowIcon(true)
            // The popup's list view is created only when the popup is shown, so the styling below
            // has to come after show().
            menuHelper.show()

            // Customize the popup appearance
            val popupListView = menuHelper.listView
            popupListView.background = ContextCompat.getDrawable(
                popupListView.context,
                R.drawable.white_round_4dp_bg
            )
            popupListView.setDivider(null)
            // Clipping to the outline makes the list's content follow the rounded corners of the
            // background.
            popupListView.clipToOutline = true
        }
        //endregion
    }

    class OrganizationsReportsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        companion object {
            fun newInstance(parent: ViewGroup): OrganizationsReportsViewHolder {
                val layoutInflater: LayoutInflater = LayoutInflater.from(parent.context)
                val view: View = layoutInflater.inflate(R.layout.listing_address_list_item, parent, false)

                return OrganizationsReportsViewHolder(view)
            }
        }
    }

    abstract class AddressesListingListener() : DataEndlessAdapterEventsListener() {
        abstract fun editClick(organizationReport: UserAddress?)
        abstract fun deleteClick(organizationReport: UserAddress?)
    }

    // Returns the new item count, or -1 when no data is loaded or no address has the id. For
    // example, with ids [4, 7, 9] and id 7, index 1 is removed, the list becomes [4, 9] and 2 is
    // returned.
    fun deleteAddress(id: Int): Int {
        val items = this.items
        if(items != null) {
            val list = ArrayList<UserAddress>()
            // The items are copied into a new list, and the removal is made on that copy.
            items.data?.let { list.addAll(it) }

            val index = list.indexOfFirst { it.id == id }
            if(index >= 0) {
                list.removeAt(index)
                // The total is reset to the remaining count while the offset is kept.
                setItems(DefaultPaginatedData(list.size, items.offset, list), false)
                // The data is replaced before the removal notice, so the adapter's count already
                // matches when RecyclerView animates the change.
                notifyItemRemoved(index)

                return list.size
            }
        }

        return -1
    }
}
