/*
 * Presenter hooks for phone validation and country choice.
 */
package com.telvaro.tribu.ui.fragment.opportunity.create;

import com.telvaro.tribu.ui.fragment.login.phone.countrypicker.Country;

import io.michaelrocks.libphonenumber.android.NumberParseException;

public interface ICreateOpportunityFragmentPresenter {
    /**
     * Callers must handle NumberParseException, which libphonenumber raises when it cannot parse
     * the phone string.
     */
    boolean isPhoneValid(String phone, String code) throws NumberParseException;

    void setSelectedCountry(Country selectedCountry);
}
