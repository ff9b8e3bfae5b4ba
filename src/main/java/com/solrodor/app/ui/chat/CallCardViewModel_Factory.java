/*
 * Builds CallCardViewModel instances for Dagger. Each get() reads a ChatRepository and a Context
 * from the two stored providers and passes them to newInstance, so every call returns a new view
 * model. The constructor is private, so create() is the only way to obtain a factory.
 */
package com.solrodor.app.ui.chat;

import android.content.Context;

import com.solrodor.app.data.repository.ChatRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CallCardViewModel_Factory implements Factory<CallCardViewModel> {
  private final Provider<ChatRepository> repositoryProvider;

  private final Provider<Context> contextProvider;

  private CallCardViewModel_Factory(Provider<ChatRepository> repositoryProvider,
      Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public CallCardViewModel get() {
    return newInstance(repositoryProvider.get(), contextProvider.get());
  }

  public static CallCardViewModel_Factory create(Provider<ChatRepository> repositoryProvider,
      Provider<Context> contextProvider) {
    return new CallCardViewModel_Factory(repositoryProvider, contextProvider);
  }

  /**
   * Builds the view model directly from dependencies the caller already holds, without going
   * through the providers.
   */
  public static CallCardViewModel newInstance(ChatRepository repository, Context context) {
    return new CallCardViewModel(repository, context);
  }
}
