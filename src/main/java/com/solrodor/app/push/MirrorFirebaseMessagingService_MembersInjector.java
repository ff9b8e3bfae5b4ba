/*
 * Fills five fields of a MirrorFirebaseMessagingService that already exists: the event bus, the
 * call signalling manager, the notification repository, the chat repository and the token store.
 * create() stores one provider per field. injectMembers pulls a value from each provider and
 * assigns it through the matching static method. These methods write the fields directly, so the
 * fields must stay visible to this package and must not be final.
 */
package com.solrodor.app.push;

import com.solrodor.app.data.network.AuthTokenStore;
import com.solrodor.app.data.repository.ChatRepository;
import com.solrodor.app.data.repository.NotificationRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * A value is requested from every provider on each injectMembers call. Whether two services share
 * an instance therefore depends on how each provider is scoped.
 */
public final class MirrorFirebaseMessagingService_MembersInjector implements MembersInjector<MirrorFirebaseMessagingService> {
  private final Provider<ChatEventBus> eventBusProvider;

  private final Provider<CallSignalingManager> callSignalingManagerProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<AuthTokenStore> authTokenStoreProvider;

  private MirrorFirebaseMessagingService_MembersInjector(
      Provider<ChatEventBus> eventBusProvider,
      Provider<CallSignalingManager> callSignalingManagerProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<AuthTokenStore> authTokenStoreProvider) {
    this.eventBusProvider = eventBusProvider;
    this.callSignalingManagerProvider = callSignalingManagerProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.authTokenStoreProvider = authTokenStoreProvider;
  }

  @Override
  public void injectMembers(MirrorFirebaseMessagingService instance) {
    injectEventBus(instance, eventBusProvider.get());
    injectCallSignalingManager(instance, callSignalingManagerProvider.get());
    injectNotificationRepository(instance, notificationRepositoryProvider.get());
    injectChatRepository(instance, chatRepositoryProvider.get());
    injectAuthTokenStore(instance, authTokenStoreProvider.get());
  }

  public static MembersInjector<MirrorFirebaseMessagingService> create(
      Provider<ChatEventBus> eventBusProvider,
      Provider<CallSignalingManager> callSignalingManagerProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<AuthTokenStore> authTokenStoreProvider) {
    return new MirrorFirebaseMessagingService_MembersInjector(eventBusProvider, callSignalingManagerProvider, notificationRepositoryProvider, chatRepositoryProvider, authTokenStoreProvider);
  }

  /**
   * The static setters assign one field without building the whole injector, for a caller that
   * already holds the value.
   */
  public static void injectEventBus(MirrorFirebaseMessagingService instance,
      ChatEventBus eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectCallSignalingManager(MirrorFirebaseMessagingService instance,
      CallSignalingManager callSignalingManager) {
    instance.callSignalingManager = callSignalingManager;
  }

  public static void injectNotificationRepository(MirrorFirebaseMessagingService instance,
      NotificationRepository notificationRepository) {
    instance.notificationRepository = notificationRepository;
  }

  public static void injectChatRepository(MirrorFirebaseMessagingService instance,
      ChatRepository chatRepository) {
    instance.chatRepository = chatRepository;
  }

  public static void injectAuthTokenStore(MirrorFirebaseMessagingService instance,
      AuthTokenStore authTokenStore) {
    instance.authTokenStore = authTokenStore;
  }
}
