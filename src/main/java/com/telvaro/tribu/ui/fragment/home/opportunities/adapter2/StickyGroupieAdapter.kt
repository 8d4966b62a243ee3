/*
 * Groupie adapter that marks sticky-header positions for the StickyHeaders interface.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.adapter2

import com.jay.widget.StickyHeaders
import com.xwray.groupie.GroupieAdapter
import com.xwray.groupie.Item

class StickyGroupieAdapter : GroupieAdapter(), StickyHeaders {

    override fun isStickyHeader(position: Int): Boolean {
        val item: Item<*> = getItem(position)
        // Items that are not StickyItem are never sticky.
        return (item as? StickyItem)?.isSticky() ?: false
    }

}
