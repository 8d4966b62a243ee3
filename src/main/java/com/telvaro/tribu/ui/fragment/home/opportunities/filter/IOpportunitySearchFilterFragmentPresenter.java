/*
 * Filter presenter contract: it opens day-time and organization selections under a request code
 * with the current picks, sets the old and new addresses, checks location state and opens address
 * search.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.filter;

import com.telvaro.tribu.core.model.DayTimeFilterModel;
import com.telvaro.tribu.core.model.UserAddress;

import java.util.List;

public interface IOpportunitySearchFilterFragmentPresenter {
    void setupDateTimeSelection(int requestCode, List<DayTimeFilterModel> currentFilter);
    void setupFilterSelection(int requestCode, boolean[] selectedOrgs);

    void setAddressFilter(UserAddress oldAddress);
    void setNewAddress(UserAddress address);

    void checkLocation();
    boolean isLocationEnabled();

    void openSearchAddress();
}
