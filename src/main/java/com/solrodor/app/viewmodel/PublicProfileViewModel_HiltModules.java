/*
 * Registers PublicProfileViewModel in two Dagger maps keyed lazily by its class: one binds the
 * instance as a ViewModel, and the other marks the key as present.
 */
package com.solrodor.app.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PublicProfileViewModel_HiltModules {
  private PublicProfileViewModel_HiltModules() {}

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(PublicProfileViewModel.class)
    public abstract ViewModel binds(PublicProfileViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Only the key's presence matters here; the value is fixed at true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PublicProfileViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
