/*
 * Holds SettingsViewModel's qualified name as the string key of its KeyModule map entry.
 */
package com.solrodor.app.viewmodel;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.SettingsViewModel";
}
