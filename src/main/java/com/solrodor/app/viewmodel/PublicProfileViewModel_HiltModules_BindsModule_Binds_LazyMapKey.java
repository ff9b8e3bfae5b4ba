/*
 * Holds PublicProfileViewModel's qualified name as the string key of its binds map entry.
 */
package com.solrodor.app.viewmodel;

public final class PublicProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PublicProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.PublicProfileViewModel";
}
