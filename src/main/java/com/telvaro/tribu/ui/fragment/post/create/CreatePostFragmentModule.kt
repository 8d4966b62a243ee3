/*
 * Registers Koin factories, so every request builds a new create-post fragment and a new
 * presenter.
 */
package com.telvaro.tribu.ui.fragment.post.create

import org.koin.dsl.module

val CreatePostFragmentModule = module {
    factory<CreatePostFragmentView> { CreatePostFragment() }

    factory<ICreatePostFragmentPresenter> {
        CreatePostFragmentPresenter(
            get(),
            get(),
            get()
        )
    }
}
