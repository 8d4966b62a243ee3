/*
 * Display contract for the edit profile form. The presenter fills each field, reads the current
 * values back through the getters, shows per-field errors and toggles the save button. Button taps
 * arrive as Observables of Unit. The field change methods instead return a Disposable: the
 * subscription is made inside the view, and the caller has to keep and dispose it.
 */
package com.telvaro.tribu.ui.fragment.home.profile.edit;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

public interface EditProfileFragmentView extends BaseFragmentView {

    void setUserName(String userName);
    void setUserSurname(String userSurname);
    void setUserEmail(String userEmail);
    void setGender(String gender);
    void setUserAddress(String userAddress);
    /**
     * The editable flag decides whether the birthday field can be changed.
     */
    void setBirthdayDate(String birthdayDate, boolean editable);

    void showNameError();
    void showSurnameError();
    void showEmailError();
    void showGenderError();
    void showAddressError();
    void showBirthError();

    Observable<Unit> backClick();
    Observable<Unit> saveClick();
    Observable<Unit> photoClick();
    Observable<Unit> deleteAccountClick();
    Observable<Unit> dateOfBirthClicks();

    Disposable nameChanges();
    Disposable surnameChanges();
    Disposable emailChanges();
    Disposable addressChanges();
    Disposable genderChanges();

    String getName();
    String getSurname();
    String getEmail();
    String getGenderText();
    String getAddress();

    void showPhotoPicker();
    void setGendersAdapter(String[] genders);

    void setSaveButtonState(boolean enabled);

    void loadProfileImage(String photoUrl);

    void showDeleteAccountDialog(boolean isCompanyAdmin);
}
