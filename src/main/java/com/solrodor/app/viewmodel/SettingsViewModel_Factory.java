/*
 * Builds SettingsViewModel objects from profile, wallet and auth repositories, an AuthEventBus and
 * a Context. create() stores five providers. Each get() reads all five and passes their values to
 * newInstance, which calls the constructor with the same arguments in the same order. If the view
 * model's constructor changes, the parameter order in get(), in newInstance and in the constructor
 * call must change together.
 */
package com.solrodor.app.viewmodel;

import android.content.Context;

import com.solrodor.app.auth.AuthEventBus;
import com.solrodor.app.data.repository.AuthRepository;
import com.solrodor.app.data.repository.ProfileRepository;
import com.solrodor.app.data.repository.WalletRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<AuthEventBus> authEventBusProvider;

  private final Provider<Context> contextProvider;

  /**
   * The constructor is private, so callers get a factory through create().
   */
  private SettingsViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider, Provider<AuthEventBus> authEventBusProvider,
      Provider<Context> contextProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.authEventBusProvider = authEventBusProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsViewModel get() {
    // The providers are read left to right on every call, so each get() returns a distinct view
    // model.
    return newInstance(profileRepositoryProvider.get(), walletRepositoryProvider.get(), authRepositoryProvider.get(), authEventBusProvider.get(), contextProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<AuthEventBus> authEventBusProvider, Provider<Context> contextProvider) {
    return new SettingsViewModel_Factory(profileRepositoryProvider, walletRepositoryProvider, authRepositoryProvider, authEventBusProvider, contextProvider);
  }

  /**
   * Builds the view model directly from values the caller already holds, bypassing the providers.
   */
  public static SettingsViewModel newInstance(ProfileRepository profileRepository,
      WalletRepository walletRepository, AuthRepository authRepository, AuthEventBus authEventBus,
      Context context) {
    return new SettingsViewModel(profileRepository, walletRepository, authRepository, authEventBus, context);
  }
}
