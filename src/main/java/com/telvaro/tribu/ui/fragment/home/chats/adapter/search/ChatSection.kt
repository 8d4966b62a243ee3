/*
 * Search result section tagged with a filter type that keeps a typed reference to its header.
 */
package com.telvaro.tribu.ui.fragment.home.chats.adapter.search

import com.telvaro.tribu.ui.fragment.home.chats.adapter.ChatFilterType
import com.xwray.groupie.Group
import com.xwray.groupie.Section

class ChatSection(chatType: ChatFilterType) : Section() {
    private var header: ChatGroupHeader? = null
    val sectionType = chatType

    fun getHeader(): ChatGroupHeader? = header

    override fun setHeader(header: Group) {
        super.setHeader(header)
        // Only a ChatGroupHeader may be set. Any other Group reaches super first, and then the
        // cast throws.
        this.header = header as ChatGroupHeader
    }
}
