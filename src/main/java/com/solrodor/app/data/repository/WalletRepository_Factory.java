/*
 * Produces WalletRepository objects backed by the API service, the wallet DAO, the session manager
 * and preference storage. create records the four providers, and get resolves them on each call
 * and passes them to newInstance, which constructs a new repository. The gift, media card and
 * profile repositories each take a WalletRepository, which their factories reach through a
 * Provider.
 */
package com.solrodor.app.data.repository;

import com.solrodor.app.data.local.PreferenceStorage;
import com.solrodor.app.data.local.dao.WalletDao;
import com.solrodor.app.data.network.ApiService;
import com.solrodor.app.utils.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WalletRepository_Factory implements Factory<WalletRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<WalletDao> walletDaoProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<PreferenceStorage> preferenceStorageProvider;

  private WalletRepository_Factory(Provider<ApiService> apiProvider,
      Provider<WalletDao> walletDaoProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<PreferenceStorage> preferenceStorageProvider) {
    this.apiProvider = apiProvider;
    this.walletDaoProvider = walletDaoProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.preferenceStorageProvider = preferenceStorageProvider;
  }

  @Override
  public WalletRepository get() {
    // Each call builds a new WalletRepository. Whether those repositories share one instance
    // depends on the provider they are given, not on this factory.
    return newInstance(apiProvider.get(), walletDaoProvider.get(), sessionManagerProvider.get(), preferenceStorageProvider.get());
  }

  public static WalletRepository_Factory create(Provider<ApiService> apiProvider,
      Provider<WalletDao> walletDaoProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<PreferenceStorage> preferenceStorageProvider) {
    return new WalletRepository_Factory(apiProvider, walletDaoProvider, sessionManagerProvider, preferenceStorageProvider);
  }

  public static WalletRepository newInstance(ApiService api, WalletDao walletDao,
      SessionManager sessionManager, PreferenceStorage preferenceStorage) {
    return new WalletRepository(api, walletDao, sessionManager, preferenceStorage);
  }
}
