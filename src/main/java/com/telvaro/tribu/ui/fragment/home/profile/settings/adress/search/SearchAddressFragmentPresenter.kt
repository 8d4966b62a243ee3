/*
 * Runs an address search screen that saves the picked place to the user's profile, either as a new
 * address or over an existing one. onViewCreated reads the edit-mode flag, wires the view's event
 * streams and builds a places autocomplete adapter whose row click leads to saveAddress.
 * saveAddress reverse-geocodes the place on the io scheduler, then saveGeocodedAddress runs on the
 * main thread and merges the geocoder result with the place data into a UserAddress. It sends that
 * model to the profile interactor as an edit or an add, chosen by the same argument flag. Every
 * subscription goes into the shared CompositeDisposable through addSubscription.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.adress.search

import android.location.Address
import android.location.Geocoder
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import com.google.android.libraries.places.api.model.Place
import com.telvaro.general.R
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.UserAddress
import com.telvaro.tribu.core.preference.AutofillPreference
import com.telvaro.tribu.core.util.round
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.fragment.home.profile.settings.adress.search.adapter.PlacesAutoCompleteAdapter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Locale

class SearchAddressFragmentPresenter(
    disposable: CompositeDisposable,
    private val iProfileInteractor: IProfileInteractor
) : BaseFragmentPresenter<SearchAddressFragmentView, Any>(disposable), ISearchAddressFragmentPresenter {

    /**
     * Argument keys; IS_SEARCH_IN_EDIT_MODE is read twice, once to load the edited address and
     * again when choosing between the edit and add requests.
     */
    companion object {
        const val IS_SEARCH_IN_EDIT_MODE = "is_search_in_edit_mode"
        const val ADDRESS = "address"
    }

    /**
     * Set only in edit mode; its id is what the edit request sends, while in add mode it stays
     * null and the model carries a null id.
     */
    private var editableAddress: UserAddress? = null

    override fun onViewCreated() {
        super.onViewCreated()
        val currentView = view ?: return
        with(currentView) {
            if (arguments.getBoolean(IS_SEARCH_IN_EDIT_MODE)) {
                editableAddress = arguments.getParcelable(ADDRESS)
                getView()?.showEditView(editableAddress?.address)
            }
            addSubscription(searchChanged().subscribe())
            addSubscription(onSearchClearClick())
            addSubscription(backClick().subscribe { doBackPress() })
            addSubscription(searchFocusChanged())
            // Adapter callbacks: a row click sends the fetched Place to saveAddress, a size change
            // refreshes the empty state, and loading events toggle the view's spinner.
            val adapter = PlacesAutoCompleteAdapter(context).apply {
                clickListener = object : PlacesAutoCompleteAdapter.ClickListener {
                    override fun click(place: Place) {
                        saveAddress(place)
                    }
                }
                sizeChangeListener = object : PlacesAutoCompleteAdapter.PlacesAdapterChangeListener {
                    override fun onSizeChanged(itemCount: Int) {
                        refreshEmptyState()
                    }
                }
                loadingListener = object : PlacesAutoCompleteAdapter.PlacesAdapterLoadingListener {
                    override fun onLoading() {
                        getView()?.showLoading()
                    }

                    override fun onLoaded() {
                        getView()?.hideLoading()
                    }
                }
            }
            setupAdapter(adapter)
        }
    }

    /**
     * Loading is shown here and hidden on every error path and on both success paths of
     * saveGeocodedAddress.
     */
    private fun saveAddress(place: Place?) {
        view?.showLoading()
        // A null place or latLng makes the query use 0.0, 0.0, and at most one result is asked
        // for.
        val geocoder = Geocoder(context, Locale.getDefault())
        val subscription = Single.fromCallable {
            try {
                // orEmpty covers a null list from getFromLocation; an IOException also becomes an
                // empty list, so the save still goes ahead with the place data alone.
                geocoder.getFromLocation(place?.latLng?.latitude ?: 0.0, place?.latLng?.longitude ?: 0.0, 1)
                    .orEmpty()
            } catch (e: IOException) {
                emptyList<Address>()
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ addresses -> saveGeocodedAddress(place, addresses) }, {
                // Only errors other than IOException reach this consumer.
                getView()?.showError(it.toString())
                getView()?.hideLoading()
            })
        addSubscription(subscription)
    }

    private fun saveGeocodedAddress(place: Place?, addresses: List<Address>?) {
        // The geocoder may find no address for the picked place
        val address = addresses?.firstOrNull()
        // Null in add mode, so the add request carries no id.
        val addressId = editableAddress?.id
        val city = address?.locality
        val country = address?.countryName
        val countryCode = address?.countryCode
        // With no latLng both values stay null and become 0.0 in the model below.
        val location = place?.latLng?.latitude?.let { round(it, 8) }
        val longitude = place?.latLng?.longitude?.let { round(it, 8) }
        val addressName =
            place?.address
        // Falls back to the text before the first comma of the place address, so "12 Main St,
        // Springfield" gives "12 Main St"; with no comma substringBefore returns the whole string.
        val street = address?.thoroughfare ?: place?.address?.substringBefore(",")
        val postcode = address?.postalCode
        val addressModel = UserAddress(
            address = addressName,
            city = city,
            id = addressId,
            country = country,
            countryCode = countryCode,
            latitude = location ?: 0.0,
            longitude = longitude ?: 0.0,
            street = street,
            zipcode = postcode
        )
        if (arguments.getBoolean(IS_SEARCH_IN_EDIT_MODE)) {
            // Edit path: on success the screen just closes, with no toast and no back-stack
            // result.
            val subscription = iProfileInteractor.editUserAddress(addressModel).subscribe({
                getView()?.hideLoading()
                doBackPress()
            }, {
                getView()?.showError(it.toString())
                getView()?.hideLoading()
            })
            addSubscription(subscription)
        } else {
            val subscription = iProfileInteractor.addUserAddress(addressModel)
                .subscribe({
                    getView()?.hideLoading()
                    Toast.makeText(
                        context,
                        if (!arguments.getBoolean("is_from_filter"))
                            R.string.address_added_popup_title else R.string.filters_address_added_popup_title,
                        Toast.LENGTH_SHORT
                    ).show()
                    val autofillList = AutofillPreference.addressFillList
                    // Appends the place address only when it is non-empty and not already stored,
                    // so the autofill list holds no duplicates; a mutable copy is made, extended
                    // and written back to the preference.
                    if (!autofillList.contains(place?.address) && !place?.address.isNullOrEmpty()) {
                        AutofillPreference.addressFillList =
                            (AutofillPreference.addressFillList.toMutableList().apply {
                                place?.address?.let { add(it) }
                            })
                    }
                    // The view is cast to SearchAddressFragment to reach its NavController.
                    val navigator = (view as SearchAddressFragment).findNavController()
                    val previousBackStackEntry = navigator.previousBackStackEntry
                    val savedStateHandle = previousBackStackEntry?.savedStateHandle
                    // The response body is stored under "new_address" in the previous back-stack
                    // entry before popping, so the screen below can read the saved address.
                    savedStateHandle?.set("new_address", it.body())
                    doBackPress()
                }, {
                    getView()?.showError(it.toString())
                    getView()?.hideLoading()
                })
            addSubscription(subscription)
        }
    }


}
