/*
 * Dagger factory for PhotoPostComposerViewModel's key-map flag; get() boxes what provide()
 * returns, and provide() delegates to KeyModule.provide(), so both yield true.
 */
package com.solrodor.app.viewmodel;

import dagger.internal.Factory;

public final class PhotoPostComposerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PhotoPostComposerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PhotoPostComposerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Built on create()'s first call; class initialization runs only once, so all callers share this
   * stateless instance.
   */
  private static final class InstanceHolder {
    static final PhotoPostComposerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PhotoPostComposerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
