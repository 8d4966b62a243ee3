/*
 * Shows a list of per-organization statistics and passes user input to an injected presenter as
 * click Observables. The presenter drives the screen by calling setupAdapter, setEmptyListState
 * and showAddEventButton. The router object turns the presenter's decisions into navigation-graph
 * moves, either to the dashboard detail with settings and stats or to organization selection. A
 * loading indicator is shown once the view is created and hidden when the adapter is set up or the
 * empty state is decided. Views are looked up through requireView on each call, so these methods
 * work only while the fragment's view exists.
 */
package com.telvaro.tribu.ui.fragment.dashboard.organiztion

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.OrganizationSettings
import com.telvaro.tribu.core.model.OrganizationStat
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.dashboard.info.DashboardFragment
import com.telvaro.tribu.ui.fragment.organization.select.OrganizationsSelectFragment
import com.telvaro.tribu.ui.fragment.organization.select.OrganizationsSelectFragment.Companion.SelectOrganizationFlow
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.adapter.NpaLinearLayoutManager
import com.telvaro.tribu.ui.view.adapter.interfaces.OnListEndReachedListener
import io.reactivex.Observable
import org.koin.android.ext.android.inject

class DashboardOrganizationsFragment :
    BaseFragment(), DashboardOrganizationsFragmentView {

  val mPresenter: IDashboardOrganizationsFragmentPresenter by inject()

  /**
   * The cast is unchecked because generic types are erased at runtime. It succeeds only if the
   * injected object extends BaseFragmentPresenter.
   */
  @Suppress("UNCHECKED_CAST")
  override fun getPresenter() = mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

  override fun createRouter() =
      object : DashboardOrganizationsFragmentRouter {

        // Both objects travel in the bundle built by DashboardFragment.createBundle, so the detail
        // screen receives data already loaded by the presenter.
        override fun showDashboardInfo(settings: OrganizationSettings,
            stats: OrganizationStat) {
          findNavController()
              .navigate(R.id.action_dashboardOrganizationsFragment_to_dashboardFragment,
                  DashboardFragment.createBundle(settings, stats))
        }

        override fun showEventOrganizationSelect() {
          // The extras carry the CREATE_EVENT flow value to the selection screen.
          val bundle = OrganizationsSelectFragment.createExtras(SelectOrganizationFlow.CREATE_EVENT)
          findNavController().navigate(
              R.id.action_dashboardOrganizationsFragment_to_organizationsSelectFragment, bundle)
        }
      }

  /**
   * clicks() emits once per tap for as long as it is subscribed, so the subscriber owns disposing
   * it.
   */
  override fun onBackClick(): Observable<Unit> =
      requireView().findViewById<AppCompatImageView>(com.telvaro.tribu.R.id.back_btn).clicks()

  override fun onReportClick(): Observable<Unit> =
      requireView().findViewById<ExtendedButton>(
          com.telvaro.tribu.R.id.dashboard_organizations_button).clicks()

  /**
   * GONE rather than INVISIBLE, so a hidden button takes no layout space.
   */
  override fun showAddEventButton(isShow: Boolean) {
    requireView().findViewById<ExtendedButton>(
        com.telvaro.tribu.R.id.dashboard_organizations_button).visibility = if (isShow) View.VISIBLE else View.GONE
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The loading indicator stays up until setupAdapter or setEmptyListState hides it.
    showDataLoading()
  }

  override fun setupAdapter() {
    hideDataLoading()
    requireView().findViewById<RecyclerView>(
        com.telvaro.tribu.R.id.dashboard_organizations_reports_list).let { recycler ->
      recycler.layoutManager = NpaLinearLayoutManager(requireContext())
      // Clearing old listeners before adding the new one means repeated calls leave only the
      // listener bound to the newest adapter.
      recycler.clearOnScrollListeners()
      // The presenter builds a fresh adapter on every call, replacing any earlier one.
      val adapter = mPresenter.createAdapter()
      recycler.addOnScrollListener(OnListEndReachedListener(adapter))
      recycler.adapter = adapter
    }
  }

  override fun setEmptyListState(isEmpty: Boolean) {
    requireView().findViewById<ConstraintLayout>(
        com.telvaro.tribu.R.id.dashboard_report_empty_view).visibility =
        if (isEmpty) View.VISIBLE else View.GONE
    // Hidden here as well, because deciding the empty state marks the end of a load.
    hideDataLoading()
  }

  override fun layoutId() = R.layout.dashboard_organizations_fragment_layout

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
