/*
 * Koin factories that build a new fragment and a new presenter on each lookup, the presenter
 * taking dependencies from the same graph.
 */
package com.telvaro.tribu.ui.fragment.language

import com.telvaro.tribu.core.api.device.IDeviceInteractor
import io.reactivex.disposables.CompositeDisposable
import org.koin.dsl.module

val languageFragmentModule = module {
    factory<LanguageFragmentView> { LanguageFragment() }
    factory<ILanguageFragmentPresenter> { (LanguageFragmentPresenter(get<CompositeDisposable>(), get<IDeviceInteractor>())) }
}
