/*
 * Presenter contract that checks a phone number together with its code and logs country changes.
 */
package com.telvaro.tribu.ui.fragment.login.phone;

public interface ILoginPhoneFragmentPresenter {

    boolean isPhoneValid(String phone, String code);

    void logCountryChange();

}
