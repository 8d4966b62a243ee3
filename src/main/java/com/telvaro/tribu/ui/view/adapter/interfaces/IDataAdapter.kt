package com.telvaro.tribu.ui.view.adapter.interfaces

/**
 * An adapter that loads its items of type D page by page.
 */
interface IDataAdapter<D> {

    /**
     * Starts a load: the next page, or the first page again when isRefresh is true.
     */
    fun forceLoad(isRefresh: Boolean = false)
}
