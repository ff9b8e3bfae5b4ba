/*
 * Registers FirebaseAuthViewModel with Hilt's view model map. BindsModule binds the class into a
 * map of ViewModel keyed by that class. KeyModule adds an entry with the value true under the same
 * lazy class key.
 */
package com.solrodor.app.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FirebaseAuthViewModel_HiltModules {
  private FirebaseAuthViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FirebaseAuthViewModel.class)
    public abstract ViewModel binds(FirebaseAuthViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FirebaseAuthViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
