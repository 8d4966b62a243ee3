package com.telvaro.tribu.ui.view.adapter.interfaces;

import io.reactivex.Observable;

/**
 * Supplies a page that starts at startIndex and is sized by viewSize.
 */
public interface IDataEndlessAdapterDataProvider<D> {

    Observable<? extends IPaginatedData<? extends D>> getData(int startIndex, int viewSize);

}
