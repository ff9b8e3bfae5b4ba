/*
 * Builds a CallSignalingManager from a Context, a ChatRepository and an AuthTokenStore. create()
 * stores the three providers. Each get() call pulls one value from every provider, in that order,
 * and passes the values to the constructor. Each call therefore yields a new manager, though a
 * provider may still return a shared dependency.
 */
package com.solrodor.app.push;

import android.content.Context;

import com.solrodor.app.data.network.AuthTokenStore;
import com.solrodor.app.data.repository.ChatRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CallSignalingManager_Factory implements Factory<CallSignalingManager> {
  private final Provider<Context> contextProvider;

  private final Provider<ChatRepository> repositoryProvider;

  private final Provider<AuthTokenStore> authTokenStoreProvider;

  private CallSignalingManager_Factory(Provider<Context> contextProvider,
      Provider<ChatRepository> repositoryProvider,
      Provider<AuthTokenStore> authTokenStoreProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.authTokenStoreProvider = authTokenStoreProvider;
  }

  @Override
  public CallSignalingManager get() {
    return newInstance(contextProvider.get(), repositoryProvider.get(), authTokenStoreProvider.get());
  }

  public static CallSignalingManager_Factory create(Provider<Context> contextProvider,
      Provider<ChatRepository> repositoryProvider,
      Provider<AuthTokenStore> authTokenStoreProvider) {
    return new CallSignalingManager_Factory(contextProvider, repositoryProvider, authTokenStoreProvider);
  }

  /**
   * Constructs the manager directly from values the caller already holds, without going through
   * the providers.
   */
  public static CallSignalingManager newInstance(Context context, ChatRepository repository,
      AuthTokenStore authTokenStore) {
    return new CallSignalingManager(context, repository, authTokenStore);
  }
}
