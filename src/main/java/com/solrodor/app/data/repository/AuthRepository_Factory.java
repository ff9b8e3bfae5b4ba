/*
 * Assembles AuthRepository from fifteen dependencies: the API service, token store, preferences,
 * Firebase auth and local database; the chat, notification, profile, feed, wallet and media card
 * repositories; the chat connection objects, call signaling and a Context. The factory stores one
 * Dagger provider per dependency. get() resolves fourteen of them immediately but hands the
 * FeedRepository provider itself to the constructor. FeedRepository_Factory.get() resolves an
 * AuthRepository, so resolving the feed repository here as well would make each construction wait
 * on the other.
 */
package com.solrodor.app.data.repository;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.solrodor.app.data.local.MirrorDatabase;
import com.solrodor.app.data.local.PreferenceStorage;
import com.solrodor.app.data.network.ApiService;
import com.solrodor.app.data.network.AuthTokenStore;
import com.solrodor.app.network.ChatConnectionManager;
import com.solrodor.app.network.ChatWebSocketClient;
import com.solrodor.app.push.CallSignalingManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<AuthTokenStore> authTokenStoreProvider;

  private final Provider<PreferenceStorage> preferenceStorageProvider;

  private final Provider<FirebaseAuth> firebaseAuthProvider;

  private final Provider<MirrorDatabase> databaseProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  /**
   * Kept as a provider and passed on unresolved; see get().
   */
  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<MediaCardRepository> mediaCardRepositoryProvider;

  private final Provider<ChatConnectionManager> chatConnectionManagerProvider;

  private final Provider<ChatWebSocketClient> chatWebSocketClientProvider;

  private final Provider<CallSignalingManager> callSignalingManagerProvider;

  private final Provider<Context> contextProvider;

  /**
   * All fifteen providers are stored in the same positions that create receives them and get()
   * reads them. The arguments are positional, so any reordering must be applied in all four
   * places.
   */
  private AuthRepository_Factory(Provider<ApiService> apiProvider,
      Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<PreferenceStorage> preferenceStorageProvider,
      Provider<FirebaseAuth> firebaseAuthProvider, Provider<MirrorDatabase> databaseProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<MediaCardRepository> mediaCardRepositoryProvider,
      Provider<ChatConnectionManager> chatConnectionManagerProvider,
      Provider<ChatWebSocketClient> chatWebSocketClientProvider,
      Provider<CallSignalingManager> callSignalingManagerProvider,
      Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.authTokenStoreProvider = authTokenStoreProvider;
    this.preferenceStorageProvider = preferenceStorageProvider;
    this.firebaseAuthProvider = firebaseAuthProvider;
    this.databaseProvider = databaseProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.mediaCardRepositoryProvider = mediaCardRepositoryProvider;
    this.chatConnectionManagerProvider = chatConnectionManagerProvider;
    this.chatWebSocketClientProvider = chatWebSocketClientProvider;
    this.callSignalingManagerProvider = callSignalingManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthRepository get() {
    // feedRepositoryProvider is the one argument without .get(). AuthRepository receives the
    // provider, so this call itself does not resolve a FeedRepository.
    return newInstance(apiProvider.get(), authTokenStoreProvider.get(), preferenceStorageProvider.get(), firebaseAuthProvider.get(), databaseProvider.get(), chatRepositoryProvider.get(), notificationRepositoryProvider.get(), profileRepositoryProvider.get(), feedRepositoryProvider, walletRepositoryProvider.get(), mediaCardRepositoryProvider.get(), chatConnectionManagerProvider.get(), chatWebSocketClientProvider.get(), callSignalingManagerProvider.get(), contextProvider.get());
  }

  /**
   * create is the entry point for wiring. It takes providers in the same fifteen positions the
   * constructor stores and resolves none of them, so no dependency is built until get() runs.
   */
  public static AuthRepository_Factory create(Provider<ApiService> apiProvider,
      Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<PreferenceStorage> preferenceStorageProvider,
      Provider<FirebaseAuth> firebaseAuthProvider, Provider<MirrorDatabase> databaseProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<MediaCardRepository> mediaCardRepositoryProvider,
      Provider<ChatConnectionManager> chatConnectionManagerProvider,
      Provider<ChatWebSocketClient> chatWebSocketClientProvider,
      Provider<CallSignalingManager> callSignalingManagerProvider,
      Provider<Context> contextProvider) {
    return new AuthRepository_Factory(apiProvider, authTokenStoreProvider, preferenceStorageProvider, firebaseAuthProvider, databaseProvider, chatRepositoryProvider, notificationRepositoryProvider, profileRepositoryProvider, feedRepositoryProvider, walletRepositoryProvider, mediaCardRepositoryProvider, chatConnectionManagerProvider, chatWebSocketClientProvider, callSignalingManagerProvider, contextProvider);
  }

  /**
   * The feed parameter is typed as javax.inject.Provider, so the dagger.internal.Provider stored
   * by this factory is accepted as is. Direct callers of newInstance must pass a provider there,
   * not a FeedRepository.
   */
  public static AuthRepository newInstance(ApiService api, AuthTokenStore authTokenStore,
      PreferenceStorage preferenceStorage, FirebaseAuth firebaseAuth, MirrorDatabase database,
      ChatRepository chatRepository, NotificationRepository notificationRepository,
      ProfileRepository profileRepository, javax.inject.Provider<FeedRepository> feedRepositoryProvider,
      WalletRepository walletRepository, MediaCardRepository mediaCardRepository,
      ChatConnectionManager chatConnectionManager, ChatWebSocketClient chatWebSocketClient,
      CallSignalingManager callSignalingManager, Context context) {
    // Calls the constructor directly with all fifteen arguments in order; the feed provider goes
    // through unchanged.
    return new AuthRepository(api, authTokenStore, preferenceStorage, firebaseAuth, database, chatRepository, notificationRepository, profileRepository, feedRepositoryProvider, walletRepository, mediaCardRepository, chatConnectionManager, chatWebSocketClient, callSignalingManager, context);
  }
}
