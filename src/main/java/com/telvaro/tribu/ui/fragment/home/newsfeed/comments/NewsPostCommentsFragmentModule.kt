/*
 * Registers the comments view and presenter with Koin as factories, so every request builds a new
 * instance; the presenter's four constructor arguments are resolved by type.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.comments

import org.koin.core.module.Module
import org.koin.dsl.module

val NewsPostCommentsFragmentModule: Module = module {

    factory<NewsPostCommentsFragmentView> { NewsPostCommentsFragment() }

    // CompositeDisposable, IPostInteractor, IProfileInteractor, IOrganizationInteractor
    factory<INewsPostCommentsFragmentPresenter> {
        NewsPostCommentsFragmentPresenter(
            get(),
            get(),
            get(),
            get()
        )
    }

}
