package com.telvaro.tribu.ui.view.adapter.interfaces;

import io.reactivex.Observable;

/**
 * Supplies a page of at most limit items that starts at offset.
 */
public interface IDataEndlessAdapterDataProvider<D> {

    Observable<? extends IPaginatedData<? extends D>> getData(int limit, int offset);

}
