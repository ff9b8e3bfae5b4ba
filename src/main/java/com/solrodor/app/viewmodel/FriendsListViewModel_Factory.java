/*
 * Supplies FriendsListViewModel instances from a profile repository, an auth repository and a chat
 * repository. create only stores the three providers. Each get call resolves them and passes the
 * results to newInstance, which runs the view model's constructor. Unlike several sibling
 * factories, no Context is involved, so building this view model needs only the three
 * repositories.
 */
package com.solrodor.app.viewmodel;

import com.solrodor.app.data.repository.AuthRepository;
import com.solrodor.app.data.repository.ChatRepository;
import com.solrodor.app.data.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FriendsListViewModel_Factory implements Factory<FriendsListViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  /**
   * The constructor is private, so a factory can only be obtained through create.
   */
  private FriendsListViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
  }

  @Override
  public FriendsListViewModel get() {
    // Resolves the profile, auth and chat providers in that order, and builds a new view model on
    // every call.
    return newInstance(profileRepositoryProvider.get(), authRepositoryProvider.get(), chatRepositoryProvider.get());
  }

  public static FriendsListViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    return new FriendsListViewModel_Factory(profileRepositoryProvider, authRepositoryProvider, chatRepositoryProvider);
  }

  public static FriendsListViewModel newInstance(ProfileRepository profileRepository,
      AuthRepository authRepository, ChatRepository chatRepository) {
    return new FriendsListViewModel(profileRepository, authRepository, chatRepository);
  }
}
