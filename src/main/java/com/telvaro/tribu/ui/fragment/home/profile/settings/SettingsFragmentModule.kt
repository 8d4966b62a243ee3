/*
 * Koin module that builds the settings view and presenter, a new instance per request. The
 * presenter's disposable container, profile and auth interactors and profile store are pulled from
 * the graph.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings

import com.telvaro.tribu.core.api.auth.IAuthInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.room.profile.ProfileDisk
import io.reactivex.disposables.CompositeDisposable
import org.koin.dsl.module

val settingsFragmentModule = module {
    factory<SettingsFragmentView> { SettingsFragment() }
    factory<ISettingsFragmentPresenter> {
        SettingsFragmentPresenter(
            get<CompositeDisposable>(),
            get<IProfileInteractor>(),
            get<IAuthInteractor>(),
            get<ProfileDisk>()
        )
    }
}
