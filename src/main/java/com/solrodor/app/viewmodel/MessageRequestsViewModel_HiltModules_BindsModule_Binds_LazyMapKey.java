/*
 * Holds MessageRequestsViewModel's class name as text, the key of its ViewModel map binding.
 */
package com.solrodor.app.viewmodel;

public final class MessageRequestsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.MessageRequestsViewModel";

  static MessageRequestsViewModel keepFieldType;
}
