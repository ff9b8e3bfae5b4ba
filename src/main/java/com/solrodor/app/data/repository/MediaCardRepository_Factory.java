/*
 * Supplies MediaCardRepository objects in the same way. create captures providers for the API
 * service and the wallet repository, get resolves both at call time, and newInstance constructs
 * the repository with them in that order.
 */
package com.solrodor.app.data.repository;

import com.solrodor.app.data.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MediaCardRepository_Factory implements Factory<MediaCardRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private MediaCardRepository_Factory(Provider<ApiService> apiProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    this.apiProvider = apiProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
  }

  @Override
  public MediaCardRepository get() {
    // newInstance always calls new, so two get calls give two distinct MediaCardRepository
    // instances, even if the providers hand back the same dependencies.
    return newInstance(apiProvider.get(), walletRepositoryProvider.get());
  }

  public static MediaCardRepository_Factory create(Provider<ApiService> apiProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    return new MediaCardRepository_Factory(apiProvider, walletRepositoryProvider);
  }

  public static MediaCardRepository newInstance(ApiService api, WalletRepository walletRepository) {
    return new MediaCardRepository(api, walletRepository);
  }
}
