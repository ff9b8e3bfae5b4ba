/*
 * Supplies the HiddenPostDao by asking AppModule's single instance for it, given a MirrorDatabase.
 * get() pulls the database from its provider on every call, so every call runs the module method
 * again.
 */
package com.solrodor.app.di;

import com.solrodor.app.data.local.MirrorDatabase;
import com.solrodor.app.data.local.dao.HiddenPostDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideHiddenPostDaoFactory implements Factory<HiddenPostDao> {
  private final Provider<MirrorDatabase> dbProvider;

  private AppModule_ProvideHiddenPostDaoFactory(Provider<MirrorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public HiddenPostDao get() {
    return provideHiddenPostDao(dbProvider.get());
  }

  public static AppModule_ProvideHiddenPostDaoFactory create(Provider<MirrorDatabase> dbProvider) {
    return new AppModule_ProvideHiddenPostDaoFactory(dbProvider);
  }

  /**
   * Throws a NullPointerException if the module method returns null, so a null DAO never reaches a
   * consumer.
   */
  public static HiddenPostDao provideHiddenPostDao(MirrorDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideHiddenPostDao(db));
  }
}
