/*
 * Fragment shown after leaving an organization. It inflates its layout with a white window,
 * exposes the close button's clicks to the injected presenter, and supplies a router that the
 * presenter calls to navigate away.
 */
package com.telvaro.tribu.ui.fragment.organization.leave

import androidx.navigation.fragment.findNavController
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

class LeaveOrganizationFragment : BaseFragment(), LeaveOrganizationFragmentView {

    val mPresenter: ILeaveOrganizationFragmentPresenter by inject()

    /**
     * Unchecked cast that lets the base fragment drive the presenter through its generic type.
     */
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    override fun createRouter(): LeaveOrganizationFragmentRouter = object : LeaveOrganizationFragmentRouter {
        override fun showNewsFeed() {
            // The inclusive pop removes organizationInfoFragment and every destination above it
            // from the back stack.
            findNavController().popBackStack(R.id.organizationInfoFragment, true)
        }
    }

    override fun layoutId(): Int {
        return R.layout.leave_organization_fragment_layout
    }

    override fun onSetupWindowBehavior(): WindowBehavior {
        return WindowBehavior.Builder()
            .windowNavigationBehavior(WindowNavigationBehaviour.colored(android.R.color.white, null))
            .windowBackground(android.R.color.white)
            .build()
    }

    /**
     * requireView throws before the view exists or after it is destroyed, so call this only while
     * the view is attached.
     */
    override fun onCloseClick(): Observable<Unit> = requireView().findViewById<ExtendedButton>(com.telvaro.tribu.R.id.leave_organization_status_close_btn).clicks()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
