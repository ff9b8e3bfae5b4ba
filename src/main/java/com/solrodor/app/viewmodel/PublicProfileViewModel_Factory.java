/*
 * Builds PublicProfileViewModel for Dagger from six providers: profile, auth, chat and gift
 * repositories, a Context and a SavedStateHandle. create() stores them, and each get() asks every
 * provider once in declared order. The results go to newInstance(), which yields a new ViewModel
 * per call.
 */
package com.solrodor.app.viewmodel;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.solrodor.app.data.repository.AuthRepository;
import com.solrodor.app.data.repository.ChatRepository;
import com.solrodor.app.data.repository.GiftRepository;
import com.solrodor.app.data.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PublicProfileViewModel_Factory implements Factory<PublicProfileViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<GiftRepository> giftRepositoryProvider;

  private final Provider<Context> contextProvider;

  /**
   * The SavedStateHandle comes from a provider like the repositories, so each get() call takes
   * whatever handle the surrounding binding supplies at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Private: instances come only from create(), which passes the providers through unchanged.
   */
  private PublicProfileViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<GiftRepository> giftRepositoryProvider, Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.giftRepositoryProvider = giftRepositoryProvider;
    this.contextProvider = contextProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public PublicProfileViewModel get() {
    // Order must match the constructor: the four repositories, then the context, then the
    // saved-state handle. Every type differs, so a swap fails to compile.
    return newInstance(profileRepositoryProvider.get(), authRepositoryProvider.get(), chatRepositoryProvider.get(), giftRepositoryProvider.get(), contextProvider.get(), savedStateHandleProvider.get());
  }

  public static PublicProfileViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<GiftRepository> giftRepositoryProvider, Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new PublicProfileViewModel_Factory(profileRepositoryProvider, authRepositoryProvider, chatRepositoryProvider, giftRepositoryProvider, contextProvider, savedStateHandleProvider);
  }

  /**
   * Static path for callers already holding all six dependencies; it skips the providers, so
   * nothing here is resolved lazily.
   */
  public static PublicProfileViewModel newInstance(ProfileRepository profileRepository,
      AuthRepository authRepository, ChatRepository chatRepository,
      GiftRepository giftRepository, Context context, SavedStateHandle savedStateHandle) {
    return new PublicProfileViewModel(profileRepository, authRepository, chatRepository, giftRepository, context, savedStateHandle);
  }
}
