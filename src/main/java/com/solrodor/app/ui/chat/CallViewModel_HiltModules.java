/*
 * Holds two Dagger modules keyed by CallViewModel's class. BindsModule puts the view model into a
 * ViewModel multibinding map. KeyModule puts a true entry under the same lazy class key into a
 * Boolean map.
 */
package com.solrodor.app.ui.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CallViewModel_HiltModules {
  /**
   * Private constructor keeps this holder from being instantiated.
   */
  private CallViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CallViewModel.class)
    public abstract ViewModel binds(CallViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CallViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
