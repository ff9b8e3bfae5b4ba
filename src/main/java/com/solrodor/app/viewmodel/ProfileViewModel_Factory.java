/*
 * Builds ProfileViewModel for Dagger from five repository providers: profile, feed, auth, gift and
 * moment. create() stores them unchanged. Each get() asks every provider once, in that order, and
 * passes the results to newInstance(), so each call yields a new ViewModel.
 */
package com.solrodor.app.viewmodel;

import com.solrodor.app.data.repository.AuthRepository;
import com.solrodor.app.data.repository.FeedRepository;
import com.solrodor.app.data.repository.GiftRepository;
import com.solrodor.app.data.repository.MomentRepository;
import com.solrodor.app.data.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  /**
   * Each provider field is read only in get(), never at construction, so dependencies are resolved
   * per ViewModel rather than when the factory is built.
   */
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<GiftRepository> giftRepositoryProvider;

  private final Provider<MomentRepository> momentRepositoryProvider;

  private ProfileViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<GiftRepository> giftRepositoryProvider,
      Provider<MomentRepository> momentRepositoryProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.giftRepositoryProvider = giftRepositoryProvider;
    this.momentRepositoryProvider = momentRepositoryProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Positions follow the constructor: profile, feed, auth, gift, moment. All five types differ,
    // so passing them out of order is a compile error rather than a silent mix-up.
    return newInstance(profileRepositoryProvider.get(), feedRepositoryProvider.get(), authRepositoryProvider.get(), giftRepositoryProvider.get(), momentRepositoryProvider.get());
  }

  public static ProfileViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<GiftRepository> giftRepositoryProvider,
      Provider<MomentRepository> momentRepositoryProvider) {
    return new ProfileViewModel_Factory(profileRepositoryProvider, feedRepositoryProvider, authRepositoryProvider, giftRepositoryProvider, momentRepositoryProvider);
  }

  /**
   * Static path for callers that already hold all five repositories; it bypasses the providers
   * entirely.
   */
  public static ProfileViewModel newInstance(ProfileRepository profileRepository,
      FeedRepository feedRepository, AuthRepository authRepository,
      GiftRepository giftRepository, MomentRepository momentRepository) {
    return new ProfileViewModel(profileRepository, feedRepository, authRepository, giftRepository, momentRepository);
  }
}
