/*
 * Supplies FeedViewModel instances built from six repositories and an Android Context. create only
 * stores the providers. Each get call resolves all of them and passes the results to newInstance,
 * which runs the FeedViewModel constructor. newInstance can also be called directly with objects
 * that are already built, bypassing the providers entirely. Whether repositories are shared
 * between view models depends on how the providers are scoped, not on this factory.
 */
package com.solrodor.app.viewmodel;

import android.content.Context;

import com.solrodor.app.data.repository.AuthRepository;
import com.solrodor.app.data.repository.DownloadCardRepository;
import com.solrodor.app.data.repository.FeedRepository;
import com.solrodor.app.data.repository.MediaCardRepository;
import com.solrodor.app.data.repository.ProfileRepository;
import com.solrodor.app.data.repository.WalletRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FeedViewModel_Factory implements Factory<FeedViewModel> {
  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<MediaCardRepository> mediaCardRepositoryProvider;

  private final Provider<DownloadCardRepository> downloadCardRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<Context> contextProvider;

  /**
   * The constructor is private, so create is the only way to get a factory, and it stores each
   * argument unchanged.
   */
  private FeedViewModel_Factory(Provider<FeedRepository> feedRepositoryProvider,
      Provider<MediaCardRepository> mediaCardRepositoryProvider,
      Provider<DownloadCardRepository> downloadCardRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider, Provider<Context> contextProvider) {
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.mediaCardRepositoryProvider = mediaCardRepositoryProvider;
    this.downloadCardRepositoryProvider = downloadCardRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public FeedViewModel get() {
    // Resolves the providers in parameter order, feed repository first and Context last, and
    // builds a new FeedViewModel on every call. If any provider throws, the remaining providers
    // are not resolved and no view model is built. The distinct parameter types make the compiler
    // check that each argument lands in the right position.
    return newInstance(feedRepositoryProvider.get(), mediaCardRepositoryProvider.get(), downloadCardRepositoryProvider.get(), profileRepositoryProvider.get(), authRepositoryProvider.get(), walletRepositoryProvider.get(), contextProvider.get());
  }

  public static FeedViewModel_Factory create(Provider<FeedRepository> feedRepositoryProvider,
      Provider<MediaCardRepository> mediaCardRepositoryProvider,
      Provider<DownloadCardRepository> downloadCardRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider, Provider<Context> contextProvider) {
    return new FeedViewModel_Factory(feedRepositoryProvider, mediaCardRepositoryProvider, downloadCardRepositoryProvider, profileRepositoryProvider, authRepositoryProvider, walletRepositoryProvider, contextProvider);
  }

  /**
   * Static entry for building a FeedViewModel from seven objects that are already resolved,
   * without going through any provider.
   */
  public static FeedViewModel newInstance(FeedRepository feedRepository,
      MediaCardRepository mediaCardRepository, DownloadCardRepository downloadCardRepository,
      ProfileRepository profileRepository, AuthRepository authRepository,
      WalletRepository walletRepository, Context context) {
    return new FeedViewModel(feedRepository, mediaCardRepository, downloadCardRepository, profileRepository, authRepository, walletRepository, context);
  }
}
