/*
 * Builds ChatListViewModel instances for Dagger from a ChatRepository, a ChatEventBus and an
 * AuthRepository. Each get() reads the three providers once, in that order, and passes the values
 * to newInstance, so every call yields a new view model. The constructor is private, so create()
 * is the only way to construct the factory.
 */
package com.solrodor.app.ui.chat;

import com.solrodor.app.data.repository.AuthRepository;
import com.solrodor.app.data.repository.ChatRepository;
import com.solrodor.app.push.ChatEventBus;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChatListViewModel_Factory implements Factory<ChatListViewModel> {
  private final Provider<ChatRepository> repositoryProvider;

  private final Provider<ChatEventBus> eventBusProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private ChatListViewModel_Factory(Provider<ChatRepository> repositoryProvider,
      Provider<ChatEventBus> eventBusProvider, Provider<AuthRepository> authRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.eventBusProvider = eventBusProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public ChatListViewModel get() {
    // The provider order must match the ChatListViewModel constructor. The three types differ, so
    // a swap fails to compile.
    return newInstance(repositoryProvider.get(), eventBusProvider.get(), authRepositoryProvider.get());
  }

  public static ChatListViewModel_Factory create(Provider<ChatRepository> repositoryProvider,
      Provider<ChatEventBus> eventBusProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new ChatListViewModel_Factory(repositoryProvider, eventBusProvider, authRepositoryProvider);
  }

  /**
   * Static path that builds the view model from dependencies already in hand, without the
   * providers.
   */
  public static ChatListViewModel newInstance(ChatRepository repository, ChatEventBus eventBus,
      AuthRepository authRepository) {
    return new ChatListViewModel(repository, eventBus, authRepository);
  }
}
