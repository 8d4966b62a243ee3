/*
 * Declares an empty presenter contract for the settings screen.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings;

public interface ISettingsFragmentPresenter {
}
