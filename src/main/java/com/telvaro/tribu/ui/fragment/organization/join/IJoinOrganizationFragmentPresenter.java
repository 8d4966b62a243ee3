/*
 * Join-organization presenter: reacts to group selection and validates the personal and additional
 * info blocks, each with a quiet check and a check that reports errors.
 */
package com.telvaro.tribu.ui.fragment.organization.join;

public interface IJoinOrganizationFragmentPresenter {
    /**
     * Receives both the group id and the index of the chosen item.
     */
    void onGroupSelected(int id, int index);
    void validatePersonalInfo();
    void validatePersonalInfoWithError();
    void validateAdditionalInfo();
    void validateAdditionalInfoWithError();
}
