/*
 * Routes from phone login to the code screen, passing the phone and whether the user is new. It
 * can also route to the language, terms or privacy screens.
 */
package com.telvaro.tribu.ui.fragment.login.phone;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter;

public interface LoginPhoneFragmentRouter extends BaseFragmentRouter {

    void openLoginCodeScreen(String phone, boolean isNewUser);

    void openLanguageSelectScreen();

    void showTerms();

    void showPrivacyPolicy();
}
