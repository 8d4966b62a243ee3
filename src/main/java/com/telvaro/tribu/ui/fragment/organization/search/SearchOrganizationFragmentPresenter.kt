/*
 * Drives the organization search screen. When the view is created it first checks for a stored
 * referral organization id and, if one is set, loads that organization and opens its page. It then
 * wires the view's query, help, clear, back and focus streams, and creates the list adapter once.
 * The adapter pulls result pages through getData, which reads the current query from the view.
 * Query edits reload the list or clear it, depending on the trimmed length.
 */
package com.telvaro.tribu.ui.fragment.organization.search

import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.fragment.organization.search.adapter.SearchOrganizationsAdapter
import com.telvaro.tribu.ui.view.adapter.DefaultPaginatedData
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class SearchOrganizationFragmentPresenter(
    disposable: CompositeDisposable,
    private val iOrganizationInteractor: IOrganizationInteractor,
    private val iAnalyticsInteractor: IAnalyticsInteractor
) : BaseFragmentPresenter<SearchOrganizationFragmentView, SearchOrganizationFragmentRouter>(disposable),
    ISearchOrganizationFragmentPresenter,
    IDataEndlessAdapterDataProvider<Organization> {

    companion object

    private lateinit var adapter: SearchOrganizationsAdapter


    override fun onViewCreated() {
        super.onViewCreated()
        checkReferralOrg()
        // Every subscription goes through addSubscription, so it shares the disposable passed to
        // the base presenter.
        view?.also { view ->
            addSubscription(view.searchChanged().skip(1).subscribe { query ->
                val tempQuery = query.trim()
                // With a trimmed query such as "ab" (2 chars), the list is neither reloaded nor
                // cleared, and it keeps the previous results. With "abc" it reloads, and "   "
                // trims to empty and clears.
                if (tempQuery.length >= 3) {
                    view.reload()
                }
                if (tempQuery.isEmpty()) {
                    adapter.clear()
                }
            })
            addSubscription(view.helpClick().subscribe {
                iAnalyticsInteractor.sendEvent("help_btn_org_search")
                router?.showSupportScreen()
            })
            addSubscription(view.onSearchClearClick())
            addSubscription(view.backClick().subscribe {
                doBackPress()
            })
            addSubscription(view.searchFocusChanged())
        }
        setupAdapter()
    }

    /**
     * Check whether a referral organization is stored, and if so, then load organization
     */
    private fun checkReferralOrg()
    {
        // An empty stored id means there is no referral, and the normal search screen stays shown.
        if (ApplicationPreferences.referralOrganizationId.isNotEmpty())
        {
            loadOrganization()
        }
    }

    /**
     * Load referral organization, and if it exists, then show organization page
     */
    private fun loadOrganization()
    {
        view?.hideKeyboard()
        view?.showLoading()
        // The stored id is a string and is converted to an Int for the lookup.
        iOrganizationInteractor.load(iOrganizationInteractor.getOrganization(ApplicationPreferences.referralOrganizationId.toInt()),
            {organization ->
                view?.hideLoading()
                // If the lookup yields null, the loading indicator is hidden and the user stays on
                // search.
                if (organization != null)
                    router?.showOrganizationPage(organization)
            },
            {
                view?.hideLoading()
                view?.showError(it.toString())
            })
    }

    private fun setupAdapter() {
        // The adapter is built only once per presenter, so paging state survives view recreation.
        // It is attached again to each new view.
        if (!this::adapter.isInitialized) {
            adapter = SearchOrganizationsAdapter(object : SearchOrganizationsAdapter.SearchOrganizationsEventListener() {
                override fun onStartDataLoad(page: Int) {
                    view?.showLoading()
                }

                override fun onSuccessDataLoad(page: Int, count: Int) {
                    view?.hideLoading()
                }

                override fun onErrorDataLoad(e: Throwable, page: Int) {
                    view?.hideLoading()
                }

                override fun onItemClick(position: Int, item: Organization) {
                    router?.showOrganizationPage(item)
                }
            }, this)
        }
        view?.setupAdapter(adapter)
    }

    /**
     * Called by the adapter for each page. A null view or an empty query yields an empty page (0,
     * 0, no items) without a network call. Otherwise the interactor is queried with the current
     * text.
     */
    override fun getData(page: Int, pageSize: Int): Observable<out IPaginatedData<Organization>> =
        if (view?.getSearchQuery().isNullOrEmpty()) {
            Observable.just(DefaultPaginatedData<Organization>(0, 0, ArrayList()))
        } else {
            iOrganizationInteractor.listOrganizations(view!!.getSearchQuery(), page, pageSize)
        }
}
