/*
 * Holds the attached view between onAttach and onDetach. getView returns null before attaching and
 * after detaching, so callers must check it.
 */
package com.telvaro.tribu.ui.base.presenter;

import com.telvaro.tribu.ui.base.view.BaseView;

public class BaseViewPresenter<V extends BaseView> {

    private V view;

    public final void onAttach(V view) {
        this.view = view;
    }

    public final V getView() {
        return view;
    }

    /**
     * Not final, so subclasses may override it; an override that skips super leaves the view
     * attached.
     */
    public void onDetach() {
        this.view = null;
    }
}
