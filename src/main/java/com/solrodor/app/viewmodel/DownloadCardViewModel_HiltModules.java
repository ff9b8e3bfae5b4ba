package com.solrodor.app.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Groups the binding and key modules for DownloadCardViewModel, both keyed by the same class.
 */
public final class DownloadCardViewModel_HiltModules {
  private DownloadCardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    // Binds will help include the bindings into Key Map.
    @Binds
    @IntoMap
    @LazyClassKey(DownloadCardViewModel.class)
    public abstract ViewModel binds(DownloadCardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    // Provides will help inject the map of ViewModels.
    @Provides
    @IntoMap
    @LazyClassKey(DownloadCardViewModel.class)
    public static boolean provide() {
      // Always true. The entry only marks that DownloadCardViewModel has a binding.
      return true;
    }
  }
}
