/*
 * View contract for fragments that adds data-loading indicator calls, which do nothing by default.
 */
package com.telvaro.tribu.ui.base.presenter.fragment

import com.telvaro.tribu.ui.base.view.BaseView

interface BaseFragmentView : BaseView {

    fun showDataLoading() {}
    fun hideDataLoading() {}
}
