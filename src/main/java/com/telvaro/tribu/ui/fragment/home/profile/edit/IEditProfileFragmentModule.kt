/*
 * Koin module for the profile-edit screen, where each lookup creates a new fragment or a new
 * presenter.
 */
package com.telvaro.tribu.ui.fragment.home.profile.edit

import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.room.profile.ProfileDisk
import io.reactivex.disposables.CompositeDisposable
import org.koin.dsl.module

val EditProfileFragmentModule = module {
    factory<EditProfileFragmentView> { EditProfileFragment() }
    factory<IEditProfileFragmentPresenter> {
        // The presenter's four constructor arguments are resolved by type, so each type needs a
        // definition in a loaded module or creation fails.
        EditProfileFragmentPresenter(
            get<CompositeDisposable>(),
            get<IProfileInteractor>(),
            get<ProfileDisk>(),
            get<IAnalyticsInteractor>()
        )
    }
}
