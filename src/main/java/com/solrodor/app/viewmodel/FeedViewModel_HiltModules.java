package com.solrodor.app.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers FeedViewModel under its class key in both maps.
 */
public final class FeedViewModel_HiltModules {
  private FeedViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    // Binds will help include the bindings into Key Map.
    @Binds
    @IntoMap
    @LazyClassKey(FeedViewModel.class)
    public abstract ViewModel binds(FeedViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    // Provides will help inject the map of ViewModels.
    @Provides
    @IntoMap
    @LazyClassKey(FeedViewModel.class)
    public static boolean provide() {
      // Always true; presence of the key is what matters.
      return true;
    }
  }
}
