/*
 * Shows the user's saved addresses in a paged list and hands its clicks to the injected presenter,
 * which then calls back into this fragment. After the view is created, the presenter calls
 * setupAdapter and subscribes to the back and join click streams. Later it calls
 * setEmptyListState, removeItem or showAddressCommentDialog. The loading overlay shown in
 * onViewCreated stays up until setEmptyListState hides it, either on a successful page load or
 * after a removal. The router object built here opens the address search screen, with no arguments
 * for a new address and with edit arguments for an existing one.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.adress.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.UserAddress
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.profile.settings.adress.list.adapter.AddressesListingEndlessAdapter
import com.telvaro.tribu.ui.fragment.home.profile.settings.adress.search.SearchAddressFragment
import com.telvaro.tribu.ui.view.adapter.NpaLinearLayoutManager
import com.telvaro.tribu.ui.view.adapter.interfaces.OnListEndReachedListener
import com.telvaro.tribu.ui.view.applyCustomParams
import io.reactivex.Observable
import kotlinx.android.synthetic.main.addresses_listing_fragment_layout.*
import kotlinx.android.synthetic.main.delete_address_dialog_layout.view.*
import org.koin.android.ext.android.inject

class AddressesListingFragment : BaseFragment(), AddressesListingFragmentPresenterView {
    val mPresenter by inject<IAddressesListingFragmentPresenter>()

    /**
     * This is an unchecked cast of the injected presenter to the generic base type that
     * BaseFragment works with.
     */
    override fun getPresenter() = mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    override fun createRouter(): Any =
        object : AddressesListingFragmentRouter {
            override fun addNewAddress() =
                findNavController().navigate(R.id.action_addressListingFragment_to_searchAddressFragment)

            // The address may be null and is passed unchanged into
            // SearchAddressFragment.createArguments together with the flag true.
            override fun editAddress(address: UserAddress?) = findNavController().navigate(R.id.action_addressListingFragment_to_searchAddressFragment,
                SearchAddressFragment.createArguments(true, address)
            )
        }

    override fun onBackClick(): Observable<Unit> = back_btn.clicks()

    override fun onJoinClick() = address_listing_join.clicks()

    override fun layoutId() = R.layout.addresses_listing_fragment_layout

    override fun setupAdapter() {
        address_listing_list.apply {
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
            layoutManager = NpaLinearLayoutManager(requireContext())
            // This removes any earlier scroll listener, so calling setupAdapter again does not
            // stack listeners that still point at a previous adapter.
            clearOnScrollListeners()
            with(mPresenter.createAdapter()) {
                // The same adapter instance goes to the end-reached scroll listener and is also
                // attached as the list's adapter.
                addOnScrollListener(OnListEndReachedListener(this))
                adapter = this
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The overlay stays visible until the presenter first calls setEmptyListState.
        include_loading.visibility = View.VISIBLE
    }

    /**
     * The adapter receives -1 when the address or its id is null. The empty state is then computed
     * again from the item count. For example, removing the only row leaves an item count of 0, so
     * the empty layout is shown.
     */
    override fun removeItem(address: UserAddress?) {
        (address_listing_list.adapter as AddressesListingEndlessAdapter)
            .deleteAddress(address?.id ?: -1)
        setEmptyListState(address_listing_list.adapter?.itemCount == 0)
    }

    /**
     * This also hides the loading overlay, so every call ends the initial loading state.
     */
    override fun setEmptyListState(isEmpty: Boolean) {
        include_loading.visibility = View.GONE
        address_listing_empty_layout.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    /**
     * Shows the delete confirmation dialog for the address. The view is inflated without a parent
     * because the dialog becomes its container.
     */
    override fun showAddressCommentDialog(userAddress: UserAddress) {
        val deleteAddressView = (LayoutInflater.from(requireContext())
            .inflate(R.layout.delete_address_dialog_layout, null))
        val alertDialog = AppCompatDialog(requireContext(), R.style.DefaultAlertDialogStyle)
        alertDialog.setContentView(deleteAddressView)
        // The dialog is created before applyCustomParams and show, so it is already built when its
        // parameters are adjusted.
        alertDialog.create()
        alertDialog.applyCustomParams()
        // Confirming closes the dialog first and then asks the presenter to delete the address.
        // Cancelling only closes the dialog.
        deleteAddressView.delete_address_confirm_btn.setOnClickListener {
            alertDialog.cancel()
            mPresenter.deleteAddress(userAddress)
        }
        deleteAddressView.delete_address_cancel_btn.setOnClickListener { alertDialog.cancel() }
        alertDialog.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
