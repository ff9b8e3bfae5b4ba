/*
 * Creates the AuthInterceptor from three dependencies: the token store, the token provider and the
 * auth event bus. The factory keeps one Dagger provider for each. get() resolves all three in that
 * order and then calls newInstance, whose parameter order matches the AuthInterceptor constructor.
 */
package com.solrodor.app.data.network;

import com.solrodor.app.auth.AuthEventBus;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthInterceptor_Factory implements Factory<AuthInterceptor> {
  private final Provider<AuthTokenStore> authTokenStoreProvider;

  /**
   * Despite the missing Provider suffix, this field holds the provider of AuthTokenProvider, not a
   * token.
   */
  private final Provider<AuthTokenProvider> authTokenProvider;

  private final Provider<AuthEventBus> authEventBusProvider;

  private AuthInterceptor_Factory(Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<AuthTokenProvider> authTokenProvider,
      Provider<AuthEventBus> authEventBusProvider) {
    this.authTokenStoreProvider = authTokenStoreProvider;
    this.authTokenProvider = authTokenProvider;
    this.authEventBusProvider = authEventBusProvider;
  }

  @Override
  public AuthInterceptor get() {
    // Returns a fresh interceptor per call. The three dependencies are resolved eagerly, so an
    // exception from any provider stops construction before the constructor runs.
    return newInstance(authTokenStoreProvider.get(), authTokenProvider.get(), authEventBusProvider.get());
  }

  public static AuthInterceptor_Factory create(Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<AuthTokenProvider> authTokenProvider, Provider<AuthEventBus> authEventBusProvider) {
    return new AuthInterceptor_Factory(authTokenStoreProvider, authTokenProvider, authEventBusProvider);
  }

  public static AuthInterceptor newInstance(AuthTokenStore authTokenStore,
      AuthTokenProvider authTokenProvider, AuthEventBus authEventBus) {
    return new AuthInterceptor(authTokenStore, authTokenProvider, authEventBus);
  }
}
