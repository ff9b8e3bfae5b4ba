/*
 * Models a profile update as Idle, Loading, Success carrying the resulting profile, or Error
 * carrying a message.
 */
package com.solrodor.app.data.models

sealed class UpdateProfileState {
    object Idle : UpdateProfileState()
    object Loading : UpdateProfileState()
    data class Success(val profile: UpdateProfileResult) : UpdateProfileState()
    data class Error(val message: String) : UpdateProfileState()
}
