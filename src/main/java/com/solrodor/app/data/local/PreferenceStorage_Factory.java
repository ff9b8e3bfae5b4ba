/*
 * Builds PreferenceStorage from an Android Context obtained through a Dagger provider. get() reads
 * the provider each time and hands the context to newInstance, which calls the constructor.
 */
package com.solrodor.app.data.local;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PreferenceStorage_Factory implements Factory<PreferenceStorage> {
  private final Provider<Context> contextProvider;

  private PreferenceStorage_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PreferenceStorage get() {
    // Nothing is cached here: each get() returns a new PreferenceStorage, so single-instance use
    // relies on scoping outside this factory.
    return newInstance(contextProvider.get());
  }

  public static PreferenceStorage_Factory create(Provider<Context> contextProvider) {
    return new PreferenceStorage_Factory(contextProvider);
  }

  public static PreferenceStorage newInstance(Context context) {
    return new PreferenceStorage(context);
  }
}
