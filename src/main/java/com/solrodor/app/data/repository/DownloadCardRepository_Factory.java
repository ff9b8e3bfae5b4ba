/*
 * Makes DownloadCardRepository from the general ApiService and the WalletRepository. create stores
 * both providers, get() resolves them, and newInstance calls the constructor.
 */
package com.solrodor.app.data.repository;

import com.solrodor.app.data.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DownloadCardRepository_Factory implements Factory<DownloadCardRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private DownloadCardRepository_Factory(Provider<ApiService> apiProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    this.apiProvider = apiProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
  }

  @Override
  public DownloadCardRepository get() {
    // Both dependencies are resolved on every call and a new repository is returned. Whether the
    // wallet repository is shared with the other repositories depends on its provider's scope.
    return newInstance(apiProvider.get(), walletRepositoryProvider.get());
  }

  public static DownloadCardRepository_Factory create(Provider<ApiService> apiProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    return new DownloadCardRepository_Factory(apiProvider, walletRepositoryProvider);
  }

  public static DownloadCardRepository newInstance(ApiService api,
      WalletRepository walletRepository) {
    return new DownloadCardRepository(api, walletRepository);
  }
}
