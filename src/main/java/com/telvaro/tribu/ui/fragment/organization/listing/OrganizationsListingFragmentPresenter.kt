/*
 * Links the listing view to organization data and navigation. When the view is created, it asks
 * the view to set up its list, which calls back into createAdapter, and it subscribes to the back
 * and join clicks. createAdapter keeps one adapter, starts a background fetch of the user's
 * organizations, and mirrors the stored organizations preference into the adapter and the
 * empty-state flag.
 */
package com.telvaro.tribu.ui.fragment.organization.listing

import androidx.fragment.app.Fragment
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.asLiveData
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.fragment.organization.listing.adapter.OrganizationListingAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class OrganizationsListingFragmentPresenter(
    disposable: CompositeDisposable,
    private val iOrganizationInteractor: IOrganizationInteractor
) :
    BaseFragmentPresenter<OrganizationsListingFragmentPresenterView, OrganizationsListingFragmentRouter>(
        disposable
    ), IOrganizationsListingFragmentPresenter {

    /**
     * Built lazily in createAdapter and then reused on later calls.
     */
    private var adapter: OrganizationListingAdapter? = null

    override fun onViewCreated() {
        super.onViewCreated()
        view?.setupAdapter()
        // Safe calls mean no subscription is added if the view is absent.
        addSubscription(view?.onBackClick()?.subscribe { doBackPress() })
        addSubscription(view?.onJoinClick()?.subscribe { router?.joinOrganization() })
    }

    override fun createAdapter(): OrganizationListingAdapter {
        if (adapter == null) {
            adapter = OrganizationListingAdapter(
                eventsListener = object : OrganizationListingAdapter.OrganizationsListingListener() {
                    override fun onItemClick(position: Int, item: Organization) {
                        router?.openOrganization(item.id)
                    }
                })
        }
        // The result and any error are discarded; the rows shown come only from the preference
        // observed below. Each createAdapter call starts another fetch and adds another observer.
        addSubscription(
            iOrganizationInteractor.getOwnOrganizations().subscribeOn(Schedulers.io())
                .observeOn((AndroidSchedulers.mainThread()))
                .subscribe({}, {})
        )
        // The view must be a Fragment. The observer is bound to its view lifecycle and removed when
        // the view is destroyed.
        ApplicationPreferences.asLiveData(ApplicationPreferences::userOrganizations).observe((view as Fragment).viewLifecycleOwner) {
            adapter?.setData(it)
            // An empty list shows the empty layout; any other list hides it.
            view?.setEmptyListState(it.isEmpty())
        }
        // Never null here, because the block above sets it on first use.
        return adapter!!
    }
}
