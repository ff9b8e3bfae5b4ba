/*
 * Builds PhotoPostComposerViewModel for Dagger from three providers: a Context, a FeedRepository
 * and a ProfileRepository. create() stores them, and each get() asks each provider once and passes
 * the three results to newInstance(). Every call therefore gives a new ViewModel.
 */
package com.solrodor.app.viewmodel;

import android.content.Context;

import com.solrodor.app.data.repository.FeedRepository;
import com.solrodor.app.data.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PhotoPostComposerViewModel_Factory implements Factory<PhotoPostComposerViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private PhotoPostComposerViewModel_Factory(Provider<Context> contextProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
  }

  @Override
  public PhotoPostComposerViewModel get() {
    // The providers are asked left to right, context first. Whether a call returns a shared or a
    // fresh object depends on how each binding is scoped, not on this factory.
    return newInstance(contextProvider.get(), feedRepositoryProvider.get(), profileRepositoryProvider.get());
  }

  public static PhotoPostComposerViewModel_Factory create(Provider<Context> contextProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    return new PhotoPostComposerViewModel_Factory(contextProvider, feedRepositoryProvider, profileRepositoryProvider);
  }

  /**
   * Lets callers that already hold the three dependencies build the ViewModel without going
   * through the providers.
   */
  public static PhotoPostComposerViewModel newInstance(Context context,
      FeedRepository feedRepository, ProfileRepository profileRepository) {
    return new PhotoPostComposerViewModel(context, feedRepository, profileRepository);
  }
}
