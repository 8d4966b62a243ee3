/*
 * Defines the address search view contract. Query text arrives as an observable of strings and
 * back taps as Unit. The presenter supplies the places autocomplete adapter, refreshes the empty
 * state and opens the edit view for a chosen address id.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.adress.search;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;
import com.telvaro.tribu.ui.fragment.home.profile.settings.adress.search.adapter.PlacesAutoCompleteAdapter;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

public interface SearchAddressFragmentView extends BaseFragmentView {
    Observable<String> searchChanged();

    Observable<Unit> backClick();

    Disposable onSearchClearClick();

    Disposable searchFocusChanged();

    void setupAdapter(PlacesAutoCompleteAdapter adapter);

    void showEditView(String addressId);

    void refreshEmptyState();
}
