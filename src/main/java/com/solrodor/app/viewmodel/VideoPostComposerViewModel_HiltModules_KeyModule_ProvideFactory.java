/*
 * Supplies the constant true value for the VideoPostComposerViewModel key: provide() delegates to
 * KeyModule.provide(), and get() boxes the result.
 */
package com.solrodor.app.viewmodel;

import dagger.internal.Factory;

public final class VideoPostComposerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VideoPostComposerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VideoPostComposerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created once, the first time create() reads this holder, and is then shared.
   */
  private static final class InstanceHolder {
    static final VideoPostComposerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VideoPostComposerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
