package com.telvaro.tribu.ui.fragment.home.chats.adapter.search

import com.xwray.groupie.Group
import com.xwray.groupie.GroupDataObserver
import com.xwray.groupie.Item

/**
 * Fixed list of items; getItem throws IndexOutOfBoundsException for a position outside 0 until
 * items.size.
 */
class SearchGroup(private val items: List<Item<*>>) : Group {

    override fun getItemCount(): Int = items.size

    override fun getItem(position: Int): Item<*> = items[position]

    override fun registerGroupDataObserver(groupDataObserver: GroupDataObserver) {
        // The item list never changes, so observers are not tracked.
    }

    override fun unregisterGroupDataObserver(groupDataObserver: GroupDataObserver) {
        // The item list never changes, so observers are not tracked.
    }
}
