/*
 * Organizations-listing presenter; it builds the OrganizationListingAdapter the list uses.
 */
package com.telvaro.tribu.ui.fragment.organization.listing;

import com.telvaro.tribu.ui.fragment.organization.listing.adapter.OrganizationListingAdapter;

public interface IOrganizationsListingFragmentPresenter {
    OrganizationListingAdapter createAdapter();
}
