/*
 * Drives the address list. It connects the fragment's clicks to the router, feeds pages of
 * addresses from the profile interactor to the adapter, and performs deletion. The adapter built
 * here requests each page through getData and reports results to the listener, which switches the
 * fragment's empty state. On a successful deletion, the stored current address and the matching
 * autofill entry are cleared, then the row is removed and loading is hidden. On failure, loading
 * is hidden and the error is shown in a toast. Subscriptions go through addSubscription, backed by
 * the injected CompositeDisposable.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.adress.list

import android.widget.Toast
import com.telvaro.general.R
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.UserAddress
import com.telvaro.tribu.core.preference.AutofillPreference
import com.telvaro.tribu.core.preference.PersistencePreference
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.fragment.home.profile.settings.adress.list.adapter.AddressesListingEndlessAdapter
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class AddressesListingFragmentPresenter(disposable: CompositeDisposable, private val iProfileInteractor: IProfileInteractor) :
    BaseFragmentPresenter<AddressesListingFragmentPresenterView, AddressesListingFragmentRouter>(disposable), IAddressesListingFragmentPresenter, IDataEndlessAdapterDataProvider<UserAddress> {
    /**
     * The adapter is set up before the click subscriptions. If there is no view, the safe calls
     * skip all of this.
     */
    override fun onViewCreated() {
        super.onViewCreated()
        getView()?.setupAdapter()
        addSubscription(getView()?.onBackClick()?.subscribe { doBackPress() })
        addSubscription(getView()?.onJoinClick()?.subscribe {
            router?.addNewAddress()
        })
    }

    override fun createAdapter() = AddressesListingEndlessAdapter(
        this,
            object : AddressesListingEndlessAdapter.AddressesListingListener() {
            override fun editClick(address: UserAddress?) {
                router?.editAddress(address)
            }
            // A null address is ignored, so no dialog appears.
            override fun deleteClick(address: UserAddress?) {
                address?.let {
                    getView()?.showAddressCommentDialog(it)
                }
            }
            // The empty layout is shown only when the reported count is 0. The total is not used.
            override fun onSuccessDataLoad(count: Int, total: Int) {
                getView()?.setEmptyListState(count == 0)
            }

            // Load errors and load starts cause no change in the view.
            override fun onErrorDataLoad(e: Throwable, page: Int) {
            }

            override fun onStartDataLoad(page: Int) {
            }
        })

    override fun deleteAddress(userAddress: UserAddress) {
        getView()?.showLoading()
        addSubscription(iProfileInteractor.removeUserAddress(userAddress).subscribe({response ->
            val preference = PersistencePreference
            // The stored selection is reset to -1 only when the deleted address is the current
            // one.
            if (preference.currentAddressId == userAddress.id) preference.currentAddressId = -1
            // Drop the deleted address from the autofill suggestions
            AutofillPreference.apply {
                // Removal happens on a copy that is then assigned back, so the preference setter
                // stores the new list. For example, ["A","B"] becomes ["B"] when "A" is deleted.
                // Only the first matching entry is removed.
                if(addressFillList.contains(userAddress.address) && userAddress.address?.isNullOrEmpty() == false)
                    addressFillList = addressFillList.toMutableList().also { it.remove(userAddress.address!!) }
            }
            Toast.makeText(context, R.string.address_deleted_popup_title, Toast.LENGTH_SHORT).show()
            getView()?.removeItem(userAddress)
            getView()?.hideLoading()
        }) { e ->
            getView()?.hideLoading()
            Toast.makeText(context, e.localizedMessage ?: e.toString(), Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * The page and page size are passed straight through to the interactor.
     */
    override fun getData(page: Int, pageSize: Int): Observable<out IPaginatedData<UserAddress>> {
        return iProfileInteractor.getUserAddresses(page, pageSize)
    }
}
