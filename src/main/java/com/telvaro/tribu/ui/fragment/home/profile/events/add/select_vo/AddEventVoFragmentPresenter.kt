/*
 * Drives the opportunity picker. On onViewCreated it reads the organization from the arguments and
 * wires the back and "not listed" clicks. It then builds an AddEventVoAdapter with itself as the
 * data provider. The adapter pulls pages through getData and reports progress through listener
 * callbacks, which update the view. An item tap is passed to the router after a short repeat-click
 * check.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.select_vo

import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization
import com.telvaro.tribu.core.util.formatToArray
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.fragment.home.profile.events.add.select_vo.adapter.AddEventVoAdapter
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class AddEventVoFragmentPresenter(disposable: CompositeDisposable, private val iOpportunityInteractor: IOpportunityInteractor) : NestedFragmentPresenter<AddEventVoFragmentView, AddEventVoFragmentRouter>(disposable), IAddEventVoFragmentPresenter, IDataEndlessAdapterDataProvider<SimpleOpportunity> {
    companion object {
        /**
         * Kept in the companion object, so the last click time is shared by every presenter
         * instance, not reset per screen.
         */
        private var previousClickTimeMillis: Long = 0
    }

    private lateinit var adapter: AddEventVoAdapter
    private lateinit var organization: SimpleOrganization

    override fun onViewCreated() {
        super.onViewCreated()
        // If the argument is missing, organization stays uninitialized, and the first getData call
        // throws on access.
        arguments.getParcelable<SimpleOrganization>("ORGANIZATION")?.let {
            organization = it
        }
        view?.let {
            addSubscription(
                it.onBackClick().subscribe {
                    doBackPress()
                }
            )
            addSubscription(
                    it.onVoNotListedClick().subscribe {
                        view?.showNotListedDialog()
                    }
            )
            addSubscription(
                    it.onVoNotListedEmptyStateClick().subscribe {
                        view?.showNotListedDialog()
                    }
            )
        }
        setupAdapter()
    }

    /**
     * Requires organization to be set, so pages can only be requested after onViewCreated has read
     * the arguments.
     */
    override fun getData(offset: Int, limit: Int): Observable<out IPaginatedData<SimpleOpportunity>> {
        return iOpportunityInteractor.getOwnApprovedOpportunities(organization.id, formatToArray(intArrayOf(1, 0)), formatToArray(intArrayOf(1)), offset, limit)
    }

    private fun setupAdapter() {
        adapter = AddEventVoAdapter(object : AddEventVoAdapter.AddEventVoEventListener() {
            override fun onStartDataLoad(offset: Int) {
            }

            override fun onSuccessDataLoad(offset: Int, dataCount: Int) {
                // Both success and error end the loading state, but only success switches the view
                // to the list or the empty state.
                view?.hideLoading()
                view?.onDataLoaded(offset == 0)
            }

            override fun onErrorDataLoad(e: Throwable, offset: Int) {
                view?.hideLoading()
            }

            override fun onItemClick(position: Int, item: SimpleOpportunity) {
                try {
                    val mills = System.currentTimeMillis()
                    // Ignore repeated clicks within 200 ms
                    if (mills >= previousClickTimeMillis + 200) {
                        Companion.previousClickTimeMillis = mills
                        router?.showScheduleStep(item)
                    }
                } catch (e: IllegalArgumentException) {
                }
            }

        }, this)
        // Runs last in onViewCreated, after the subscriptions. If the view is already gone, the
        // adapter is built but never attached.
        view?.setupAdapter(adapter)
    }

}
