/*
 * Combines three injected dependencies, a ChatRepository, a PreferenceStorage and an
 * AuthTokenStore, with the Context and WorkerParameters that WorkManager passes in when the work
 * starts. create() only stores the providers. get() pulls one value from each provider, in that
 * order, and builds a new DeviceTokenRegistrationWorker.
 */
package com.solrodor.app.push;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.solrodor.app.data.local.PreferenceStorage;
import com.solrodor.app.data.network.AuthTokenStore;
import com.solrodor.app.data.repository.ChatRepository;

import dagger.internal.Provider;

public final class DeviceTokenRegistrationWorker_Factory {
  private final Provider<ChatRepository> repositoryProvider;

  private final Provider<PreferenceStorage> preferenceStorageProvider;

  private final Provider<AuthTokenStore> authTokenStoreProvider;

  private DeviceTokenRegistrationWorker_Factory(Provider<ChatRepository> repositoryProvider,
      Provider<PreferenceStorage> preferenceStorageProvider,
      Provider<AuthTokenStore> authTokenStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.preferenceStorageProvider = preferenceStorageProvider;
    this.authTokenStoreProvider = authTokenStoreProvider;
  }

  /**
   * This class does not implement Factory, because the worker can't be built without the two
   * runtime arguments. The assisted-factory adapter reaches the worker through this method.
   */
  public DeviceTokenRegistrationWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, repositoryProvider.get(), preferenceStorageProvider.get(), authTokenStoreProvider.get());
  }

  public static DeviceTokenRegistrationWorker_Factory create(
      Provider<ChatRepository> repositoryProvider,
      Provider<PreferenceStorage> preferenceStorageProvider,
      Provider<AuthTokenStore> authTokenStoreProvider) {
    return new DeviceTokenRegistrationWorker_Factory(repositoryProvider, preferenceStorageProvider, authTokenStoreProvider);
  }

  /**
   * Argument order follows the worker's constructor, with the runtime values first and the
   * injected ones after them.
   */
  public static DeviceTokenRegistrationWorker newInstance(Context context, WorkerParameters params,
      ChatRepository repository, PreferenceStorage preferenceStorage,
      AuthTokenStore authTokenStore) {
    return new DeviceTokenRegistrationWorker(context, params, repository, preferenceStorage, authTokenStore);
  }
}
