/*
 * Shows the confirmation screen after an opportunity is created, with a transparent navigation bar
 * over the splash background. The presenter is taken from Koin and reads onCloseClick from this
 * fragment. The fragment only exposes the close button's clicks and leaves the reaction to the
 * presenter.
 */
package com.telvaro.tribu.ui.fragment.opportunity.success

import androidx.annotation.LayoutRes
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.WindowBehavior

import io.reactivex.Observable

import org.koin.android.ext.android.inject

class CreateOpportunitySuccessFragment : BaseFragment(), CreateOpportunitySuccessFragmentView {

    /**
     * Resolved lazily from Koin on first access.
     */
    val mPresenter: ICreateOpportunitySuccessFragmentPresenter by inject()

    override fun onSetupWindowBehavior(): WindowBehavior? = WindowBehavior.Builder()
        .windowNavigationBehavior(WindowNavigationBehaviour.transparent())
        .windowBackground(R.drawable.splash_bg)
        .build()

    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any>? {
        return mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>
    }

    /**
     * Uses requireView, so it throws if called before the view exists or after it is destroyed.
     * Each call builds a new click stream.
     */
    override fun onCloseClick(): Observable<Unit> {
        return requireView().findViewById<ExtendedButton>(com.telvaro.tribu.R.id.create_opportunity_successful_close_btn)
            .clicks()
    }

    @LayoutRes
    override fun layoutId(): Int = R.layout.fragment_create_opportunity_succsesfull

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
