/*
 * Navigation callback the presenter calls after a need is submitted successfully.
 */
package com.telvaro.tribu.ui.fragment.needs

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter

interface SuggestNeedFragmentRouter : BaseFragmentRouter {
    fun showSuggestNeedSuccess()

}
