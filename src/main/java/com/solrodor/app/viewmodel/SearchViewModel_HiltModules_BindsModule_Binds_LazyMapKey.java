/*
 * Holds SearchViewModel's qualified name as the string key of its binds entry.
 */
package com.solrodor.app.viewmodel;

public final class SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SearchViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.SearchViewModel";
}
