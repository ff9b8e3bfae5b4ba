/*
 * Holds SearchViewModel's qualified name as the string key of its KeyModule entry.
 */
package com.solrodor.app.viewmodel;

public final class SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SearchViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.SearchViewModel";
}
