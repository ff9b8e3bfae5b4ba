/*
 * Builds ChatViewModel instances for Dagger from eight providers: chat, auth and profile
 * repositories, an AppLifecycleObserver, a ChatEventBus, a Context, an OkHttpClient and a
 * SavedStateHandle. Each get() reads every provider once, in constructor order, and forwards the
 * values to newInstance, so each call makes a new view model. Whether a dependency is shared
 * between view models is decided by its provider's binding, not here. The constructor is private,
 * so create() is the only way to obtain a factory.
 */
package com.solrodor.app.ui.chat;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.solrodor.app.data.repository.AuthRepository;
import com.solrodor.app.data.repository.ChatRepository;
import com.solrodor.app.data.repository.ProfileRepository;
import com.solrodor.app.push.ChatEventBus;
import com.solrodor.app.utils.AppLifecycleObserver;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<ChatRepository> repositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<AppLifecycleObserver> lifecycleObserverProvider;

  private final Provider<ChatEventBus> eventBusProvider;

  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Only stores the eight providers and resolves nothing, so building the factory creates no
   * dependency until get() runs.
   */
  private ChatViewModel_Factory(Provider<ChatRepository> repositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AppLifecycleObserver> lifecycleObserverProvider,
      Provider<ChatEventBus> eventBusProvider, Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.lifecycleObserverProvider = lifecycleObserverProvider;
    this.eventBusProvider = eventBusProvider;
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ChatViewModel get() {
    // The provider order must follow the ChatViewModel constructor. All eight types differ, so a
    // misplaced argument is a compile error rather than a wrong wiring.
    return newInstance(repositoryProvider.get(), authRepositoryProvider.get(), profileRepositoryProvider.get(), lifecycleObserverProvider.get(), eventBusProvider.get(), contextProvider.get(), okHttpClientProvider.get(), savedStateHandleProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<ChatRepository> repositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AppLifecycleObserver> lifecycleObserverProvider,
      Provider<ChatEventBus> eventBusProvider, Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ChatViewModel_Factory(repositoryProvider, authRepositoryProvider, profileRepositoryProvider, lifecycleObserverProvider, eventBusProvider, contextProvider, okHttpClientProvider, savedStateHandleProvider);
  }

  /**
   * Static path for callers that already hold all eight dependencies; it skips the providers
   * entirely.
   */
  public static ChatViewModel newInstance(ChatRepository repository, AuthRepository authRepository,
      ProfileRepository profileRepository, AppLifecycleObserver lifecycleObserver,
      ChatEventBus eventBus, Context context, OkHttpClient okHttpClient,
      SavedStateHandle savedStateHandle) {
    return new ChatViewModel(repository, authRepository, profileRepository, lifecycleObserver, eventBus, context, okHttpClient, savedStateHandle);
  }
}
