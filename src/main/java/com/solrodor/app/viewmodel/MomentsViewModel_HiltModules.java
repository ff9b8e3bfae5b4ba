/*
 * Registers MomentsViewModel in two Dagger maps keyed lazily by its class: one binds the instance
 * as a ViewModel, and the other marks the key as present.
 */
package com.solrodor.app.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MomentsViewModel_HiltModules {
  private MomentsViewModel_HiltModules() {}

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(MomentsViewModel.class)
    public abstract ViewModel binds(MomentsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Only the key's presence matters here; the value is fixed at true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(MomentsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
