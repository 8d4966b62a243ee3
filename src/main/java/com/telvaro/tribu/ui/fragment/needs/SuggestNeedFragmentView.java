/*
 * Suggest-need screen contract: submit and close clicks as Unit streams, a Disposable for text
 * watching, the entered text and an error display.
 */
package com.telvaro.tribu.ui.fragment.needs;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

public interface SuggestNeedFragmentView extends BaseFragmentView {

    Observable<Unit> onSubmitClick();

    Observable<Unit> onCloseClick();

    Disposable onTextChanged();

    String getNeedText();

    void showNeedTextError();

}
