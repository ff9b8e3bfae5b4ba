/*
 * Builds GiftRepository instances from two injected dependencies. create stores the providers, and
 * each get call pulls an ApiService and a WalletRepository from them and passes both to
 * newInstance, which calls the constructor.
 */
package com.solrodor.app.data.repository;

import com.solrodor.app.data.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GiftRepository_Factory implements Factory<GiftRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private GiftRepository_Factory(Provider<ApiService> apiProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    this.apiProvider = apiProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
  }

  @Override
  public GiftRepository get() {
    // The providers are read on every call and nothing is cached here, so each get returns a new
    // GiftRepository.
    return newInstance(apiProvider.get(), walletRepositoryProvider.get());
  }

  public static GiftRepository_Factory create(Provider<ApiService> apiProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    return new GiftRepository_Factory(apiProvider, walletRepositoryProvider);
  }

  public static GiftRepository newInstance(ApiService api, WalletRepository walletRepository) {
    return new GiftRepository(api, walletRepository);
  }
}
