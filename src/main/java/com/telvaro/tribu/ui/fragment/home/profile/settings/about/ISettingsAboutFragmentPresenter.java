/*
 * Declares an empty presenter contract for the settings about screen.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.about;

public interface ISettingsAboutFragmentPresenter {
}
