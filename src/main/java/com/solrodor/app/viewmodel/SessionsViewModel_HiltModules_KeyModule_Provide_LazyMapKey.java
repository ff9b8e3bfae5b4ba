/*
 * Holds SessionsViewModel's qualified name as the string key of its KeyModule entry.
 */
package com.solrodor.app.viewmodel;

public final class SessionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SessionsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.SessionsViewModel";
}
