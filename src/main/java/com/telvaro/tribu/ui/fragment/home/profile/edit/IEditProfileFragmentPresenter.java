/*
 * Presenter calls for the edit profile screen: taking a picked photo Uri, deleting the account,
 * selecting or clearing gender, and validating fields.
 */
package com.telvaro.tribu.ui.fragment.home.profile.edit;

import android.net.Uri;

public interface IEditProfileFragmentPresenter {

    void onPhotoPicked(Uri uri);
    void deleteAccount();
    void onGenderSelected(CharSequence text);
    void clearGenderSelection();
    void checkValidFields();
}
