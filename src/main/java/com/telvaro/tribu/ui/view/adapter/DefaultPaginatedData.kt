/*
 * Fixed page value that hands AbsPaginatedData its total amount, offset and item list, all taken
 * from the constructor arguments.
 */
package com.telvaro.tribu.ui.view.adapter

import com.telvaro.tribu.ui.view.adapter.base.AbsPaginatedData

class DefaultPaginatedData<D>(
    private val totalAmount: Int,
    private val offset: Int,
    private val data: List<D>,
    private val unreadCounter: Int = 0
) : AbsPaginatedData<D>() {
    override fun getTotalAmount() = totalAmount
    override fun getOffset() = offset
    override fun getData() = data
}
