/*
 * Presenter callbacks for the create-profile screen: button and error-hint checks, input
 * validation and handling a picked photo.
 */
package com.telvaro.tribu.ui.fragment.login.profile;

import android.net.Uri;

public interface ICreateProfileFragmentPresenter {

    void checkCreateProfileButton();

    void checkErrorHint(String name, String surname);

    boolean isInputValid(CharSequence chars);

    void onPhotoPicked(Uri imageUri);
}
