/*
 * Holds two Dagger modules keyed by CallCardViewModel's class. BindsModule adds the view model to
 * a ViewModel multibinding map. KeyModule adds a true entry under the same lazy class key to a
 * Boolean map, so both maps can be looked up by class name.
 */
package com.solrodor.app.ui.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CallCardViewModel_HiltModules {
  /**
   * Private constructor keeps this holder from being instantiated.
   */
  private CallCardViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CallCardViewModel.class)
    public abstract ViewModel binds(CallCardViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CallCardViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
