/*
 * Wires NotificationRepository to the API service, the local MirrorDatabase and the app lifecycle
 * observer. create stores one provider per dependency, and get resolves all three on each call and
 * forwards them to newInstance, which constructs the repository. No instance is kept between
 * calls.
 */
package com.solrodor.app.data.repository;

import com.solrodor.app.data.local.MirrorDatabase;
import com.solrodor.app.data.network.ApiService;
import com.solrodor.app.utils.AppLifecycleObserver;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationRepository_Factory implements Factory<NotificationRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<MirrorDatabase> databaseProvider;

  private final Provider<AppLifecycleObserver> lifecycleObserverProvider;

  private NotificationRepository_Factory(Provider<ApiService> apiProvider,
      Provider<MirrorDatabase> databaseProvider,
      Provider<AppLifecycleObserver> lifecycleObserverProvider) {
    this.apiProvider = apiProvider;
    this.databaseProvider = databaseProvider;
    this.lifecycleObserverProvider = lifecycleObserverProvider;
  }

  @Override
  public NotificationRepository get() {
    // Arguments are evaluated left to right, so the API service provider runs before the database
    // and lifecycle observer providers. A provider that throws stops construction before the later
    // ones are asked.
    return newInstance(apiProvider.get(), databaseProvider.get(), lifecycleObserverProvider.get());
  }

  public static NotificationRepository_Factory create(Provider<ApiService> apiProvider,
      Provider<MirrorDatabase> databaseProvider,
      Provider<AppLifecycleObserver> lifecycleObserverProvider) {
    return new NotificationRepository_Factory(apiProvider, databaseProvider, lifecycleObserverProvider);
  }

  public static NotificationRepository newInstance(ApiService api, MirrorDatabase database,
      AppLifecycleObserver lifecycleObserver) {
    return new NotificationRepository(api, database, lifecycleObserver);
  }
}
