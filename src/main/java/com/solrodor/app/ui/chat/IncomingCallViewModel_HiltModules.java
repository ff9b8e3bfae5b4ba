/*
 * Holds two Dagger modules keyed by IncomingCallViewModel's class. BindsModule adds the view model
 * to a ViewModel multibinding map. KeyModule adds a true entry under the same lazy class key to a
 * Boolean map, so both maps can be found by class name.
 */
package com.solrodor.app.ui.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class IncomingCallViewModel_HiltModules {
  /**
   * Private constructor keeps this holder from being instantiated.
   */
  private IncomingCallViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(IncomingCallViewModel.class)
    public abstract ViewModel binds(IncomingCallViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(IncomingCallViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
