/*
 * Holds VideoPostComposerViewModel's qualified name as the string key of its KeyModule map entry.
 */
package com.solrodor.app.viewmodel;

public final class VideoPostComposerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static VideoPostComposerViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.VideoPostComposerViewModel";
}
