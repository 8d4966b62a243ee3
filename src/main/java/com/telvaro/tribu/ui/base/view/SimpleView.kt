/*
 * Forwards each BaseView call unchanged to the given BaseActivity, so code that is neither
 * activity nor fragment can act as a view.
 */
package com.telvaro.tribu.ui.base.view

open class SimpleView(private val baseActivity: BaseActivity) : BaseView {

    override fun showLoading() {
        baseActivity.showLoading()
    }

    override fun hideLoading() {
        baseActivity.hideLoading()
    }

    override fun showError(error: String) {
        baseActivity.showError(error)
    }

    override fun hideKeyboard() {
        baseActivity.hideKeyboard()
    }

}
