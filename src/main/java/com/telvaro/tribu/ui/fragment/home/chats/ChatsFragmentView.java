/*
 * View contract for the chat list. It streams search text and clicks on search, the bottom-sheet
 * background, the filter button and five filter options as RxJava Observables. In the other
 * direction it takes commands to show counts, empty states, the filter sheet, search visibility
 * and the list adapter.
 */
package com.telvaro.tribu.ui.fragment.home.chats;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;
import com.xwray.groupie.GroupieAdapter;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

public interface ChatsFragmentView extends BaseFragmentView {
    Observable<CharSequence> searchEvents();
    /**
     * Returns a Disposable rather than an Observable, so the caller keeps it in order to dispose
     * of it, not to subscribe to it.
     */
    Disposable onSearchClearClick();

    Observable<Unit> onBottomSheetBgClick();
    Observable<Unit> onSearchClick();

    Observable<Unit> onFilterClick();

    Observable<Unit> onFilterAllClick();

    Observable<Unit> onFilterOrgClick();

    Observable<Unit> onFilterGroupClick();

    Observable<Unit> onFilterVoClick();

    Observable<Unit> onFilterAdminClick();

    void showTotalCount(Integer totalCount);

    void showEmptyView(int emptySearch);

    void hideBottomSheetFilter();
    void openBottomSheetFilter();
    void hideSearch();
    void toggleSearch(boolean value);

    void showFilterButton(boolean visible);
    void showFilterTint(boolean visible);
    void setSearchText(String searchText);

    void setSearchAdapter(GroupieAdapter adapter);

    void forceReload(boolean b);

    void createAdapter();
}
