/*
 * Registers the screen's view and presenter as Koin factories, so each injection gets a new
 * instance; the presenter's disposable and interactor come from the graph.
 */
package com.telvaro.tribu.ui.fragment.chat.adminslist

import com.telvaro.tribu.core.api.chat.IChatInteractor
import io.reactivex.disposables.CompositeDisposable
import org.koin.dsl.module

val ChatAdminsListingFragmentModule = module {
    factory<ChatAdminsListingView> { ChatAdminsListingFragment() }
    factory<IChatAdminsListingPresenter> {
        ChatAdminsListingPresenter(
            get<CompositeDisposable>(),
            get<IChatInteractor>()
        )
    }
}
