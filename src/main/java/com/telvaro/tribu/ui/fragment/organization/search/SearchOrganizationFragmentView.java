/*
 * View contract for an organization search screen. The presenter hands in the list adapter through
 * setupAdapter, listens to the help, back and text-change streams, reads the current query on
 * demand, and can ask for a reload.
 */
package com.telvaro.tribu.ui.fragment.organization.search;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;
import com.telvaro.tribu.ui.fragment.organization.search.adapter.SearchOrganizationsAdapter;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

public interface SearchOrganizationFragmentView extends BaseFragmentView {
    Observable<Unit> helpClick();
    Observable<Unit> backClick();
    void setupAdapter(SearchOrganizationsAdapter adapter);
    String getSearchQuery();
    /**
     * Emits the text on each change, while getSearchQuery reads the current value.
     */
    Observable<String> searchChanged();
    /**
     * Returns a Disposable rather than a stream, so the caller keeps the subscription and is
     * responsible for disposing it.
     */
    Disposable searchFocusChanged();
    void reload();
    /**
     * Like searchFocusChanged, the caller receives the subscription and must dispose it.
     */
    Disposable onSearchClearClick();
}
