/*
 * Presenter contract for the address list. It builds the endless adapter that the view displays
 * and deletes a given address.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.adress.list;

import com.telvaro.tribu.core.model.UserAddress;
import com.telvaro.tribu.ui.fragment.home.profile.settings.adress.list.adapter.AddressesListingEndlessAdapter;

public interface IAddressesListingFragmentPresenter {

    AddressesListingEndlessAdapter createAdapter();

    void deleteAddress(UserAddress userAddress);

}
