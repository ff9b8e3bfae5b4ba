/*
 * Supplies GiftListViewModel instances from a gift repository, a wallet repository, a profile
 * repository and an Android Context. create only stores the four providers. Each get call resolves
 * them and passes the results to newInstance, which runs the GiftListViewModel constructor.
 * newInstance can also be called directly with objects that are already built, which skips the
 * providers.
 */
package com.solrodor.app.viewmodel;

import android.content.Context;

import com.solrodor.app.data.repository.GiftRepository;
import com.solrodor.app.data.repository.ProfileRepository;
import com.solrodor.app.data.repository.WalletRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GiftListViewModel_Factory implements Factory<GiftListViewModel> {
  private final Provider<GiftRepository> giftRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<Context> contextProvider;

  /**
   * The constructor is private, so create is the only way to get a factory, and it stores each
   * provider unchanged.
   */
  private GiftListViewModel_Factory(Provider<GiftRepository> giftRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider, Provider<Context> contextProvider) {
    this.giftRepositoryProvider = giftRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public GiftListViewModel get() {
    // Resolves the gift, wallet and profile providers, then Context, and builds a new view model
    // each call. If one provider throws, the later ones are never resolved.
    return newInstance(giftRepositoryProvider.get(), walletRepositoryProvider.get(), profileRepositoryProvider.get(), contextProvider.get());
  }

  public static GiftListViewModel_Factory create(Provider<GiftRepository> giftRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider, Provider<Context> contextProvider) {
    return new GiftListViewModel_Factory(giftRepositoryProvider, walletRepositoryProvider, profileRepositoryProvider, contextProvider);
  }

  public static GiftListViewModel newInstance(GiftRepository giftRepository,
      WalletRepository walletRepository, ProfileRepository profileRepository, Context context) {
    return new GiftListViewModel(giftRepository, walletRepository, profileRepository, context);
  }
}
