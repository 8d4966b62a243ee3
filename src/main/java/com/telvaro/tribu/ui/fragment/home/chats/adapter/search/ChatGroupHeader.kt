/*
 * Header row of a search section that shows a fixed title. totalItemCount is stored for callers
 * and is not used in binding.
 */
package com.telvaro.tribu.ui.fragment.home.chats.adapter.search

import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

class ChatGroupHeader(
    private val title: String,
    val totalItemCount: Int
) : Item<GroupieViewHolder>() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<ExtendedTextView>(id.chat_group_header_title).text = title
    }

    override fun getLayout(): Int = R.layout.chat_group_search_header
}
