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
import com.telvaro.tribu.core.api.organization.IOrganizaionInteractor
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
 * Function object so it can be applied to any Koin module; it only registers definitions and
 * builds nothing itself.
 */
internal object CoinNetworkModule : (Module) -> Unit {

    /**
     * Every entry is a lazy single, so registration order does not set construction order: each
     * instance is built on first lookup, and its dependencies resolve then.
     */
    override fun invoke(module: Module) {

        // The scope and definition parameters are passed unchanged to each definition.
        module.single<HttpLoggingInterceptor> { loggingInterceptorDefinition.invoke(this, it) }

        // One shared builder; anything a consumer adds to it is seen by every later consumer of
        // this qualifier.
        module.single<OkHttpClient.Builder>(named("simpleOkHttpClientBuilder")) { simpleOkHttpClientBuilderDefinition.invoke(this, it) }

        module.single<OkHttpClient> { okHttpClientDefinition.invoke(this, it) }
        // Unqualified Retrofit lookups get this one; the two below are reached only by their exact
        // qualifier strings.
        module.single<Retrofit> { retrofitDefinition.invoke(this, it) }
        // A misspelled qualifier fails the lookup rather than falling back to the default
        // Retrofit.
        module.single<Retrofit>(named("serializeNulls")) { serializeNullsRetrofitDefinition.invoke(this, it) }
        module.single<Retrofit>(named("googleTranslate")) { googleTranslateRetrofitDefinition.invoke(this, it) }

        //endpoints

        module.single<AuthService> { authServiceDefinition.invoke(this, it) }
        module.single<OrganizationService> { organizationServiceDefinition.invoke(this, it) }
        module.single<ProfileService> { profileServiceDefinition.invoke(this, it) }
        module.single<DeviceService> { deviceServiceDefinition.invoke(this, it) }
        module.single<AnalyticsService> { analyticsServiceDefinition.invoke(this, it) }
        module.single<OpportunityService> { opportunityServiceDefinition.invoke(this, it) }
        module.single<PostService> { postServiceDefinition.invoke(this, it) }
        module.single<ChatService> { chatServiceDefinition.invoke(this, it) }
        module.single<ReportService> { reportServiceDefinition.invoke(this, it) }
        module.single<TranslateService> { translateServiceDefinition.invoke(this, it) }


        //interactors
        module.single<IAuthInteractor> { authInteractorDefinition.invoke(this, it) }
        module.single<IOrganizaionInteractor> { organizationInteractorDefinition.invoke(this, it) }
        module.single<IProfileInteractor> { profileInteractorDefinition.invoke(this, it) }
        module.single<IDeviceInteractor> { deviceInteractorDefinition.invoke(this, it) }
        module.single<IAnalyticsInteractor> { analyticsInteractorDefinition.invoke(this, it) }
        module.single<IOpportunityInteractor> { opportunityInteractorDefinition.invoke(this, it) }
        module.single<IPostInteractor> { postInteractorDefinition.invoke(this, it) }
        module.single<IChatInteractor> { chatInteractorDefinition.invoke(this, it) }
        module.single<IReportInteractor> { reportInteractorDefinition.invoke(this, it) }
        module.single<ITranslateInteractor> { translateInteractorDefinition.invoke(this, it) }
        module.single<IMessagesProvider> { messagesProviderDefinition.invoke(this, it) }

        // Registered as single, so all lookups share one instance.
        module.single<IPushConsumer> { pushConsumerDefinition.invoke(this, it) }

        //consumers and providers
        module.single<EventsDateFormatProvider> { eventsDateFormatProviderDefinition.invoke(this, it) }


    }
}
