/*
 * Koin factories creating a new about-screen view and presenter, with the presenter's disposable
 * injected.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.about

import org.koin.dsl.module

val SettingsAboutFragmentModule = module {
    factory<SettingsAboutFragmentView> { SettingsAboutFragment() }
    factory<ISettingsAboutFragmentPresenter> { SettingsAboutFragmentPresenter(get()) }
}
