/*
 * Common view contract for loading state, error display and hiding the keyboard.
 */
package com.telvaro.tribu.ui.base.view;

import kotlin.Unit;

public interface BaseView {

    void showLoading();

    void hideLoading();

    void showError(String error);

    Unit hideKeyboard();
}
