/*
 * Presenter contract for the login code screen: it sets the subtitle and confirms an entered SMS
 * code.
 */
package com.telvaro.tribu.ui.fragment.login.code;

public interface ILoginCodeFragmentPresenter {

    void setSubtitle();

    void confirmSmsCode(String smsCode);

}
