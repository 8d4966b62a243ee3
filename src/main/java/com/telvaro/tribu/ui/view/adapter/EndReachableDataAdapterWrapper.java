/*
 * Wraps a RecyclerView adapter through DataAdapterWrapper and forwards list-end notifications to
 * the wrapped adapter.
 */
package com.telvaro.tribu.ui.view.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.telvaro.tribu.ui.view.adapter.interfaces.EndReachableList;

public final class EndReachableDataAdapterWrapper
        extends DataAdapterWrapper
        implements EndReachableList {

    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    public EndReachableDataAdapterWrapper(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        super(adapter);
        // The adapter is kept here as well as passed to super so that onReachListEnd can reach it.
        mAdapter = adapter;
    }

    /**
     * The wrapped adapter is cast on every call, so it must implement EndReachableList or a
     * ClassCastException is thrown.
     */
    @Override
    public void onReachListEnd() {
        ((EndReachableList) mAdapter).onReachListEnd();
    }

}
