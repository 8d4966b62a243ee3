/*
 * Defines the about screen's view contract. A presenter sets the title and loads content from a
 * PDF or web URL, and back taps arrive as an observable.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.about;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface SettingsAboutFragmentView extends BaseFragmentView {
    void setPdfContent(String url);

    void setTitle(String title);

    void setContent(String language);

    void setWebViewContent(String url);

    Observable<Unit> onBackClick();
}
