/*
 * Registers the PresenceWorker assisted factory in a map keyed by the worker's fully qualified
 * class name. HiltWorkerFactory finds the factory by that name, so the key must match the class
 * name exactly.
 */
package com.solrodor.app.presence;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface PresenceWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.solrodor.app.presence.PresenceWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(PresenceWorker_AssistedFactory factory);
}
