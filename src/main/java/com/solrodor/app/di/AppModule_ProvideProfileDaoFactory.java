/*
 * Supplies a ProfileDao by reading the database from the injected provider and passing it to
 * AppModule.provideProfileDao. The same steps run on every get(), and the static provideProfileDao
 * runs them without a factory instance.
 */
package com.solrodor.app.di;

import com.solrodor.app.data.local.MirrorDatabase;
import com.solrodor.app.data.local.dao.ProfileDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideProfileDaoFactory implements Factory<ProfileDao> {
  private final Provider<MirrorDatabase> dbProvider;

  private AppModule_ProvideProfileDaoFactory(Provider<MirrorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ProfileDao get() {
    return provideProfileDao(dbProvider.get());
  }

  public static AppModule_ProvideProfileDaoFactory create(Provider<MirrorDatabase> dbProvider) {
    return new AppModule_ProvideProfileDaoFactory(dbProvider);
  }

  public static ProfileDao provideProfileDao(MirrorDatabase db) {
    // Throws on a null from the module, so the failure surfaces here rather than at a later DAO
    // call.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideProfileDao(db));
  }
}
