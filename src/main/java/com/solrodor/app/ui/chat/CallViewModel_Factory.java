/*
 * Builds CallViewModel instances for Dagger from four providers: an Application, a ChatRepository,
 * a ChatEventBus and a SavedStateHandle. Each get() reads every provider once, in that order, and
 * hands the results to newInstance, so each call yields a new view model. Whether a dependency is
 * shared between view models depends on its provider's binding, not on this factory. The
 * constructor is private, so the factory can only be obtained through create().
 */
package com.solrodor.app.ui.chat;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import com.solrodor.app.data.repository.ChatRepository;
import com.solrodor.app.push.ChatEventBus;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CallViewModel_Factory implements Factory<CallViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<ChatRepository> repositoryProvider;

  private final Provider<ChatEventBus> eventBusProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private CallViewModel_Factory(Provider<Application> applicationProvider,
      Provider<ChatRepository> repositoryProvider, Provider<ChatEventBus> eventBusProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.eventBusProvider = eventBusProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public CallViewModel get() {
    // The argument order must match the CallViewModel constructor. The four types all differ, so
    // the compiler rejects any misordered argument.
    return newInstance(applicationProvider.get(), repositoryProvider.get(), eventBusProvider.get(), savedStateHandleProvider.get());
  }

  public static CallViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<ChatRepository> repositoryProvider, Provider<ChatEventBus> eventBusProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new CallViewModel_Factory(applicationProvider, repositoryProvider, eventBusProvider, savedStateHandleProvider);
  }

  /**
   * Builds the view model directly, without providers, for callers that already hold all four
   * dependencies.
   */
  public static CallViewModel newInstance(Application application, ChatRepository repository,
      ChatEventBus eventBus, SavedStateHandle savedStateHandle) {
    return new CallViewModel(application, repository, eventBus, savedStateHandle);
  }
}
