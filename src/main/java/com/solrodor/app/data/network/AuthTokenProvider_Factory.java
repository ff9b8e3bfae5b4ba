/*
 * Makes an AuthTokenProvider around the FirebaseAuth instance given by a Dagger provider. create
 * wraps the provider, get() resolves it, and newInstance calls the constructor.
 */
package com.solrodor.app.data.network;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthTokenProvider_Factory implements Factory<AuthTokenProvider> {
  private final Provider<FirebaseAuth> authProvider;

  private AuthTokenProvider_Factory(Provider<FirebaseAuth> authProvider) {
    this.authProvider = authProvider;
  }

  @Override
  public AuthTokenProvider get() {
    // A new AuthTokenProvider is built on every call.
    return newInstance(authProvider.get());
  }

  public static AuthTokenProvider_Factory create(Provider<FirebaseAuth> authProvider) {
    return new AuthTokenProvider_Factory(authProvider);
  }

  public static AuthTokenProvider newInstance(FirebaseAuth auth) {
    return new AuthTokenProvider(auth);
  }
}
