/*
 * Declares the Koin modules that wire the app: a Room database with its DAOs and disk wrappers, a
 * looping ExoPlayer, an OkHttp and Retrofit stack, RxJava disposables and GCM messaging. Every
 * module and single here sets createdAtStart to false, so a single is built on first request and
 * then reused within its Koin container, while a factory builds a new object on every resolution.
 * Dependencies are resolved by type through get(), so each requested type must be declared in some
 * module that is loaded alongside.
 */
package com.telvaro.tribu.core.di.module

import androidx.room.Room
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.gms.gcm.GoogleCloudMessaging
import com.google.modernstorage.storage.AndroidFileSystem
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.telvaro.tribu.core.model.room.AbsDatabase
import com.telvaro.tribu.core.model.room.chat.ChatDisk
import com.telvaro.tribu.core.model.room.organization.OrganizationDisk
import com.telvaro.tribu.core.model.room.post.PostDisk
import com.telvaro.tribu.core.model.room.profile.ProfileDisk
import com.telvaro.tribu.core.model.room.user.UserDisk
import com.telvaro.tribu.core.util.MIGRATION_4_5
import com.telvaro.tribu.core.util.MIGRATION_5_6
import com.telvaro.tribu.core.util.MIGRATION_6_7
import com.telvaro.tribu.core.util.MIGRATION_7_8
import io.reactivex.disposables.CompositeDisposable
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Qualifiers of the module values that supportModule holds (declared first: top-level values
// initialise in file order, and supportModule reads them).
val SUPPORT_NETWORK = named("SUPPORT_NETWORK")
val SUPPORT_TIMELINE = named("SUPPORT_TIMELINE")
val SUPPORT_DB = named("SUPPORT_DB")

/**
 * Each single's value is a whole Module, not a service, keyed by the qualifiers above. The lambdas
 * run only on resolution, so the modules declared further down are read then.
 */
val supportModule = module(override = false, createdAtStart = false) {
    single(SUPPORT_NETWORK, createdAtStart = false) { koinNetworkModule }
    single(SUPPORT_TIMELINE, createdAtStart = false) { gcmBlockModule }
    single(SUPPORT_DB, createdAtStart = false) { databaseModule }
}

val databaseModule = module(override = false, createdAtStart = false) {
    single {
        // Room opens a database from version 4 or later through this chain of migrations. An older
        // or unbridged version has no path, and the build fails when the database is opened.
        Room
            .databaseBuilder(androidApplication(), AbsDatabase::class.java, "tribu_DB")
            .addMigrations(
                MIGRATION_4_5,
                MIGRATION_5_6,
                MIGRATION_6_7,
                MIGRATION_7_8
            )
            .allowMainThreadQueries()
            .build()
    }

    // Every DAO comes from the one shared AbsDatabase single, so all of them use the same
    // connection pool.
    single { get<AbsDatabase>().profileDao() }
    single { get<AbsDatabase>().userDao() }
    single { get<AbsDatabase>().postDao() }
    single { get<AbsDatabase>().chatDao() }

    single { ProfileDisk(get()) }
    single { PostDisk(get()) }
    single { UserDisk(get()) }
    // Both arguments are resolved by their parameter types from the definitions in this module.
    single { OrganizationDisk(get(), get()) }
    single { ChatDisk(get()) }

    single {
        ExoPlayer
            .Builder(androidContext())
            .build()
            .apply {
                // One player is shared across the app, so this looping setting applies to every
                // caller that uses it.
                repeatMode = Player.REPEAT_MODE_ALL
            }
    }

    single { AndroidFileSystem(androidContext()) }
}

val networkModule = module(override = false, createdAtStart = false) {
    // As a factory, this builds a fresh client with HTTP caching off each time one is requested.
    factory { OkHttpClient.Builder().cache(null).build() }

    single {
        // The single Retrofit instance takes its client from the factory above once, on first
        // creation.
        Retrofit.Builder()
            .baseUrl("http://000.000.000.000/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(get())
            .build()
    }
}

val compositeDisposableModule = module {
    // A factory, so each consumer gets its own container, and disposing one leaves the others
    // alone.
    factory { CompositeDisposable() }
}

val gcmModule = module(override = false, createdAtStart = false) {
    factory { GoogleCloudMessaging.newInstance(androidContext()) }
}

// The fullest network definitions (services, interactors, Retrofits, providers) with the Gsons and
// Resources they resolve; the app component loads this one in place of networkModule.
val koinNetworkModule = module(override = false, createdAtStart = false) {
    KoinNetworkModule(this)
    single(definition = KoinModuleSupportGson)
    // Two Gson definitions of the same type can coexist because this one carries the
    // "serializeNulls" qualifier. The unqualified one is returned for a plain get().
    single(named("serializeNulls"), definition = KoinModuleSupportGsonSerializeNulls)
    single(definition = KoinModuleSupportResources)
}

// The push controller with its receiver and provider; loaded in place of gcmModule.
val gcmBlockModule = module(override = false, createdAtStart = false) {
    GcmModuleBlock(this)
}
