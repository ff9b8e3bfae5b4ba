/*
 * Lets WorkManager's Hilt integration build a DeviceTokenRegistrationWorker from the Context and
 * WorkerParameters supplied at run time.
 */
package com.solrodor.app.push;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface DeviceTokenRegistrationWorker_AssistedFactory extends WorkerAssistedFactory<DeviceTokenRegistrationWorker> {
}
