/*
 * Defines the blocked users view contract. The presenter supplies the list adapter and toggles the
 * empty-list state, and back taps arrive as an observable.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.blocked;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;
import com.telvaro.tribu.ui.fragment.home.profile.settings.blocked.adapter.BlockedUsersAdapter;

import io.reactivex.Observable;

import kotlin.Unit;

public interface BlockedUsersView extends BaseFragmentView {

    void setupAdapter(BlockedUsersAdapter adapter);

    void setEmptyListState(boolean state);

    Observable<Unit> onBackClick();
}
