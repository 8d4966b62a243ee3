/*
 * Router contract for fragment screens, with a back-press default that does nothing.
 */
package com.telvaro.tribu.ui.base.presenter.fragment

interface BaseFragmentRouter {

    fun onBackPressed() {}
}
