/*
 * Same lazy key name for FirebaseAuthViewModel, here for the KeyModule provide entry.
 */
package com.solrodor.app.auth;

public final class FirebaseAuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static FirebaseAuthViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.auth.FirebaseAuthViewModel";
}
