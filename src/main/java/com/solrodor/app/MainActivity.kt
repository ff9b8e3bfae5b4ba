package com.solrodor.app

import android.os.Bundle
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.solrodor.app.auth.AuthEventBus
import com.solrodor.app.data.network.AuthTokenStore
import com.solrodor.app.data.repository.AuthRepository
import com.solrodor.app.data.repository.ChatRepository
import com.solrodor.app.data.repository.ProfileRepository
import com.solrodor.app.databinding.ActivityMainBinding
import com.solrodor.app.push.ChatEventBus
import com.solrodor.app.ui.theme.MirrorTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The app's single activity: activity_main's ComposeView holds the splash, then the navigation
 * host of the screens ([MainScreen]). A push's intent names in its extras the screen to open.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var eventBus: ChatEventBus
    @Inject lateinit var authTokenStore: AuthTokenStore
    @Inject lateinit var authRepository: AuthRepository
    @Inject lateinit var firebaseAuth: FirebaseAuth
    @Inject lateinit var authEventBus: AuthEventBus
    @Inject lateinit var gson: Gson
    @Inject lateinit var profileRepository: ProfileRepository
    @Inject lateinit var chatRepository: ChatRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme.Mirror.Starting only covers the window until the first frame.
        setTheme(R.style.Theme_Mirror)
        super.onCreate(savedInstanceState)
        val binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.composeView.setContent {
            MirrorTheme { MainScreen(this) }
        }
    }
}
