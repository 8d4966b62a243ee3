/*
 * Shows the screen asking the user to enable location, as a fragment whose presenter is injected
 * and subscribes to its click streams. The enable button and underlined skip text are exposed as
 * Observables. The router built here lets the presenter leave onboarding by popping the onboarding
 * graph and posting a deep-link login event on RxBus.
 */
package com.telvaro.tribu.ui.fragment.login.location

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import com.hwangjr.rxbus.RxBus
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.core.model.event.DeepLinkLoginEvent
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.WindowBehavior
import io.reactivex.Observable
import org.koin.android.ext.android.inject

class LocationEnableFragment : BaseFragment(), LocationEnableFragmentView {

    /**
     * Resolved lazily through Koin on first access; the module defines it as a factory, so each
     * fragment instance gets its own presenter.
     */
    val mPresenter: ILocationEnableFragmentPresenter by inject()

    /**
     * Unchecked because of type erasure; it lets the base fragment drive the presenter through its
     * generic base type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    override fun onSetupWindowBehavior(): WindowBehavior {
        return WindowBehavior.Builder()
            .windowNavigationBehavior(
                WindowNavigationBehaviour.colored(
                    android.R.color.white,
                    null
                )
            )
            .windowBackground(android.R.color.white).build()
    }

    override fun layoutId(): Int = R.layout.location_enable_fragment_layout

    override fun createRouter(): Any = object : LocationEnableFragmentRouter {
        override fun openHomeScreen() {
            // Passing true removes the onboarding graph itself along with every destination above
            // it.
            findNavController().popBackStack(R.id.onboarding_graph, true)
            RxBus.get().post(DeepLinkLoginEvent())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds the underline flag with a bitwise OR so the text keeps its existing paint flags.
        view.findViewById<ExtendedTextView>(R.id.enable_location_skip_button)
            .let { it.setPaintFlags(it.paintFlags or Paint.UNDERLINE_TEXT_FLAG) }
    }

    override fun onEnableClick(): Observable<Unit> {
        // view!! throws before onCreateView or after onDestroyView, so the presenter may call this
        // only while the view exists; every call builds a new click Observable.
        return view!!.findViewById<ExtendedButton>(R.id.enable_location_enable_button).clicks()
    }

    override fun onSkipClick(): Observable<Unit> {
        return view!!.findViewById<ExtendedTextView>(R.id.enable_location_skip_button).clicks()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
