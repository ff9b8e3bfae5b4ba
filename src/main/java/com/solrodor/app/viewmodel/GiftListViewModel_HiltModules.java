package com.solrodor.app.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers GiftListViewModel under its class key in both maps.
 */
public final class GiftListViewModel_HiltModules {
  private GiftListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    // Binds will help include the bindings into Key Map.
    @Binds
    @IntoMap
    @LazyClassKey(GiftListViewModel.class)
    public abstract ViewModel binds(GiftListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    // Provides will help inject the map of ViewModels.
    @Provides
    @IntoMap
    @LazyClassKey(GiftListViewModel.class)
    public static boolean provide() {
      // Always true; presence of the key is what matters.
      return true;
    }
  }
}
