/*
 * Lets WorkManager's Hilt integration build a PresenceWorker from the Context and WorkerParameters
 * it supplies at run time.
 */
package com.solrodor.app.presence;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface PresenceWorker_AssistedFactory extends WorkerAssistedFactory<PresenceWorker> {
}
