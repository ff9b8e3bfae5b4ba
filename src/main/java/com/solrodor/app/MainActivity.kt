package com.solrodor.app

import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.solrodor.app.auth.AuthEventBus
import com.solrodor.app.data.network.AuthTokenStore
import com.solrodor.app.data.repository.AuthRepository
import com.solrodor.app.data.repository.ChatRepository
import com.solrodor.app.data.repository.ProfileRepository
import com.solrodor.app.push.ChatEventBus
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The app's single activity. Only its injected fields are here so far; the screens and their
 * navigation host come with the start of the app.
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
}
