package com.solrodor.app.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the binding and key modules for FriendsListViewModel and is never instantiated.
 */
public final class FriendsListViewModel_HiltModules {
  private FriendsListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    // Binds will help include the bindings into Key Map.
    @Binds
    @IntoMap
    @LazyClassKey(FriendsListViewModel.class)
    public abstract ViewModel binds(FriendsListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    // Provides will help inject the map of ViewModels.
    @Provides
    @IntoMap
    @LazyClassKey(FriendsListViewModel.class)
    public static boolean provide() {
      // Always true. The class key alone records that a binding exists.
      return true;
    }
  }
}
