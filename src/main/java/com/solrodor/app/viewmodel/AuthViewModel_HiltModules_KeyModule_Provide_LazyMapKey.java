/*
 * Records AuthViewModel's fully qualified name as a string map key, alongside a field typed to
 * that class.
 */
package com.solrodor.app.viewmodel;

public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.AuthViewModel";

  @SuppressWarnings("unused")
  static AuthViewModel keepFieldType;
}
