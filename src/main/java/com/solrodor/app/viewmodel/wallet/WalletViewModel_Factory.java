/*
 * Builds WalletViewModel instances for Dagger. The factory keeps one provider for each constructor
 * dependency: the wallet repository, the preference storage and the Context. Each get() call asks
 * every provider for a value and passes the three values to newInstance, which calls the
 * constructor. The constructor is private, so a factory can be obtained only through create().
 */
package com.solrodor.app.viewmodel.wallet;

import android.content.Context;

import com.solrodor.app.data.local.PreferenceStorage;
import com.solrodor.app.data.repository.WalletRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WalletViewModel_Factory implements Factory<WalletViewModel> {
  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<PreferenceStorage> preferenceStorageProvider;

  private final Provider<Context> contextProvider;

  private WalletViewModel_Factory(Provider<WalletRepository> walletRepositoryProvider,
      Provider<PreferenceStorage> preferenceStorageProvider, Provider<Context> contextProvider) {
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.preferenceStorageProvider = preferenceStorageProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public WalletViewModel get() {
    // Each provider's get() runs on every call, so whether two view models share a dependency
    // depends on how that provider is scoped.
    return newInstance(walletRepositoryProvider.get(), preferenceStorageProvider.get(), contextProvider.get());
  }

  public static WalletViewModel_Factory create(
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<PreferenceStorage> preferenceStorageProvider, Provider<Context> contextProvider) {
    return new WalletViewModel_Factory(walletRepositoryProvider, preferenceStorageProvider, contextProvider);
  }

  /**
   * Lets a caller that already holds the three dependencies build the view model without going
   * through providers.
   */
  public static WalletViewModel newInstance(WalletRepository walletRepository,
      PreferenceStorage preferenceStorage, Context context) {
    return new WalletViewModel(walletRepository, preferenceStorage, context);
  }
}
