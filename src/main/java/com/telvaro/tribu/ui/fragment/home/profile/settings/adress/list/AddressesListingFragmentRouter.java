/*
 * Routes from the address list either to adding a new address or to editing a given one.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.adress.list;

import com.telvaro.tribu.core.model.UserAddress;

public interface AddressesListingFragmentRouter {

    void addNewAddress();

    void editAddress(UserAddress address);
}
