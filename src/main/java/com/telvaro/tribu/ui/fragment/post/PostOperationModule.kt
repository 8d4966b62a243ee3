/*
 * Koin module that builds a new delete dialog and an interactor-backed post presenter on every
 * injection.
 */
package com.telvaro.tribu.ui.fragment.post

import com.telvaro.tribu.ui.base.view.BaseView
import org.koin.dsl.module

val PostOperationModule = module {
    factory {
        PostDeleteDialog()
    }
    factory<IPostOperationPresenter> {
        PostOperationPresenter(get())
    }
}
