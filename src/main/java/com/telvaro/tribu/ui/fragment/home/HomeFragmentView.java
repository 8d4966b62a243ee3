/*
 * View contract for the home screen: a message dialog, four section switches, navigation clicks
 * streamed as Integers, and a new-message count.
 */
package com.telvaro.tribu.ui.fragment.home;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

public interface HomeFragmentView extends BaseFragmentView {

    void showUserInfoDialog(String message);
    void showNewsFeed();
    void showOpportunities();
    void showProfile();
    void showChats();


    Observable<Integer> onBottomNavigationItemClick();

    void setNewMessagesCount(int count);
}
