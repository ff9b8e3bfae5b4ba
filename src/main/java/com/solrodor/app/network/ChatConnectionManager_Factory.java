/*
 * Builds a ChatConnectionManager from a Context, a ChatWebSocketClient, an AuthTokenProvider,
 * FirebaseAuth and an AppLifecycleObserver, each fetched from its provider when get() runs. The
 * ChatRepository is handled differently: the provider itself goes to the manager, so no repository
 * is obtained while the manager is built, and the manager decides when to ask for one. create()
 * only stores the six providers, and nothing is built until get() is called.
 */
package com.solrodor.app.network;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.solrodor.app.data.network.AuthTokenProvider;
import com.solrodor.app.data.repository.ChatRepository;
import com.solrodor.app.utils.AppLifecycleObserver;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChatConnectionManager_Factory implements Factory<ChatConnectionManager> {
  private final Provider<Context> contextProvider;

  private final Provider<ChatWebSocketClient> webSocketClientProvider;

  private final Provider<AuthTokenProvider> tokenProvider;

  private final Provider<FirebaseAuth> authProvider;

  private final Provider<AppLifecycleObserver> lifecycleObserverProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private ChatConnectionManager_Factory(Provider<Context> contextProvider,
      Provider<ChatWebSocketClient> webSocketClientProvider,
      Provider<AuthTokenProvider> tokenProvider, Provider<FirebaseAuth> authProvider,
      Provider<AppLifecycleObserver> lifecycleObserverProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.webSocketClientProvider = webSocketClientProvider;
    this.tokenProvider = tokenProvider;
    this.authProvider = authProvider;
    this.lifecycleObserverProvider = lifecycleObserverProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
  }

  @Override
  public ChatConnectionManager get() {
    // The last argument is the provider and not its value. Calling get() on it here would obtain
    // the repository at construction time instead of leaving that to the manager.
    return newInstance(contextProvider.get(), webSocketClientProvider.get(), tokenProvider.get(), authProvider.get(), lifecycleObserverProvider.get(), chatRepositoryProvider);
  }

  public static ChatConnectionManager_Factory create(Provider<Context> contextProvider,
      Provider<ChatWebSocketClient> webSocketClientProvider,
      Provider<AuthTokenProvider> tokenProvider, Provider<FirebaseAuth> authProvider,
      Provider<AppLifecycleObserver> lifecycleObserverProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    return new ChatConnectionManager_Factory(contextProvider, webSocketClientProvider, tokenProvider, authProvider, lifecycleObserverProvider, chatRepositoryProvider);
  }

  /**
   * Takes the repository as a javax.inject.Provider, and the dagger Provider held in the field is
   * accepted here as one. Callers that already hold all the values can construct the manager
   * directly through this method.
   */
  public static ChatConnectionManager newInstance(Context context,
      ChatWebSocketClient webSocketClient, AuthTokenProvider tokenProvider, FirebaseAuth auth,
      AppLifecycleObserver lifecycleObserver,
      javax.inject.Provider<ChatRepository> chatRepositoryProvider) {
    return new ChatConnectionManager(context, webSocketClient, tokenProvider, auth, lifecycleObserver, chatRepositoryProvider);
  }
}
