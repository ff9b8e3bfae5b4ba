/*
 * Eight pairs of Material icon vectors, a filled and an outlined one each for home, search, chat,
 * wallet, person, bell, camera and video. Each property is read once, when the object is first
 * used, and every caller gets the same vector back. Navigation code can therefore choose between
 * the two icons of a destination by its selection state, without looking icons up itself.
 */
package com.solrodor.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.ui.graphics.vector.ImageVector

/** The filled (selected) and outlined icons of each [MirrorNavDestination]. */
object NavigationIcons {
    val homeFilled: ImageVector = Icons.Filled.Home
    val homeOutlined: ImageVector = Icons.Outlined.Home
    val searchFilled: ImageVector = Icons.Filled.Search
    val searchOutlined: ImageVector = Icons.Outlined.Search
    /**
     * The chat pair comes from the AutoMirrored set, which flips the glyph in right-to-left
     * layouts; every other pair is drawn the same way in both directions.
     */
    val chatFilled: ImageVector = Icons.AutoMirrored.Filled.Chat
    val chatOutlined: ImageVector = Icons.AutoMirrored.Outlined.Chat
    val walletFilled: ImageVector = Icons.Filled.AccountBalanceWallet
    val walletOutlined: ImageVector = Icons.Outlined.AccountBalanceWallet
    val personFilled: ImageVector = Icons.Filled.Person
    val personOutlined: ImageVector = Icons.Outlined.Person
    val bellFilled: ImageVector = Icons.Filled.Notifications
    val bellOutlined: ImageVector = Icons.Outlined.Notifications
    val cameraFilled: ImageVector = Icons.Filled.PhotoCamera
    val cameraOutlined: ImageVector = Icons.Outlined.PhotoCamera
    val videoFilled: ImageVector = Icons.Filled.Videocam
    val videoOutlined: ImageVector = Icons.Outlined.Videocam
}
