/*
 * Supplies a NotificationDao by passing the database from the injected provider to
 * AppModule.provideNotificationDao. The provider is read again on every get(), so each call asks
 * the module with whatever database that provider yields at that moment.
 */
package com.solrodor.app.di;

import com.solrodor.app.data.local.MirrorDatabase;
import com.solrodor.app.data.local.dao.NotificationDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideNotificationDaoFactory implements Factory<NotificationDao> {
  private final Provider<MirrorDatabase> dbProvider;

  private AppModule_ProvideNotificationDaoFactory(Provider<MirrorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public NotificationDao get() {
    return provideNotificationDao(dbProvider.get());
  }

  public static AppModule_ProvideNotificationDaoFactory create(Provider<MirrorDatabase> dbProvider) {
    return new AppModule_ProvideNotificationDaoFactory(dbProvider);
  }

  public static NotificationDao provideNotificationDao(MirrorDatabase db) {
    // A null return from the module throws here, so anything that takes this DAO from the factory
    // never receives null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNotificationDao(db));
  }
}
