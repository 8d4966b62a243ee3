/*
 * Home presenter contract that exposes a ViewPager2 through a getter and setter, a boolean
 * current-organization state, and the base fragment routing.
 */
package com.telvaro.tribu.ui.fragment.home;

import androidx.viewpager2.widget.ViewPager2;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter;

public interface IHomeFragmentPresenter extends BaseFragmentRouter {
    ViewPager2 getPager();
    void setPager(ViewPager2 pager);
    boolean getCurrentOrgState();
}
