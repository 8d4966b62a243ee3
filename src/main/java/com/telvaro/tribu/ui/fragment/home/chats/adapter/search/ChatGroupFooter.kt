/*
 * Footer row of a search section whose title view calls onLoadMoreClick when tapped.
 */
package com.telvaro.tribu.ui.fragment.home.chats.adapter.search

import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

class ChatGroupFooter(
    private val onLoadMoreClick: (chatFilterType: Int) -> Unit
) : Item<GroupieViewHolder>() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<ExtendedTextView>(id.chat_group_footer_title)
            .setOnClickListener {
                // The value passed is the position this item was bound at. Each rebind replaces
                // the click listener, so a moved footer reports its newest bound position.
                onLoadMoreClick(position)
            }
    }

    override fun getLayout(): Int = R.layout.chat_group_search_footer
}
