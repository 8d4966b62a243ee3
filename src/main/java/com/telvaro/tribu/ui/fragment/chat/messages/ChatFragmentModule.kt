/*
 * Tells Koin how to build the chat screen's view and presenter. Both are factory bindings, so
 * every lookup creates a new instance. The presenter's eight constructor arguments are resolved
 * from other Koin definitions, and the lookup fails if any of them is missing.
 */
package com.telvaro.tribu.ui.fragment.chat.messages

import android.content.Context
import com.google.modernstorage.storage.AndroidFileSystem
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.auth.IAuthInteractor
import com.telvaro.tribu.core.api.chat.IChatInteractor
import com.telvaro.tribu.core.api.chat.IMessagesProvider
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.module.Module
import org.koin.dsl.module

val ChatFragmentModule: Module = module {
    factory<ChatFragmentView> { ChatFragment() }
    factory<IChatFragmentPresenter> {
        ChatFragmentPresenter(
            get<CompositeDisposable>(),
            get<IAuthInteractor>(),
            get<IChatInteractor>(),
            get<IMessagesProvider>(),
            get<IAnalyticsInteractor>(),
            get<IOpportunityInteractor>(),
            get<Context>(),
            get<AndroidFileSystem>(),
        )
    }
}
