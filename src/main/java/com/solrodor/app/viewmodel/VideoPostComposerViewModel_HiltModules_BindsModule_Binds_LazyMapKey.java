/*
 * Holds VideoPostComposerViewModel's qualified name as the string key of its binds map entry.
 */
package com.solrodor.app.viewmodel;

public final class VideoPostComposerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static VideoPostComposerViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.VideoPostComposerViewModel";
}
