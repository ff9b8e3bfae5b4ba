/*
 * Supplies the constant true that the KeyModule binds for DownloadCardViewModel. create always
 * returns one shared instance, and both get and provide delegate to KeyModule.provide, with get
 * boxing the result.
 */
package com.solrodor.app.viewmodel;

import dagger.internal.Factory;

public final class DownloadCardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DownloadCardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DownloadCardViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder delays creating INSTANCE until create first reads it, relying on the JVM's
   * class-initialization locking.
   */
  private static final class InstanceHolder {
    static final DownloadCardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DownloadCardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
