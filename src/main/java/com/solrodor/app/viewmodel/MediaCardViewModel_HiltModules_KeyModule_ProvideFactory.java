/*
 * Dagger factory for MediaCardViewModel's key-map flag; get() and provide() both delegate to
 * KeyModule.provide(), so both return true.
 */
package com.solrodor.app.viewmodel;

import dagger.internal.Factory;

public final class MediaCardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MediaCardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MediaCardViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Built on create()'s first call; class initialization runs only once, so every caller shares
   * this stateless instance.
   */
  private static final class InstanceHolder {
    static final MediaCardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MediaCardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
