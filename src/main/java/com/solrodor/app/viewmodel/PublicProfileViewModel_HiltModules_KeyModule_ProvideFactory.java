/*
 * Produces the constant true entry for the PublicProfileViewModel key by calling
 * KeyModule.provide(), and get() boxes that boolean into a Boolean.
 */
package com.solrodor.app.viewmodel;

import dagger.internal.Factory;

public final class PublicProfileViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PublicProfileViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PublicProfileViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * This nested holder creates the single shared factory lazily, when create() first reads
   * INSTANCE.
   */
  private static final class InstanceHolder {
    static final PublicProfileViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PublicProfileViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
