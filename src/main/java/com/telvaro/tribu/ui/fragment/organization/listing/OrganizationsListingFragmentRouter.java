/*
 * Listing navigation: open an organization by int id, or start joining one.
 */
package com.telvaro.tribu.ui.fragment.organization.listing;

public interface OrganizationsListingFragmentRouter {
    void openOrganization(int id);

    void joinOrganization();
}
