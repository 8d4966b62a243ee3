/*
 * Success screen view contract that adds nothing beyond the base fragment view.
 */
package com.telvaro.tribu.ui.fragment.needs.success;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

public interface SuggestNeedSuccessFragmentView extends BaseFragmentView {
}
