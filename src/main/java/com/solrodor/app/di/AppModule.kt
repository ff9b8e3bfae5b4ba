/*
 * Supplies app-wide dependencies to Hilt's singleton component: the default FirebaseAuth, one Gson
 * instance and a single Room database file named mirror_db. Each DAO provider takes that database
 * as a parameter, so Hilt builds the database first, and every DAO it hands out reads and writes
 * the same underlying store.
 */
package com.solrodor.app.di

import android.content.Context

import androidx.room.Room

import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.solrodor.app.data.local.MirrorDatabase
import com.solrodor.app.data.local.dao.ChatDao
import com.solrodor.app.data.local.dao.HiddenPostDao
import com.solrodor.app.data.local.dao.NotificationDao
import com.solrodor.app.data.local.dao.PostDao
import com.solrodor.app.data.local.dao.ProfileDao
import com.solrodor.app.data.local.dao.RemoteKeysDao
import com.solrodor.app.data.local.dao.SearchUserDao
import com.solrodor.app.data.local.dao.WalletDao

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Because of the singleton scope, every injection site receives the same default FirebaseAuth
     * instance.
     */
    @Provides
    @Singleton
    fun provideFirebaseAuth(): FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * One shared Gson with default settings; no custom type adapters are registered here.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    // ─── Database ───────────────────────────────────────────
    // fallbackToDestructiveMigrationFrom wipes and rebuilds the DB when upgrading
    // from any of the listed old versions that lack proper Migration objects.
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): MirrorDatabase {
        // Room applies the registered migrations in sequence, so a database at version 25 steps
        // through 25→26→27→28→29 and keeps its data. A database at any version from 1 to 24 is
        // dropped and recreated empty.
        return Room.databaseBuilder(
            context,
            MirrorDatabase::class.java,
            "mirror_db"
        )
            .addMigrations(
                MirrorDatabase.MIGRATION_25_26,
                MirrorDatabase.MIGRATION_26_27,
                MirrorDatabase.MIGRATION_27_28,
                MirrorDatabase.MIGRATION_28_29,
            )
            // The listed versions (1–24) predate the migrations added above.
            .fallbackToDestructiveMigrationFrom(
                true,
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
                11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
                21, 22, 23, 24
            )
            .build()
    }

    // ─── DAOs ───────────────────────────────────────────────
    @Provides
    fun providePostDao(db: MirrorDatabase): PostDao = db.postDao()

    /**
     * These DAO providers are unscoped, so each injection asks the singleton database again; any
     * sharing comes from the database, not from these methods.
     */
    @Provides
    fun provideProfileDao(db: MirrorDatabase): ProfileDao = db.profileDao()

    @Provides
    fun provideChatDao(db: MirrorDatabase): ChatDao = db.chatDao()

    @Provides
    fun provideNotificationDao(db: MirrorDatabase): NotificationDao = db.notificationDao()

    @Provides
    fun provideSearchUserDao(db: MirrorDatabase): SearchUserDao = db.searchUserDao()

    @Provides
    fun provideRemoteKeysDao(db: MirrorDatabase): RemoteKeysDao = db.remoteKeysDao()

    @Provides
    fun provideHiddenPostDao(db: MirrorDatabase): HiddenPostDao = db.hiddenPostDao()

    @Provides
    fun provideWalletDao(db: MirrorDatabase): WalletDao = db.walletDao()
}
