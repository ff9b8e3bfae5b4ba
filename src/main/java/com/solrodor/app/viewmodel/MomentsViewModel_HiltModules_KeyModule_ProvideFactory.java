/*
 * Dagger factory for MomentsViewModel's key-map flag; get() and provide() both delegate to
 * KeyModule.provide(), so both return true.
 */
package com.solrodor.app.viewmodel;

import dagger.internal.Factory;

public final class MomentsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MomentsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MomentsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Built on create()'s first call; class initialization runs only once, so all callers share it.
   */
  private static final class InstanceHolder {
    static final MomentsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MomentsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
