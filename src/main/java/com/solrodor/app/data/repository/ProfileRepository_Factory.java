/*
 * Assembles ProfileRepository from eleven dependencies: the API service, three DAOs, the
 * notification repository, the database, the token store, the wallet repository, the session
 * manager, the chat repository and the Android Context. create captures one provider for each, and
 * get resolves them and calls newInstance, which forwards everything to the constructor in the
 * same order. The chat repository is handled differently from the rest: its provider is passed
 * through unresolved, so ProfileRepository decides when, or whether, a ChatRepository is obtained.
 */
package com.solrodor.app.data.repository;

import android.content.Context;

import com.solrodor.app.data.local.MirrorDatabase;
import com.solrodor.app.data.local.dao.NotificationDao;
import com.solrodor.app.data.local.dao.ProfileDao;
import com.solrodor.app.data.local.dao.SearchUserDao;
import com.solrodor.app.data.network.ApiService;
import com.solrodor.app.data.network.AuthTokenStore;
import com.solrodor.app.utils.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProfileRepository_Factory implements Factory<ProfileRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<ProfileDao> profileDaoProvider;

  private final Provider<SearchUserDao> searchUserDaoProvider;

  private final Provider<NotificationDao> notificationDaoProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  private final Provider<MirrorDatabase> databaseProvider;

  private final Provider<AuthTokenStore> authTokenStoreProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * Held like the other providers, but get never calls this one's get method; the provider object
   * itself reaches ProfileRepository.
   */
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<Context> contextProvider;

  private ProfileRepository_Factory(Provider<ApiService> apiProvider,
      Provider<ProfileDao> profileDaoProvider, Provider<SearchUserDao> searchUserDaoProvider,
      Provider<NotificationDao> notificationDaoProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<MirrorDatabase> databaseProvider, Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ChatRepository> chatRepositoryProvider, Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.profileDaoProvider = profileDaoProvider;
    this.searchUserDaoProvider = searchUserDaoProvider;
    this.notificationDaoProvider = notificationDaoProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
    this.databaseProvider = databaseProvider;
    this.authTokenStoreProvider = authTokenStoreProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ProfileRepository get() {
    // Ten providers are resolved here, but chatRepositoryProvider is passed as is. Building a
    // ProfileRepository therefore does not construct a ChatRepository; one is made only when
    // ProfileRepository calls the provider.
    return newInstance(apiProvider.get(), profileDaoProvider.get(), searchUserDaoProvider.get(), notificationDaoProvider.get(), notificationRepositoryProvider.get(), databaseProvider.get(), authTokenStoreProvider.get(), walletRepositoryProvider.get(), sessionManagerProvider.get(), chatRepositoryProvider, contextProvider.get());
  }

  /**
   * create only stores the providers and calls none of them. A dependency that is not ready at
   * wiring time causes no problem as long as it is ready by the first get.
   */
  public static ProfileRepository_Factory create(Provider<ApiService> apiProvider,
      Provider<ProfileDao> profileDaoProvider, Provider<SearchUserDao> searchUserDaoProvider,
      Provider<NotificationDao> notificationDaoProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<MirrorDatabase> databaseProvider, Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ChatRepository> chatRepositoryProvider, Provider<Context> contextProvider) {
    return new ProfileRepository_Factory(apiProvider, profileDaoProvider, searchUserDaoProvider, notificationDaoProvider, notificationRepositoryProvider, databaseProvider, authTokenStoreProvider, walletRepositoryProvider, sessionManagerProvider, chatRepositoryProvider, contextProvider);
  }

  /**
   * The chat parameter is typed javax.inject.Provider, and get passes its dagger.internal.Provider
   * here. Callers outside injection can therefore supply any javax.inject.Provider, for example
   * one wrapping an already built ChatRepository.
   */
  public static ProfileRepository newInstance(ApiService api, ProfileDao profileDao,
      SearchUserDao searchUserDao, NotificationDao notificationDao,
      NotificationRepository notificationRepository, MirrorDatabase database,
      AuthTokenStore authTokenStore, WalletRepository walletRepository,
      SessionManager sessionManager, javax.inject.Provider<ChatRepository> chatRepositoryProvider,
      Context context) {
    return new ProfileRepository(api, profileDao, searchUserDao, notificationDao, notificationRepository, database, authTokenStore, walletRepository, sessionManager, chatRepositoryProvider, context);
  }
}
