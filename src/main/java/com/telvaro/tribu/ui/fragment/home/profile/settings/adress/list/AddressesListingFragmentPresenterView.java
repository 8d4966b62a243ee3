/*
 * Defines the address list view contract. Back and join taps arrive as observables. The presenter
 * can set up the adapter, remove an address, open a comment dialog for one and toggle the
 * empty-list state.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.adress.list;

import com.telvaro.tribu.core.model.UserAddress;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface AddressesListingFragmentPresenterView extends BaseFragmentView {
    Observable<Unit> onBackClick();

    Observable<Unit> onJoinClick();

    void setupAdapter();

    void removeItem(UserAddress userAddress);

    void showAddressCommentDialog(UserAddress userAddress);

    void setEmptyListState(boolean state);
}
