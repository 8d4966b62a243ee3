/*
 * Create-opportunity form contract. Field edits, clear buttons, the phone code picker and the
 * quota and group toggles return Disposables, while create and close are Unit streams to subscribe
 * to. Getters read the current inputs back, and each show*Error method marks one field as invalid.
 */
package com.telvaro.tribu.ui.fragment.opportunity.create;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

public interface CreateOpportunityFragmentView extends BaseFragmentView {

    Disposable onNameChanged();

    Disposable onSurnameChanged();

    Disposable onNameClearClick();

    Disposable onSurnameClearClick();

    Disposable onCodeClick();

    Disposable onPhoneChanged();

    Observable<Unit> onCreateClick();

    Observable<Unit> onCloseClick();

    Disposable onQuotaChecked();

    Disposable groupsRadioClick();

    Disposable onQuotaChanged();

    Disposable onTitleChanged();

    Disposable onAddressChanged();

    Disposable onDescriptionChanged();

    Disposable onAddressClearClick();

    /**
     * Returns a boxed Boolean, so any caller that unboxes it needs a non-null value.
     */
    Boolean isSuitableForGroups();

    void showNameError();

    void showSurnameError();

    void showPhoneError();

    void showTitleError();

    void showDescriptionError();

    void showQuotaError();

    String getPhoneCode();

    String getName();

    String getTitle();

    String getDescription();

    String getAddress();

    boolean isPhoneEntered();

    boolean isQuotaChecked();

    String getPhone();

    String getSurname();

    /**
     * Boxed Integer: unboxing a null quota into an int throws NullPointerException.
     */
    Integer getQuota();

}
