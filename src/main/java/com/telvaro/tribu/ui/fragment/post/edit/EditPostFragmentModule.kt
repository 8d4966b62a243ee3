/*
 * Koin definitions that create a new edit-post fragment and presenter on each request, with the
 * presenter's three dependencies taken from the container.
 */
package com.telvaro.tribu.ui.fragment.post.edit

import org.koin.dsl.module

val EditPostFragmentModule = module {
    factory<EditPostFragmentView> { EditPostFragment() }
    factory<IEditPostFragmentPresenter> { EditPostFragmentPresenter(get(), get(), get()) }
}
