/*
 * Supplies a ChatDao by taking the database from the injected provider and handing it to
 * AppModule.provideChatDao. get() repeats that on every call, while the static create and
 * provideChatDao let callers build the factory or run the provision directly.
 */
package com.solrodor.app.di;

import com.solrodor.app.data.local.MirrorDatabase;
import com.solrodor.app.data.local.dao.ChatDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideChatDaoFactory implements Factory<ChatDao> {
  private final Provider<MirrorDatabase> dbProvider;

  private AppModule_ProvideChatDaoFactory(Provider<MirrorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ChatDao get() {
    return provideChatDao(dbProvider.get());
  }

  public static AppModule_ProvideChatDaoFactory create(Provider<MirrorDatabase> dbProvider) {
    return new AppModule_ProvideChatDaoFactory(dbProvider);
  }

  public static ChatDao provideChatDao(MirrorDatabase db) {
    // checkNotNullFromProvides throws if the module returns null, so a null DAO fails here rather
    // than at a later use site.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideChatDao(db));
  }
}
