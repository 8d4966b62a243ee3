/*
 * Presenter for the organizations statistics list. When the view is created it configures the view
 * and subscribes to back and report clicks, registering each subscription through the base
 * presenter. It also acts as the adapter's data provider, and the listener it hands the adapter
 * maps load events onto loading and empty-state calls. Tapping a statistic fetches that
 * organization's settings, then its stats from a chosen start date, and routes to the dashboard
 * with both. View and router are nullable, so each call on them is skipped while detached.
 */
package com.telvaro.tribu.ui.fragment.dashboard.organiztion

import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.model.OrganizationSettings
import com.telvaro.tribu.core.model.OrganizationStat
import com.telvaro.tribu.core.processing.rx.RxCombine.Combine2
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.fragment.dashboard.organiztion.adapter.OrganizationsStatsAdapter
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import timber.log.Timber

class DashboardOrganizationsFragmentPresenter(
    disposable: CompositeDisposable,
    private val iOrganizationInteractor: IOrganizationInteractor) :
    BaseFragmentPresenter<DashboardOrganizationsFragmentView, DashboardOrganizationsFragmentRouter>(
        disposable),
    IDashboardOrganizationsFragmentPresenter,
    IDataEndlessAdapterDataProvider<OrganizationStat> {

  override fun onViewCreated() {
    super.onViewCreated()
    view?.showAddEventButton(true)
    // The adapter is set up before the click subscriptions, so the list starts loading as soon as
    // the view exists.
    view?.setupAdapter()
    addSubscription(view?.onBackClick()?.subscribe { doBackPress() })
    addSubscription(view?.onReportClick()?.subscribe { router?.showEventOrganizationSelect() })
  }

  override fun createAdapter(): OrganizationsStatsAdapter {
    return OrganizationsStatsAdapter(this,
        object : OrganizationsStatsAdapter.OrganizationsReportsListener() {

          override fun onStartDataLoad(adapterType: Int) {
            view?.showDataLoading()
          }

          override fun onSuccessDataLoad(loadedItemsCount: Int, adapterItemsCount: Int) {
            view?.hideDataLoading()
            // The empty state follows the item count of the load that just finished, not
            // adapterItemsCount.
            view?.setEmptyListState(loadedItemsCount == 0)
          }

          // Errors are only logged, so the empty-state view keeps whatever state it had.
          override fun onErrorDataLoad(throwable: Throwable, adapterType: Int) {
            view?.hideDataLoading()
            Timber.e(throwable, "Error loading data in events adapter")
          }

          override fun onItemClick(position: Int, item: OrganizationStat) {
            loadStatsForOrgSettings(item)
          }
        })
  }

  private fun loadStatsForOrgSettings(stat: OrganizationStat) {
    // The success and error handlers both call hideLoading, so the indicator ends on either
    // outcome.
    view?.showLoading()
    // Settings are requested first because their timePeriodStart picks the stats start date. A
    // null or empty value falls back to today minus one year. combineLatest with just() pairs the
    // single settings value with each stats emission.
    addSubscription(
        iOrganizationInteractor.getOrganizationSettings(stat.organization.id)
            .map { org ->
              // the response body is expected to be present
              org.body()
            }
            .flatMap { organizationSettings ->
              Observable.combineLatest(
                  Observable.just(organizationSettings),
                  iOrganizationInteractor.getOrganizationsStats(stat.organization.id,
                      if (organizationSettings.timePeriodStart.isNullOrEmpty()) getDateYearAgo() else organizationSettings.timePeriodStart),
                  BiFunction<OrganizationSettings, OrganizationStat,
                      Combine2<OrganizationSettings, OrganizationStat>> { c1, c2 ->
                    Combine2(c1, c2)
                  })
            }
            .subscribe({ data ->
              view?.hideLoading()
              // c1 is the fetched settings and c2 is the newly fetched stats, not the tapped list
              // item.
              router?.showDashboardInfo(data.c1, data.c2)
            }) {
              view?.hideLoading()
              // toString on a Throwable gives the class name plus any message.
              view?.showError(it.toString())
            })
  }

  /**
   * Uses the default time zone through DateTime.now() and formats as year-month-day. For a leap
   * day, Joda's minusYears lands on the 28th of February.
   */
  private fun getDateYearAgo(): String {
    val formatter = DateTimeFormat.forPattern("yyyy-MM-dd")
    return formatter.print(DateTime.now().minusYears(1))
  }

  /**
   * page and pageSize are not passed on, so every page request makes the same parameterless stats
   * call.
   */
  override fun getData(page: Int, pageSize: Int): Observable<out IPaginatedData<OrganizationStat>> {
    return iOrganizationInteractor.getOrganizationsStats()
  }
}
