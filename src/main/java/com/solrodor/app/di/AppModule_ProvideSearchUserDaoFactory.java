/*
 * Supplies the SearchUserDao by passing a MirrorDatabase to AppModule's single instance. get()
 * fetches the database from its provider on every call, and every call runs the module method
 * again.
 */
package com.solrodor.app.di;

import com.solrodor.app.data.local.MirrorDatabase;
import com.solrodor.app.data.local.dao.SearchUserDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideSearchUserDaoFactory implements Factory<SearchUserDao> {
  private final Provider<MirrorDatabase> dbProvider;

  private AppModule_ProvideSearchUserDaoFactory(Provider<MirrorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SearchUserDao get() {
    return provideSearchUserDao(dbProvider.get());
  }

  public static AppModule_ProvideSearchUserDaoFactory create(Provider<MirrorDatabase> dbProvider) {
    return new AppModule_ProvideSearchUserDaoFactory(dbProvider);
  }

  /**
   * A null result from the module method is turned into a NullPointerException here, before any
   * consumer sees it.
   */
  public static SearchUserDao provideSearchUserDao(MirrorDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSearchUserDao(db));
  }
}
