/*
 * Passes each event from the auth bus to handleAuthEvent, along with the repository and navigation
 * controller that the handler needs.
 */
package com.solrodor.app

import androidx.navigation.NavHostController

import com.solrodor.app.auth.AuthEventBus
import com.solrodor.app.data.repository.AuthRepository

import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectAuthEvents(
    authEventBus: AuthEventBus,
    authRepository: AuthRepository,
    navController: NavHostController
) {
    // collectLatest cancels a handler that is still running when a newer event arrives, so only
    // the latest event is handled to the end.
    authEventBus.events.collectLatest { event ->
        handleAuthEvent(event, authRepository, navController)
    }
}
