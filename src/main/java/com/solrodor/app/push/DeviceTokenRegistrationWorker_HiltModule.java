/*
 * Adds the DeviceTokenRegistrationWorker assisted factory to the worker-factory map under the
 * worker's fully qualified class name. If the class is renamed or moved and this key is not
 * changed, the entry can no longer be found by that name.
 */
package com.solrodor.app.push;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface DeviceTokenRegistrationWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.solrodor.app.push.DeviceTokenRegistrationWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      DeviceTokenRegistrationWorker_AssistedFactory factory);
}
