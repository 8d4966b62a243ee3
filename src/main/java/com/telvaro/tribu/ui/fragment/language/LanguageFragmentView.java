/*
 * View contract for the language screen: it marks the current language as checked and emits back
 * taps.
 */
package com.telvaro.tribu.ui.fragment.language;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface LanguageFragmentView extends BaseFragmentView{

    void checkCurrentLanguage(String currentLanguage);

    Observable<Unit> onBackClick();
}
