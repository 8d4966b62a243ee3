/*
 * Shows an error status after a failed private-opportunity join, with a title and subtitle the
 * presenter supplies through setErrorText. The close button's taps are exposed to the presenter as
 * an Observable. The router the fragment builds returns to the home fragment. The presenter is
 * injected through Koin.
 */
package com.telvaro.tribu.ui.fragment.opportunity.status

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.PrivateOpportunityJoinErrorStatus
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.WindowBehavior
import io.reactivex.Observable
import kotlin.Unit
import org.koin.android.ext.android.inject

class JoinOpportunityErrorStatusFragment : BaseFragment(), JoinOpportunityErrorStatusFragmentView{

    companion object {

        /**
         * The status is stored as a Serializable under "ERROR_TYPE", so whatever reads the
         * arguments must use the same key.
         */
        fun createExtras(errorStatus: PrivateOpportunityJoinErrorStatus): Bundle {
            val bundle = Bundle()
            bundle.putSerializable("ERROR_TYPE", errorStatus)
            return bundle
        }
    }

    /**
     * This is a lazy Koin delegate, so the presenter is resolved on first access.
     */
    val mPresenter: IJoinOpportunityErrorStatusFragmentPresenter by inject()

    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> {
        // Generics are erased, so at runtime this cast only checks that the object is a
        // BaseFragmentPresenter.
        return mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>
    }

    override fun onSetupWindowBehavior(): WindowBehavior {
        return WindowBehavior.Builder()
                .windowNavigationBehavior(WindowNavigationBehaviour.colored(android.R.color.white,null))
                .windowBackground(android.R.color.white).build()
    }

    override fun layoutId(): Int {
        return R.layout.join_opportunity_error_status_fragment_layout
    }

    override fun createRouter(): Any {
        return object : JoinOpportunityErrorStatusFragmentRouter{
            override fun showNewsFeed() {
                // With inclusive false, the pop leaves homeFragment on top. If homeFragment is not
                // on the back stack, the call returns false and nothing is popped.
                findNavController().popBackStack(com.telvaro.general.R.id.homeFragment, false)
            }
        }
    }

    override fun onCloseClick(): Observable<Unit> {
        // requireView throws outside the view's lifetime. The RxBinding clicks stream sets the
        // button's click listener, so a later subscription replaces an earlier one.
        return requireView().findViewById<ExtendedButton>(com.telvaro.tribu.R.id.join_opportunity_error_status_close_btn).clicks()
    }

    override fun setErrorText(title: String, subtitle: String) {
        requireView().findViewById<ExtendedTextView>(com.telvaro.tribu.R.id.join_opportunity_error_status_title).text = title
        requireView().findViewById<ExtendedTextView>(com.telvaro.tribu.R.id.join_opportunity_error_status_subtitle).text = subtitle
    }
}
