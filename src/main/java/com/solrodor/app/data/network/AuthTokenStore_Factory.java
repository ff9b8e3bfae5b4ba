/*
 * Builds AuthTokenStore on top of PreferenceStorage. The storage comes from a Dagger provider on
 * each get() and is passed to newInstance. Alongside PreferenceStorage_Factory this forms a chain
 * from Context to PreferenceStorage to AuthTokenStore.
 */
package com.solrodor.app.data.network;

import com.solrodor.app.data.local.PreferenceStorage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthTokenStore_Factory implements Factory<AuthTokenStore> {
  private final Provider<PreferenceStorage> preferenceStorageProvider;

  private AuthTokenStore_Factory(Provider<PreferenceStorage> preferenceStorageProvider) {
    this.preferenceStorageProvider = preferenceStorageProvider;
  }

  @Override
  public AuthTokenStore get() {
    // Each call resolves the storage and returns a new token store.
    return newInstance(preferenceStorageProvider.get());
  }

  public static AuthTokenStore_Factory create(Provider<PreferenceStorage> preferenceStorageProvider) {
    return new AuthTokenStore_Factory(preferenceStorageProvider);
  }

  public static AuthTokenStore newInstance(PreferenceStorage preferenceStorage) {
    return new AuthTokenStore(preferenceStorage);
  }
}
