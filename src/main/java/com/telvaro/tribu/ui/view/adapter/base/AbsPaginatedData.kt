package com.telvaro.tribu.ui.view.adapter.base

import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData

/**
 * Derives the paging state from offset, totalAmount and data: with offset 20, 10 items and a total
 * of 45, the next page starts at 30 and there is more after it.
 */
abstract class AbsPaginatedData<D> : IPaginatedData<D> {

    override fun size(): Int = data?.size ?: 0

    override fun nextOffset(): Int = offset + size()

    override fun hasAfter(): Boolean = nextOffset() < totalAmount
}
