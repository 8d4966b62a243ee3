/*
 * Groupie adapter that reports its total row count after each addAll.
 */
package com.telvaro.tribu.ui.fragment.home.chats.adapter.search

import com.xwray.groupie.Group
import com.xwray.groupie.GroupieAdapter

class ChatSearchAdapter(
    private val onItemCountChange: (adapter: GroupieAdapter, itemCount: Int) -> Unit
) : GroupieAdapter() {

    override fun addAll(groups: MutableCollection<out Group>) {
        super.addAll(groups)
        // This runs after super.addAll, so itemCount already includes the new groups. Other
        // changes, such as clear, do not call it.
        onItemCountChange.invoke(this, itemCount)
    }
}
