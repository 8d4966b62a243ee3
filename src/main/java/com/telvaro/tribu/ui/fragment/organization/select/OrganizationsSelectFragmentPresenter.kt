/*
 * Backs the organization picker screen, where the user chooses which organization a new event,
 * need, opportunity or post belongs to. onViewCreated asks the view to set up its adapter and
 * wires the back and "not listed" clicks. createAdapter builds the adapter and its click listener
 * once, then fetches the user's feed actions and fills the list. The "screen_type" argument drives
 * both steps: it picks which list is shown and which router screen a tap opens.
 */
package com.telvaro.tribu.ui.fragment.organization.select

import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.fragment.organization.select.OrganizationsSelectFragment.Companion.SelectOrganizationFlow
import com.telvaro.tribu.ui.fragment.organization.select.adapter.OrganizationSelectAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class OrganizationsSelectFragmentPresenter(
    disposable: CompositeDisposable,
    private val iOrganizationInteractor: IOrganizationInteractor,
    private val iOpportunityInteractor: IOpportunityInteractor,
    private val iProfileInteractor: IProfileInteractor
) : BaseFragmentPresenter<OrganizationsSelectFragmentView, OrganizationsSelectFragmentRouter>(
    disposable
),
    IOrganizationsSelectFragmentPresenter {

    /**
     * Cached so the adapter and its click listener are built only once; later createAdapter calls
     * reuse this instance.
     */
    private var adapter: OrganizationSelectAdapter? = null

    override fun onViewCreated() {
        super.onViewCreated()

        view?.setupAdapter()
        addSubscription(view?.onBackClick()?.subscribe { doBackPress() })
        // The "not listed" button in the list and the one in the empty state open the same dialog.
        addSubscription(view?.onNotListedClick()?.subscribe { view?.showNotListedDialog() })
        addSubscription(view?.onNotListedEmptyClick()?.subscribe { view?.showNotListedDialog() })
    }

    override fun createAdapter(): OrganizationSelectAdapter {
        if (adapter == null) {
            val organizationsSelectListener =
                object : OrganizationSelectAdapter.OrganizationsSelectListener() {
                    override fun onItemClick(position: Int, item: SimpleOrganization) {
                        // Turns the tapped row into an Organization for the next screen; a null
                        // status counts as JOINED, so a row with no status is passed on as joined.
                        val simpleOrganization = Organization(item.id, item.name, image = item.image, status = item.status ?: UserStatus.JOINED)
                        // The cast throws if "screen_type" is missing or not a
                        // SelectOrganizationFlow; the when covers all four flows.
                        when (arguments["screen_type"] as SelectOrganizationFlow) {
                            SelectOrganizationFlow.CREATE_EVENT -> router?.showAddEventSelectVo(
                                simpleOrganization
                            )
                            SelectOrganizationFlow.SUGGEST_NEED -> router?.showSuggestNeed(
                                simpleOrganization
                            )
                            SelectOrganizationFlow.CREATE_OPPORTUNITY -> router?.showCreateVo(
                                simpleOrganization
                            )
                            SelectOrganizationFlow.CREATE_POST -> router?.showCreatePost(
                                simpleOrganization
                            )
                        }
                    }
                }
            // Only the CREATE_EVENT flow sets isReportFlow, which relaxes the adapter's rule for
            // blocking pending organizations.
            adapter = OrganizationSelectAdapter(
                eventsListener = organizationsSelectListener,
                isReportFlow = arguments["screen_type"] as SelectOrganizationFlow == SelectOrganizationFlow.CREATE_EVENT
            )

        }
        // Runs on every call, even when the cached adapter is reused. Work happens on the io
        // scheduler, and results come back on the main thread because they touch the adapter and
        // the view.
        addSubscription(
            iProfileInteractor.getFeedActions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Each flow reads its own list from the feed actions; for example, CREATE_POST
                    // shows newPostFor and CREATE_OPPORTUNITY shows addNewVoTo.
                    val list = when (arguments["screen_type"] as SelectOrganizationFlow) {
                        SelectOrganizationFlow.CREATE_EVENT -> it.createReportFor
                        SelectOrganizationFlow.SUGGEST_NEED -> it.submitNeedFor
                        SelectOrganizationFlow.CREATE_OPPORTUNITY -> it.addNewVoTo
                        SelectOrganizationFlow.CREATE_POST -> it.newPostFor
                    }
                    adapter?.setData(list)
                    // Shows the empty state when the chosen list has no rows.
                    view?.showEmptyState(adapter?.itemCount == 0)
                    view?.hideLoading()
                }, {
                    // Do nothing just hide the loader
                    view?.hideLoading()
                })
        )
        // Not null here, because the block above assigns it whenever it was null.
        return adapter!!
    }

}
