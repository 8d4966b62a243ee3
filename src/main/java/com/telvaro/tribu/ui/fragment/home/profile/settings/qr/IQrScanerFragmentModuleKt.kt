/*
 * Koin module that builds a new scanner fragment and presenter on every request, with the
 * presenter's argument resolved through get().
 */
@file:JvmName("IQrScanerFragmentModuleKt")

package com.telvaro.tribu.ui.fragment.home.profile.settings.qr

import org.koin.dsl.module

val QrScanerFragmentModule = module {
    factory<QrScanerFragmentView> { QrScanerFragment() }
    factory<IQrScanerFragmentPresenter> { QrScanerFragmentPresenter(get()) }
}
