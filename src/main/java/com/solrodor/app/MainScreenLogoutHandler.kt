/*
 * Acts only on logout events: it calls logout on the repository, then navigates to the login
 * route.
 */
package com.solrodor.app

import androidx.navigation.NavHostController

import com.solrodor.app.auth.AuthEvent
import com.solrodor.app.data.repository.AuthRepository

internal suspend fun handleAuthEvent(
    event: AuthEvent,
    authRepository: AuthRepository,
    navController: NavHostController
) {
    if (event !is AuthEvent.Logout) return
    authRepository.logout()
    // The route check stops a second navigation when login is already showing. Popping up to the
    // graph id, with inclusive set, clears the whole back stack, so Back cannot return to the
    // screens that were open before logout.
    if (navController.currentDestination?.route != "login") {
        navController.navigate("login") {
            popUpTo(navController.graph.id) { inclusive = true }
            launchSingleTop = true
        }
    }
}
