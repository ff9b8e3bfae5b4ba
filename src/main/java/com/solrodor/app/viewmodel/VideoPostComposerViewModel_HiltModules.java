/*
 * Registers VideoPostComposerViewModel under one class key in two maps: KeyModule maps the key to
 * true, and BindsModule maps it to the injected VideoPostComposerViewModel typed as ViewModel.
 */
package com.solrodor.app.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VideoPostComposerViewModel_HiltModules {
  /**
   * The constructor is private because the outer class only groups the two nested modules.
   */
  private VideoPostComposerViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VideoPostComposerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VideoPostComposerViewModel.class)
    public abstract ViewModel binds(VideoPostComposerViewModel viewModel);
  }
}
