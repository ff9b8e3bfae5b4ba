/*
 * Builds SearchViewModel objects from a profile repository and an auth repository. create() stores
 * the two providers. Each get() asks both providers for a value, in that order, and passes the
 * values to newInstance, which runs the constructor.
 */
package com.solrodor.app.viewmodel;

import com.solrodor.app.data.repository.AuthRepository;
import com.solrodor.app.data.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private SearchViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public SearchViewModel get() {
    // newInstance always calls the constructor, so every get() returns a separate view model.
    return newInstance(profileRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static SearchViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new SearchViewModel_Factory(profileRepositoryProvider, authRepositoryProvider);
  }

  /**
   * Lets a caller that already holds both repositories build the view model without providers.
   */
  public static SearchViewModel newInstance(ProfileRepository profileRepository,
      AuthRepository authRepository) {
    return new SearchViewModel(profileRepository, authRepository);
  }
}
