/*
 * Supplies AuthViewModel instances from an auth repository, a profile repository and an Android
 * Context. create only stores the three providers. Each get call resolves them and passes the
 * results to newInstance, which runs the view model's constructor. Whether two view models share a
 * repository depends on how those providers are scoped, not on this factory.
 */
package com.solrodor.app.viewmodel;

import android.content.Context;

import com.solrodor.app.data.repository.AuthRepository;
import com.solrodor.app.data.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<Context> contextProvider;

  /**
   * The constructor is private, so a factory can only be obtained through create.
   */
  private AuthViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider, Provider<Context> contextProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthViewModel get() {
    // Builds a new AuthViewModel on every call and caches nothing here.
    return newInstance(authRepositoryProvider.get(), profileRepositoryProvider.get(), contextProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider, Provider<Context> contextProvider) {
    return new AuthViewModel_Factory(authRepositoryProvider, profileRepositoryProvider, contextProvider);
  }

  public static AuthViewModel newInstance(AuthRepository authRepository,
      ProfileRepository profileRepository, Context context) {
    return new AuthViewModel(authRepository, profileRepository, context);
  }
}
