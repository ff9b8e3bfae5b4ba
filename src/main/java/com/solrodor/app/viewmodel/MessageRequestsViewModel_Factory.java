/*
 * Builds MessageRequestsViewModel for Dagger: create() wraps a ProfileRepository provider, and
 * each get() asks that provider for a repository and passes it to newInstance(), so every call
 * yields a new ViewModel.
 */
package com.solrodor.app.viewmodel;

import com.solrodor.app.data.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MessageRequestsViewModel_Factory implements Factory<MessageRequestsViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private MessageRequestsViewModel_Factory(
      Provider<ProfileRepository> profileRepositoryProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
  }

  @Override
  public MessageRequestsViewModel get() {
    return newInstance(profileRepositoryProvider.get());
  }

  public static MessageRequestsViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider) {
    return new MessageRequestsViewModel_Factory(profileRepositoryProvider);
  }

  /**
   * Static path for callers that already hold the repository; it skips the provider.
   */
  public static MessageRequestsViewModel newInstance(ProfileRepository profileRepository) {
    return new MessageRequestsViewModel(profileRepository);
  }
}
