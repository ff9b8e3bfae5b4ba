/*
 * Holds PhotoPostComposerViewModel's class name as text, the key of its key-map flag binding.
 */
package com.solrodor.app.viewmodel;

public final class PhotoPostComposerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.PhotoPostComposerViewModel";

  static PhotoPostComposerViewModel keepFieldType;
}
