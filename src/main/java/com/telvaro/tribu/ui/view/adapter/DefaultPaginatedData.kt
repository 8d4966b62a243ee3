package com.telvaro.tribu.ui.view.adapter

import com.telvaro.tribu.ui.view.adapter.base.AbsPaginatedData

/**
 * Values are fixed at construction; onData builds one holding every item loaded so far.
 */
class DefaultPaginatedData<D>(
    override val totalAmount: Int,
    override val offset: Int,
    override val data: List<D>,
    private val unreadCounter: Int = 0
) : AbsPaginatedData<D>()
