/*
 * Screen shown while a request to join an organization is pending. Koin injects the presenter,
 * which listens to the close-button clicks this fragment exposes. It answers through the router
 * this fragment creates, which pops the navigation stack back to the home screen.
 */
package com.telvaro.tribu.ui.fragment.organization.pending

import androidx.navigation.fragment.findNavController
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.view.WindowBehavior
import io.reactivex.Observable
import kotlinx.android.synthetic.main.join_organization_pending_fragment_layout.*
import org.koin.android.ext.android.inject

class JoinOrganizationPendingFragment : BaseFragment(), JoinOrganizationPendingFragmentView {

    val mPresenter: IJoinOrganizationPendingFragmentPresenter by inject()
    /**
     * This is an unchecked cast from the injected interface to the generic base presenter type.
     */
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    override fun onSetupWindowBehavior(): WindowBehavior {
        return WindowBehavior.Builder()
            .windowNavigationBehavior(WindowNavigationBehaviour.colored(android.R.color.white, null))
            .windowBackground(android.R.color.white)
            .build()
    }

    override fun createRouter(): Any = object : JoinOrganizationPendingFragmentRouter {
        override fun showNewsFeed() {
            // With inclusive set to false, homeFragment stays on the stack and every destination
            // above it is removed.
            findNavController().popBackStack(R.id.homeFragment, false)
        }
    }

    /**
     * This reads the button from the inflated layout, so it is only valid once the view exists. It
     * emits Unit for each click.
     */
    override fun onCloseClick(): Observable<Unit> = organization_pending_status_close_btn.clicks()

    override fun layoutId(): Int = R.layout.join_organization_pending_fragment_layout

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
