package com.solrodor.app

import androidx.hilt.work.HiltWorkerFactory
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import com.solrodor.app.presence.PresenceLifecycleObserver
import com.solrodor.app.utils.AppLifecycleObserver
import com.solrodor.app.utils.GiftSoundManager
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import okhttp3.OkHttpClient

/**
 * Builds the Hilt graph and injects it (Hilt_MirrorApplication), hands WorkManager the Hilt worker
 * factory (initialized on demand), registers the app-wide lifecycle observers and preloads the gift sounds.
 */
@HiltAndroidApp
class MirrorApplication : Hilt_MirrorApplication(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var okHttpClient: OkHttpClient
    @Inject lateinit var appLifecycleObserver: AppLifecycleObserver

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        super.onCreate()
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(appLifecycleObserver)
        lifecycle.addObserver(PresenceLifecycleObserver(this))
        GiftSoundManager.preload(this)
    }
}
