/*
 * Builds IncomingCallViewModel instances for Dagger from five providers: a ChatRepository, a
 * CallSignalingManager, a ChatEventBus, a Context and a SavedStateHandle. Each get() reads every
 * provider once, in that order, and passes the values to newInstance, so each call returns a new
 * view model. Sharing of any dependency depends on its provider's binding. The constructor is
 * private, so create() is the only way to construct the factory.
 */
package com.solrodor.app.ui.chat;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.solrodor.app.data.repository.ChatRepository;
import com.solrodor.app.push.CallSignalingManager;
import com.solrodor.app.push.ChatEventBus;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class IncomingCallViewModel_Factory implements Factory<IncomingCallViewModel> {
  private final Provider<ChatRepository> repositoryProvider;

  private final Provider<CallSignalingManager> signalingManagerProvider;

  private final Provider<ChatEventBus> eventBusProvider;

  private final Provider<Context> contextProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Stores the providers without calling them, so no dependency is created until get() runs.
   */
  private IncomingCallViewModel_Factory(Provider<ChatRepository> repositoryProvider,
      Provider<CallSignalingManager> signalingManagerProvider,
      Provider<ChatEventBus> eventBusProvider, Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.signalingManagerProvider = signalingManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.contextProvider = contextProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public IncomingCallViewModel get() {
    // The argument order must match the IncomingCallViewModel constructor. The five types are all
    // distinct, so a misordering fails to compile.
    return newInstance(repositoryProvider.get(), signalingManagerProvider.get(), eventBusProvider.get(), contextProvider.get(), savedStateHandleProvider.get());
  }

  public static IncomingCallViewModel_Factory create(
      Provider<ChatRepository> repositoryProvider,
      Provider<CallSignalingManager> signalingManagerProvider,
      Provider<ChatEventBus> eventBusProvider, Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new IncomingCallViewModel_Factory(repositoryProvider, signalingManagerProvider, eventBusProvider, contextProvider, savedStateHandleProvider);
  }

  /**
   * Builds the view model directly for callers that already hold all five dependencies, bypassing
   * the providers.
   */
  public static IncomingCallViewModel newInstance(ChatRepository repository,
      CallSignalingManager signalingManager, ChatEventBus eventBus, Context context,
      SavedStateHandle savedStateHandle) {
    return new IncomingCallViewModel(repository, signalingManager, eventBus, context, savedStateHandle);
  }
}
