/*
 * Names the BindsModule.binds lazy map key class as a string.
 */
package com.solrodor.app.viewmodel.wallet;

public final class WalletViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static WalletViewModel keepFieldType;

  public static String lazyClassKeyName = "com.solrodor.app.viewmodel.wallet.WalletViewModel";
}
