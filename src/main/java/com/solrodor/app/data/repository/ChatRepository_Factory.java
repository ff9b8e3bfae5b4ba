/*
 * Builds ChatRepository from ten dependencies: the chat API service, the chat DAO, the WebSocket
 * client and connection manager, the chat event bus, the token store, the profile and wallet
 * repositories, an OkHttpClient and a SessionManager. create only stores one Dagger provider per
 * dependency. Each get() resolves all ten in constructor order and calls newInstance. Unlike
 * AuthRepository_Factory, nothing here is passed on as a provider, so every dependency, including
 * the profile and wallet repositories, must be fully built before the chat repository is.
 */
package com.solrodor.app.data.repository;

import com.solrodor.app.data.local.dao.ChatDao;
import com.solrodor.app.data.network.AuthTokenStore;
import com.solrodor.app.data.remote.ChatApiService;
import com.solrodor.app.network.ChatConnectionManager;
import com.solrodor.app.network.ChatWebSocketClient;
import com.solrodor.app.push.ChatEventBus;
import com.solrodor.app.utils.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class ChatRepository_Factory implements Factory<ChatRepository> {
  /**
   * Provides the chat-specific ChatApiService, not the general ApiService that the other
   * repositories in this document take.
   */
  private final Provider<ChatApiService> apiProvider;

  private final Provider<ChatDao> chatDaoProvider;

  private final Provider<ChatWebSocketClient> chatWebSocketClientProvider;

  private final Provider<ChatConnectionManager> chatConnectionManagerProvider;

  private final Provider<ChatEventBus> eventBusProvider;

  private final Provider<AuthTokenStore> authTokenStoreProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  /**
   * NetworkModule_ProvideOkHttpClientFactory is the factory in this document that produces this
   * type; its client already carries the auth, connectivity and logging interceptors.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private ChatRepository_Factory(Provider<ChatApiService> apiProvider,
      Provider<ChatDao> chatDaoProvider, Provider<ChatWebSocketClient> chatWebSocketClientProvider,
      Provider<ChatConnectionManager> chatConnectionManagerProvider,
      Provider<ChatEventBus> eventBusProvider, Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.apiProvider = apiProvider;
    this.chatDaoProvider = chatDaoProvider;
    this.chatWebSocketClientProvider = chatWebSocketClientProvider;
    this.chatConnectionManagerProvider = chatConnectionManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.authTokenStoreProvider = authTokenStoreProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public ChatRepository get() {
    // Resolution is eager and follows argument order. An exception from any provider, for example
    // the wallet repository's, therefore aborts before ChatRepository's constructor runs.
    return newInstance(apiProvider.get(), chatDaoProvider.get(), chatWebSocketClientProvider.get(), chatConnectionManagerProvider.get(), eventBusProvider.get(), authTokenStoreProvider.get(), profileRepositoryProvider.get(), okHttpClientProvider.get(), walletRepositoryProvider.get(), sessionManagerProvider.get());
  }

  public static ChatRepository_Factory create(Provider<ChatApiService> apiProvider,
      Provider<ChatDao> chatDaoProvider, Provider<ChatWebSocketClient> chatWebSocketClientProvider,
      Provider<ChatConnectionManager> chatConnectionManagerProvider,
      Provider<ChatEventBus> eventBusProvider, Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ChatRepository_Factory(apiProvider, chatDaoProvider, chatWebSocketClientProvider, chatConnectionManagerProvider, eventBusProvider, authTokenStoreProvider, profileRepositoryProvider, okHttpClientProvider, walletRepositoryProvider, sessionManagerProvider);
  }

  /**
   * Constructs the repository directly without Dagger. The arguments are positional and must
   * follow the constructor's order.
   */
  public static ChatRepository newInstance(ChatApiService api, ChatDao chatDao,
      ChatWebSocketClient chatWebSocketClient, ChatConnectionManager chatConnectionManager,
      ChatEventBus eventBus, AuthTokenStore authTokenStore, ProfileRepository profileRepository,
      OkHttpClient okHttpClient, WalletRepository walletRepository,
      SessionManager sessionManager) {
    return new ChatRepository(api, chatDao, chatWebSocketClient, chatConnectionManager, eventBus, authTokenStore, profileRepository, okHttpClient, walletRepository, sessionManager);
  }
}
