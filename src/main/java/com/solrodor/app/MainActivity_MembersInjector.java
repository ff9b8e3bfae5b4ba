/*
 * Sets MainActivity's eight injected properties from eight providers. create only stores the
 * providers. Each injectMembers call asks every provider for a value and hands it to a static
 * setter that assigns one property. The setters can also be called alone to set a single property.
 * Whether a provider returns a new object or a shared one is up to the provider, not this class.
 */
package com.solrodor.app;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.solrodor.app.auth.AuthEventBus;
import com.solrodor.app.data.network.AuthTokenStore;
import com.solrodor.app.data.repository.AuthRepository;
import com.solrodor.app.data.repository.ChatRepository;
import com.solrodor.app.data.repository.ProfileRepository;
import com.solrodor.app.push.ChatEventBus;
import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Providers are held instead of values, so each injectMembers call fetches its values at the
   * time it runs.
   */
  private final Provider<ChatEventBus> eventBusProvider;

  private final Provider<AuthTokenStore> authTokenStoreProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<FirebaseAuth> firebaseAuthProvider;

  private final Provider<AuthEventBus> authEventBusProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private MainActivity_MembersInjector(Provider<ChatEventBus> eventBusProvider,
      Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<FirebaseAuth> firebaseAuthProvider,
      Provider<AuthEventBus> authEventBusProvider,
      Provider<Gson> gsonProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    this.eventBusProvider = eventBusProvider;
    this.authTokenStoreProvider = authTokenStoreProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.firebaseAuthProvider = firebaseAuthProvider;
    this.authEventBusProvider = authEventBusProvider;
    this.gsonProvider = gsonProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
  }

  /**
   * Values are fetched and assigned in declaration order, eventBus first and chatRepository last.
   * If a provider throws, the properties before it stay set and the rest stay uninitialized.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectEventBus(instance, eventBusProvider.get());
    injectAuthTokenStore(instance, authTokenStoreProvider.get());
    injectAuthRepository(instance, authRepositoryProvider.get());
    injectFirebaseAuth(instance, firebaseAuthProvider.get());
    injectAuthEventBus(instance, authEventBusProvider.get());
    injectGson(instance, gsonProvider.get());
    injectProfileRepository(instance, profileRepositoryProvider.get());
    injectChatRepository(instance, chatRepositoryProvider.get());
  }

  /**
   * Public factory over the private constructor. It stores the providers and fetches nothing yet.
   */
  public static MembersInjector<MainActivity> create(Provider<ChatEventBus> eventBusProvider,
      Provider<AuthTokenStore> authTokenStoreProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<FirebaseAuth> firebaseAuthProvider,
      Provider<AuthEventBus> authEventBusProvider,
      Provider<Gson> gsonProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    return new MainActivity_MembersInjector(eventBusProvider, authTokenStoreProvider, authRepositoryProvider, firebaseAuthProvider, authEventBusProvider, gsonProvider, profileRepositoryProvider, chatRepositoryProvider);
  }

  /**
   * Each setter writes straight to the Kotlin lateinit property's field, which Java can reach
   * because a non-private lateinit property exposes its backing field.
   */
  public static void injectEventBus(MainActivity instance, ChatEventBus eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectAuthTokenStore(MainActivity instance, AuthTokenStore authTokenStore) {
    instance.authTokenStore = authTokenStore;
  }

  public static void injectAuthRepository(MainActivity instance, AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }

  public static void injectFirebaseAuth(MainActivity instance, FirebaseAuth firebaseAuth) {
    instance.firebaseAuth = firebaseAuth;
  }

  public static void injectAuthEventBus(MainActivity instance, AuthEventBus authEventBus) {
    instance.authEventBus = authEventBus;
  }

  public static void injectGson(MainActivity instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectProfileRepository(MainActivity instance, ProfileRepository profileRepository) {
    instance.profileRepository = profileRepository;
  }

  public static void injectChatRepository(MainActivity instance, ChatRepository chatRepository) {
    instance.chatRepository = chatRepository;
  }
}
