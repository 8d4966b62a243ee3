/*
 * Shows a paged list of opportunities for one organization and lets the user pick one to continue
 * to the schedule step. The fragment exposes its button clicks as Observables and offers simple
 * view setters. It navigates through the router it creates. A presenter resolved from Koin
 * subscribes to those clicks, builds the adapter and calls back into the view. The organization
 * reaches the presenter through the bundle built by createExtras, under the "ORGANIZATION" key.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.select_vo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.add.schedule.AddEventScheduleFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.add.select_vo.adapter.AddEventVoAdapter
import com.telvaro.tribu.ui.view.LayoutManagerWrappers
import com.telvaro.tribu.ui.view.adapter.interfaces.OnListEndReachedListener
import com.telvaro.tribu.ui.view.applyCustomParams
import io.reactivex.Observable
import kotlinx.android.synthetic.main.add_event_select_vo_fragment_layout.*
import kotlinx.android.synthetic.main.not_listed_dialog_layout.view.*
import org.koin.android.ext.android.inject

class AddEventVoFragment : BaseFragment(), AddEventVoFragmentView {
    companion object {
        /**
         * The key must stay equal to the one the presenter reads in onViewCreated, or the
         * organization never reaches getData.
         */
        fun createExtras(organization: SimpleOrganization): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("ORGANIZATION", organization)
            return bundle
        }
    }

    /**
     * Resolved lazily through Koin; the module binds it as a factory, so each fragment gets its
     * own presenter instance.
     */
    val mPresenter: IAddEventVoFragmentPresenter by inject()

    /**
     * The cast is unchecked because the presenter is declared with its own view and router types,
     * which are narrowed here to the base generic signature.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): NestedFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as NestedFragmentPresenter<BaseFragmentView, Any>

    /**
     * The returned object is handed to the presenter as its router. Item clicks therefore end up
     * here, passing the chosen opportunity to the schedule screen through its own createExtras
     * bundle.
     */
    override fun createRouter(): Any = object : AddEventVoFragmentRouter {
        override fun showScheduleStep(opportunity: SimpleOpportunity) {
            findNavController().navigate(
                R.id.action_addEventSelectVoFragment_to_addEventScheduleFragment,
                AddEventScheduleFragment.createExtras(opportunity)
            )
        }
    }

    override fun layoutId(): Int = R.layout.add_event_select_vo_fragment_layout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The same adapter instance is both attached to the list and given to the end-of-list scroll
     * listener.
     */
    override fun setupAdapter(adapter: AddEventVoAdapter) {
        select_vo_recycler.adapter = adapter
        select_vo_recycler.addOnScrollListener(OnListEndReachedListener(adapter))
        select_vo_recycler.layoutManager = LayoutManagerWrappers.Linear(requireContext(), RecyclerView.VERTICAL, false)
    }

    /**
     * Shows the empty view when noData is true and the list container otherwise. The progress bar
     * is hidden in both cases.
     */
    override fun onDataLoaded(noData: Boolean) {
        if (noData) {
            select_vo_empty_view.visibility = View.VISIBLE
        } else {
            select_vo_container.visibility = View.VISIBLE
        }
        progressBar.visibility = View.GONE
    }

    /**
     * Each call returns a fresh click stream; the presenter keeps its subscription in the shared
     * disposable set.
     */
    override fun onBackClick(): Observable<Unit> = back_btn.clicks()

    override fun onVoNotListedEmptyStateClick(): Observable<Unit> = select_vo_empty_state.clicks()

    override fun onVoNotListedClick(): Observable<Unit> = vo_not_listed.clicks()

    /**
     * A new dialog is built on every call. It is inflated without a parent, and create() runs
     * before applyCustomParams so the content already exists when the custom parameters are
     * applied. The only action is the cancel button, which closes it.
     */
    override fun showNotListedDialog() {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.not_listed_dialog_layout, null)

        val dialog = AppCompatDialog(requireContext(), R.style.DefaultAlertDialogStyle)
        dialog.setContentView(dialogView)
        dialog.create()
        dialog.applyCustomParams()

        dialogView.not_listed_dialog_subtitle.setText(R.string.vo_not_listed_alert_message)
        dialogView.not_listed_dialog_title.setText(R.string.vo_not_listed_alert_title)
        dialogView.not_listed_dialog_cancel_btn.setOnClickListener { dialog.cancel() }

        dialog.show()
    }

}
