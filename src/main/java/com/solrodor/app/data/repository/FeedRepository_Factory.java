/*
 * Builds FeedRepository from the ApiService, the MirrorDatabase, and the profile, auth and wallet
 * repositories. create stores a Dagger provider for each, and get() resolves all five eagerly
 * before passing them to newInstance. An AuthRepository is resolved here, while
 * AuthRepository_Factory gives AuthRepository only a provider of FeedRepository. That split lets
 * the two repositories reference each other without one construction waiting on the other.
 */
package com.solrodor.app.data.repository;

import com.solrodor.app.data.local.MirrorDatabase;
import com.solrodor.app.data.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FeedRepository_Factory implements Factory<FeedRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<MirrorDatabase> databaseProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  /**
   * This dependency is resolved eagerly in get(). It pairs with the deferred FeedRepository
   * provider in AuthRepository_Factory.
   */
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private FeedRepository_Factory(Provider<ApiService> apiProvider,
      Provider<MirrorDatabase> databaseProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    this.apiProvider = apiProvider;
    this.databaseProvider = databaseProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
  }

  @Override
  public FeedRepository get() {
    // Each call yields a new FeedRepository and also goes through authRepositoryProvider to obtain
    // an AuthRepository, which may create one depending on its scope.
    return newInstance(apiProvider.get(), databaseProvider.get(), profileRepositoryProvider.get(), authRepositoryProvider.get(), walletRepositoryProvider.get());
  }

  public static FeedRepository_Factory create(Provider<ApiService> apiProvider,
      Provider<MirrorDatabase> databaseProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    return new FeedRepository_Factory(apiProvider, databaseProvider, profileRepositoryProvider, authRepositoryProvider, walletRepositoryProvider);
  }

  /**
   * Constructs the repository directly. The five arguments must follow the constructor's order,
   * with the auth repository already built.
   */
  public static FeedRepository newInstance(ApiService api, MirrorDatabase database,
      ProfileRepository profileRepository, AuthRepository authRepository,
      WalletRepository walletRepository) {
    return new FeedRepository(api, database, profileRepository, authRepository, walletRepository);
  }
}
