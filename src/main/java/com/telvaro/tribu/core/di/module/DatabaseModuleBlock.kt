/*
 * Registers singletons for the Room database, its profile, user, post and chat DAOs, the disk
 * wrappers built on those DAOs, an ExoPlayer and an AndroidFileSystem. Koin builds a single on
 * first request, so the order of these lines does not matter, but each wrapper needs its DAO and
 * each DAO needs the database.
 */
package com.telvaro.tribu.core.di.module

import com.google.android.exoplayer2.ExoPlayer
import com.google.modernstorage.storage.AndroidFileSystem
import com.telvaro.tribu.core.model.room.AbsDatabase
import com.telvaro.tribu.core.model.room.chat.ChatDao
import com.telvaro.tribu.core.model.room.chat.ChatDisk
import com.telvaro.tribu.core.model.room.organization.OrganizationDisk
import com.telvaro.tribu.core.model.room.post.PostDao
import com.telvaro.tribu.core.model.room.post.PostDisk
import com.telvaro.tribu.core.model.room.profile.ProfileDao
import com.telvaro.tribu.core.model.room.profile.ProfileDisk
import com.telvaro.tribu.core.model.room.user.UserDao
import com.telvaro.tribu.core.model.room.user.UserDisk
import org.koin.android.ext.koin.androidApplication
import org.koin.core.module.Module

internal object DatabaseModuleBlock : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        // override = false makes Koin reject a second definition of the same type rather than
        // silently replace it.
        module.single(override = false) { AbsDatabase.getInstance(androidApplication()) }

        // Each DAO comes from the one database singleton, so all of them share one Room instance.
        module.single(override = false) { get<AbsDatabase>().profileDao() }
        module.single(override = false) { get<AbsDatabase>().userDao() }
        module.single(override = false) { get<AbsDatabase>().postDao() }
        module.single(override = false) { get<AbsDatabase>().chatDao() }

        module.single(override = false) { ProfileDisk(get<ProfileDao>()) }
        module.single(override = false) { PostDisk(get<PostDao>()) }
        module.single(override = false) { UserDisk(get<UserDao>()) }
        // Both arguments are inferred from OrganizationDisk's parameter types and must match
        // definitions present in the graph.
        module.single(override = false) { OrganizationDisk(get(), get()) }
        module.single(override = false) { ChatDisk(get<ChatDao>()) }

        // The explicit type parameter binds this under ExoPlayer rather than whatever concrete
        // type build returns.
        module.single<ExoPlayer>(override = false) { ExoPlayer.Builder(androidApplication()).build() }
        module.single(override = false) {
            AndroidFileSystem(androidApplication())
        }
    }
}
