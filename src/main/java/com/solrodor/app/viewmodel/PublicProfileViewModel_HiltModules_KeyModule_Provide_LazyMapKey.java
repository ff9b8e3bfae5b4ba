/*
 * Holds PublicProfileViewModel's qualified name as the string key of its KeyModule map entry.
 */
package com.solrodor.app.viewmodel;

public final class PublicProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PublicProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.PublicProfileViewModel";
}
