/*
 * Supplies the MirrorDatabase by passing a Context, read from the injected provider on each get(),
 * to AppModule.provideDatabase. The DAO factories take a Provider of MirrorDatabase as their only
 * input.
 */
package com.solrodor.app.di;

import android.content.Context;
import com.solrodor.app.data.local.MirrorDatabase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideDatabaseFactory implements Factory<MirrorDatabase> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MirrorDatabase get() {
    return provideDatabase(contextProvider.get());
  }

  public static AppModule_ProvideDatabaseFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideDatabaseFactory(contextProvider);
  }

  public static MirrorDatabase provideDatabase(Context context) {
    // A null from the module throws at once rather than reaching anything that builds a DAO from
    // it.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDatabase(context));
  }
}
