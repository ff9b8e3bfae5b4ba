/*
 * Supplies the WalletDao through AppModule's single instance, using a MirrorDatabase. get() takes
 * the database from its provider on every call before it calls the module method.
 */
package com.solrodor.app.di;

import com.solrodor.app.data.local.MirrorDatabase;
import com.solrodor.app.data.local.dao.WalletDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideWalletDaoFactory implements Factory<WalletDao> {
  private final Provider<MirrorDatabase> dbProvider;

  private AppModule_ProvideWalletDaoFactory(Provider<MirrorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public WalletDao get() {
    return provideWalletDao(dbProvider.get());
  }

  public static AppModule_ProvideWalletDaoFactory create(Provider<MirrorDatabase> dbProvider) {
    return new AppModule_ProvideWalletDaoFactory(dbProvider);
  }

  /**
   * Rejects a null DAO from the module with a NullPointerException at the point of provision.
   */
  public static WalletDao provideWalletDao(MirrorDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideWalletDao(db));
  }
}
