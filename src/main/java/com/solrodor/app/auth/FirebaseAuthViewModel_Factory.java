/*
 * Builds a FirebaseAuthViewModel from a FirebaseAuth and an AuthRepository supplied by Dagger
 * providers. create stores the two providers. Each get() asks both providers for a value and
 * passes the results to newInstance, which calls the constructor. newInstance can also be called
 * directly with ready objects.
 */
package com.solrodor.app.auth;

import com.google.firebase.auth.FirebaseAuth;
import com.solrodor.app.data.repository.AuthRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FirebaseAuthViewModel_Factory implements Factory<FirebaseAuthViewModel> {
  private final Provider<FirebaseAuth> authProvider;

  private final Provider<AuthRepository> repositoryProvider;

  private FirebaseAuthViewModel_Factory(Provider<FirebaseAuth> authProvider,
      Provider<AuthRepository> repositoryProvider) {
    this.authProvider = authProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FirebaseAuthViewModel get() {
    // Every call constructs a new view model. Whether the auth and repository objects are shared
    // across calls depends on how their providers are scoped.
    return newInstance(authProvider.get(), repositoryProvider.get());
  }

  public static FirebaseAuthViewModel_Factory create(Provider<FirebaseAuth> authProvider,
      Provider<AuthRepository> repositoryProvider) {
    return new FirebaseAuthViewModel_Factory(authProvider, repositoryProvider);
  }

  public static FirebaseAuthViewModel newInstance(FirebaseAuth auth, AuthRepository repository) {
    return new FirebaseAuthViewModel(auth, repository);
  }
}
