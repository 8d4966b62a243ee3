/*
 * View contract for the opportunities list. It streams clicks for joining, filter, map and menu,
 * plus search text, as Observables. It also takes commands that toggle banners, empty states, the
 * progress bar, the filter indicator and the scroll listener.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities;

import android.view.View;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;
import com.xwray.groupie.GroupieAdapter;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

public interface OpportunitiesFragmentView extends BaseFragmentView {
    void setOrganizationsOpportunitiesAdapter(GroupieAdapter adapter);
    Observable<Unit> joinOrgClicks();

    Observable<Unit> openFilter();

    void showDefaultLogo();

    Observable<Unit> openMap();

    Observable<Unit> onMenuClick();

    void showOrgNameTitle(String orgName);

    void showMenu();

    void showTotalCount(Integer totalOpportunityCount);

    /**
     * Returns a Disposable rather than an Observable, so the caller holds it in order to dispose
     * of it.
     */
    Disposable onSearchClearClick();

    void enableScrollListener();
    void disableScrollListener();

    void showEmptyNotJoinedState(boolean show);

    void showSearchRow();

    void showJoinOrgBanner(boolean show);

    /**
     * This flag means hide, so true hides the progress bar, the reverse of the show flags declared
     * around it.
     */
    void hideProgressBar(boolean hide);

    void clearFilterKey();
    void showFilterIndicator(boolean show);
    void showMenuButton();
    void createPopupMenu(View view);

    void showEmptySearchState(boolean show);
    Observable<CharSequence> searchEvents();
    void showMapButton(boolean show);
}
