/*
 * Stores session credentials, push-token sync state, a device id and a pending withdrawal request
 * id in one Preferences DataStore file named "settings". Values are read either as Flows that
 * re-emit on every change or as one-shot snapshots via first(). Every write goes through edit,
 * which applies its block as one atomic transaction, so the auth and FCM groups are each saved or
 * removed together.
 */
package com.solrodor.app.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Declared at top level so the delegate yields a single DataStore per process for this file; a
 * second active instance over the same file is not allowed.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

@Singleton
class PreferenceStorage @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val dataStore: DataStore<Preferences> = context.dataStore

    object Keys {
        val AUTH_TOKEN = stringPreferencesKey("auth_token")
        val REFRESH_TOKEN = stringPreferencesKey("refresh_token")
        val SESSION_ID = stringPreferencesKey("session_id")
        val USER_UID = stringPreferencesKey("user_uid")
        val DEVICE_ID = stringPreferencesKey("device_id")
        val IS_FIRST_LAUNCH = booleanPreferencesKey("is_first_launch")
        val LAST_REFRESH_TIME = longPreferencesKey("last_refresh_time")
        val LAST_FCM_TOKEN = stringPreferencesKey("last_fcm_token")
        val LAST_FCM_SYNC_TIME = longPreferencesKey("last_fcm_sync_time")

        // 진행 중인 출금 요청의 requestId 를 저장하는 키.
        val IN_FLIGHT_WITHDRAW_REQUEST_ID = stringPreferencesKey("in_flight_withdraw_request_id")
    }

    val refreshToken: Flow<String?> = dataStore.data.map { pref ->
        pref[Keys.REFRESH_TOKEN]
    }

    val sessionId: Flow<String?> = dataStore.data.map { pref ->
        pref[Keys.SESSION_ID]
    }

    val userUid: Flow<String?> = dataStore.data.map { pref ->
        pref[Keys.USER_UID]
    }

    // A missing key counts as a first launch, so a fresh install reads true until false is stored.
    val isFirstLaunch: Flow<Boolean> = dataStore.data.map { pref ->
        pref[Keys.IS_FIRST_LAUNCH] ?: true
    }

    val lastFcmToken: Flow<String?> = dataStore.data.map { pref ->
        pref[Keys.LAST_FCM_TOKEN]
    }

    // Never synced reads as 0, so the 24-hour window has always passed.
    val lastFcmSyncTime: Flow<Long> = dataStore.data.map { pref ->
        pref[Keys.LAST_FCM_SYNC_TIME] ?: 0L
    }

    // All three values land in one transaction, so collectors of refreshToken, sessionId and
    // userUid never see a mix of old and new session data.
    suspend fun saveAuthData(refresh: String, sessionId: String, uid: String) {
        dataStore.edit { pref ->
            pref[Keys.REFRESH_TOKEN] = refresh
            pref[Keys.SESSION_ID] = sessionId
            pref[Keys.USER_UID] = uid
        }
    }

    suspend fun saveFcmRegistration(token: String) {
        dataStore.edit { pref ->
            pref[Keys.LAST_FCM_TOKEN] = token
            // Wall-clock milliseconds; clearFcmRegistration removes this key too, so
            // lastFcmSyncTime falls back to 0 afterwards.
            pref[Keys.LAST_FCM_SYNC_TIME] = System.currentTimeMillis()
        }
    }

    suspend fun clearAuthData() {
        dataStore.edit { pref ->
            pref.remove(Keys.REFRESH_TOKEN)
            pref.remove(Keys.SESSION_ID)
            pref.remove(Keys.USER_UID)
        }
    }

    suspend fun clearFcmRegistration() {
        dataStore.edit { pref ->
            pref.remove(Keys.LAST_FCM_TOKEN)
            pref.remove(Keys.LAST_FCM_SYNC_TIME)
        }
    }

    // Returns the stored id if present; otherwise a random UUID is generated once and returned on
    // every later call.
    suspend fun getDeviceId(): String {
        val pref = dataStore.data.first()
        pref[Keys.DEVICE_ID]?.let { return it }
        var deviceId = ""
        // The key is checked again inside the edit because another caller may have stored an id
        // after the snapshot above; edits run one at a time, so concurrent first calls return the
        // same id.
        dataStore.edit { current ->
            deviceId = current[Keys.DEVICE_ID] ?: UUID.randomUUID().toString().also { newId ->
                current[Keys.DEVICE_ID] = newId
            }
        }
        return deviceId
    }

    suspend fun updateLastRefreshTime() {
        dataStore.edit { pref ->
            pref[Keys.LAST_REFRESH_TIME] = System.currentTimeMillis()
        }
    }

    // inFlight requestId 조회/저장/삭제. DataStore 예외는 호출부로 그대로 전파.
    suspend fun getInFlightWithdrawRequestId(): String? {
        // Takes the current snapshot and yields null when no request id is saved.
        val pref = dataStore.data.first()
        return pref[Keys.IN_FLIGHT_WITHDRAW_REQUEST_ID]
    }

    suspend fun saveInFlightWithdrawRequestId(requestId: String) {
        dataStore.edit { pref ->
            pref[Keys.IN_FLIGHT_WITHDRAW_REQUEST_ID] = requestId
        }
    }

    suspend fun clearInFlightWithdrawRequestId() {
        dataStore.edit { pref ->
            pref.remove(Keys.IN_FLIGHT_WITHDRAW_REQUEST_ID)
        }
    }
}
