/*
 * Presenter contract that is told which language string the user picked.
 */
package com.telvaro.tribu.ui.fragment.language;

public interface ILanguageFragmentPresenter {

    void onLanguageSelected(String language);

}
