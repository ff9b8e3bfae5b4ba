/*
 * Closed set of username-check states: Idle and Loading are stateless singletons, while the other
 * three carry a username or message.
 */
package com.solrodor.app.data.models

sealed class CheckUsernameState {
    object Idle : CheckUsernameState()
    object Loading : CheckUsernameState()
    data class Available(val username: String) : CheckUsernameState()
    data class Taken(val username: String) : CheckUsernameState()
    data class Error(val message: String) : CheckUsernameState()
}
