/*
 * Builds AppLifecycleObserver instances for the dependency graph. create stores three providers,
 * and each get call resolves the token provider and the session manager, then passes them to
 * newInstance, which runs the observer's constructor. The wallet repository travels as its
 * provider object rather than as a resolved value, so building an observer does not by itself
 * build a WalletRepository.
 */
package com.solrodor.app.utils;

import com.solrodor.app.data.network.AuthTokenProvider;
import com.solrodor.app.data.repository.WalletRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppLifecycleObserver_Factory implements Factory<AppLifecycleObserver> {
  private final Provider<AuthTokenProvider> tokenProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private AppLifecycleObserver_Factory(Provider<AuthTokenProvider> tokenProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    this.tokenProvider = tokenProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
  }

  @Override
  public AppLifecycleObserver get() {
    // tokenProvider and sessionManagerProvider are resolved in that order on every call, giving a
    // new observer each time. walletRepositoryProvider is handed over unresolved, and newInstance
    // accepts it as a javax.inject.Provider.
    return newInstance(tokenProvider.get(), sessionManagerProvider.get(), walletRepositoryProvider);
  }

  public static AppLifecycleObserver_Factory create(Provider<AuthTokenProvider> tokenProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    return new AppLifecycleObserver_Factory(tokenProvider, sessionManagerProvider, walletRepositoryProvider);
  }

  public static AppLifecycleObserver newInstance(AuthTokenProvider tokenProvider,
      SessionManager sessionManager, javax.inject.Provider<WalletRepository> walletRepositoryProvider) {
    return new AppLifecycleObserver(tokenProvider, sessionManager, walletRepositoryProvider);
  }
}
