/*
 * Registers Koin factories, so each injection builds a new view or a new presenter; the presenter
 * receives a CompositeDisposable and profile interactor from the container.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.adress.search

import com.telvaro.tribu.core.api.profile.IProfileInteractor
import io.reactivex.disposables.CompositeDisposable
import org.koin.dsl.module

val SearchAddressModule = module {
    factory<SearchAddressFragmentView> { SearchAddressFragment() }

    factory<ISearchAddressFragmentPresenter> {
        SearchAddressFragmentPresenter(get<CompositeDisposable>(), get<IProfileInteractor>())
    }
}
