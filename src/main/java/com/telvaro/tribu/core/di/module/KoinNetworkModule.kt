/*
 * Registers the network layer in a Koin module as singletons: an HTTP logging interceptor, an
 * OkHttp builder and client, three Retrofit instances told apart by qualifier, endpoint services,
 * interactors, a messages provider, a push consumer and a date-format provider. Each definition
 * delegates to a factory object and passes it the resolving scope and definition parameters, so
 * the factory can look up what it needs. Koin creates a single lazily on its first request and
 * caches it, so the order of registration here does not fix the order of creation.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.analytics.AnalyticsService
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.auth.AuthService
import com.telvaro.tribu.core.api.auth.IAuthInteractor
import com.telvaro.tribu.core.api.chat.ChatService
import com.telvaro.tribu.core.api.chat.IChatInteractor
import com.telvaro.tribu.core.api.chat.IMessagesProvider
import com.telvaro.tribu.core.api.device.DeviceService
import com.telvaro.tribu.core.api.device.IDeviceInteractor
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.opportunity.OpportunityService
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.organization.OrganizationService
import com.telvaro.tribu.core.api.post.IPostInteractor
import com.telvaro.tribu.core.api.post.PostService
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.api.profile.ProfileService
import com.telvaro.tribu.core.api.report.IReportInteractor
import com.telvaro.tribu.core.api.report.ReportService
import com.telvaro.tribu.core.api.translate.ITranslateInteractor
import com.telvaro.tribu.core.api.translate.TranslateService
import com.telvaro.tribu.core.fcm.IPushConsumer
import com.telvaro.tribu.core.util.EventsDateFormatProvider
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import retrofit2.Retrofit

/**
 * As a (Module) -> Unit it is called with a module that already exists, and it adds definitions to
 * that module instead of creating a new one.
 */
internal object KoinNetworkModule : (Module) -> Unit {

    override fun invoke(module: Module) {

        // Inside each lambda, this is the Koin Scope and it is the DefinitionParameters of the
        // current request; every definition below forwards both unchanged.
        module.single<HttpLoggingInterceptor> { HttpLoggingInterceptorDefinition.invoke(this, it) }

        // A consumer must request this builder with the same named qualifier, because a plain
        // OkHttpClient.Builder lookup will not find it.
        module.single<OkHttpClient.Builder>(named("simpleOkHttpClientBuilder")) { OkHttpClientBuilderFactory.invoke(this, it) }

        module.single<OkHttpClient> { OkHttpClientDefinition.invoke(this, it) }
        // Three Retrofit singletons share one type, so a plain Retrofit lookup returns only this
        // unqualified one; the other two must be requested by their qualifier names.
        module.single<Retrofit> { GsonRetrofitDefinition.invoke(this, it) }
        module.single<Retrofit>(named("serializeNulls")) { SerializeNullsRetrofitDefinition.invoke(this, it) }
        module.single<Retrofit>(named("googleTranslate")) { TranslationRetrofitDefinition.invoke(this, it) }

        //endpoints

        module.single<AuthService> { AuthServiceDefinition.invoke(this, it) }
        module.single<OrganizationService> { OrganizationServiceDefinition.invoke(this, it) }
        module.single<ProfileService> { ProfileServiceDefinition.invoke(this, it) }
        module.single<DeviceService> { DeviceServiceDefinition.invoke(this, it) }
        module.single<AnalyticsService> { AnalyticsServiceDefinition.invoke(this, it) }
        module.single<OpportunityService> { OpportunityServiceDefinition.invoke(this, it) }
        module.single<PostService> { PostServiceDefinition.invoke(this, it) }
        module.single<ChatService> { ChatServiceDefinition.invoke(this, it) }
        module.single<ReportService> { ReportServiceFactory.invoke(this, it) }
        module.single<TranslateService> { TranslateServiceFactory.invoke(this, it) }


        //interactors
        module.single<IAuthInteractor> { AuthInteractorFactory.invoke(this, it) }
        // A single<T> binds only to its type argument, so each interactor is reachable through its
        // interface type and not through the concrete class its factory returns.
        module.single<IOrganizationInteractor> { OrganizationInteractorFactory.invoke(this, it) }
        module.single<IProfileInteractor> { ProfileInteractorFactory.invoke(this, it) }
        module.single<IDeviceInteractor> { DeviceInteractorFactory.invoke(this, it) }
        module.single<IAnalyticsInteractor> { AnalyticsInteractorFactory.invoke(this, it) }
        module.single<IOpportunityInteractor> { OpportunityInteractorFactory.invoke(this, it) }
        module.single<IPostInteractor> { PostInteractorFactory.invoke(this, it) }
        module.single<IChatInteractor> { ChatInteractorFactory.invoke(this, it) }
        module.single<IReportInteractor> { ReportInteractorFactory.invoke(this, it) }
        module.single<ITranslateInteractor> { TranslateInteractorFactory.invoke(this, it) }
        module.single<IMessagesProvider> { MessagesProviderDefinition.invoke(this, it) }

        module.single<IPushConsumer> { PushConsumerDefinition.invoke(this, it) }

        //consumers and providers
        module.single<EventsDateFormatProvider> { EventsDateFormatProviderDefinition.invoke(this, it) }


    }
}
