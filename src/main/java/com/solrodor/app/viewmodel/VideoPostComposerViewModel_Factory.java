/*
 * Builds VideoPostComposerViewModel objects from a Context, a feed repository and a profile
 * repository. create() keeps the three providers. Each get() reads them in that order and forwards
 * the values to newInstance, which calls the constructor.
 */
package com.solrodor.app.viewmodel;

import android.content.Context;

import com.solrodor.app.data.repository.FeedRepository;
import com.solrodor.app.data.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VideoPostComposerViewModel_Factory implements Factory<VideoPostComposerViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  /**
   * The constructor is private, so instances come from create().
   */
  private VideoPostComposerViewModel_Factory(Provider<Context> contextProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
  }

  @Override
  public VideoPostComposerViewModel get() {
    // Every call reads all three providers and constructs a new object, so repeated get() calls
    // return separate view models.
    return newInstance(contextProvider.get(), feedRepositoryProvider.get(), profileRepositoryProvider.get());
  }

  public static VideoPostComposerViewModel_Factory create(
      Provider<Context> contextProvider, Provider<FeedRepository> feedRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    return new VideoPostComposerViewModel_Factory(contextProvider, feedRepositoryProvider, profileRepositoryProvider);
  }

  /**
   * Gives a direct construction path to a caller that already has the Context and both
   * repositories.
   */
  public static VideoPostComposerViewModel newInstance(Context context,
      FeedRepository feedRepository, ProfileRepository profileRepository) {
    return new VideoPostComposerViewModel(context, feedRepository, profileRepository);
  }
}
