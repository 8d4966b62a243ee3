package com.telvaro.tribu.ui.activity.photoeditor

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val PhotoEditorActivityModule = module {
    // Each injection builds a new presenter for the editor screen.
    factory<IPhotoEditorActivityPresenter> {
        PhotoEditorActivityPresenter(get(), androidContext())
    }
}
