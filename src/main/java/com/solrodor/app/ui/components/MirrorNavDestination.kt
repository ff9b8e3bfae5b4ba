/*
 * Lists eight navigation destinations as an enum, each fixing a filled icon, an outlined icon and
 * a string resource id for its label, taken from NavigationIcons and R.
 */
package com.solrodor.app.ui.components

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector
import com.solrodor.app.R

enum class MirrorNavDestination(
    val icon: ImageVector,
    val iconOutlined: ImageVector,
    @StringRes val labelRes: Int,
) {
    Home(
        icon = NavigationIcons.homeFilled,
        iconOutlined = NavigationIcons.homeOutlined,
        labelRes = R.string.nav_home,
    ),
    Search(
        icon = NavigationIcons.searchFilled,
        iconOutlined = NavigationIcons.searchOutlined,
        labelRes = R.string.nav_search,
    ),
    Chat(
        icon = NavigationIcons.chatFilled,
        iconOutlined = NavigationIcons.chatOutlined,
        labelRes = R.string.nav_chat,
    ),
    Wallet(
        icon = NavigationIcons.walletFilled,
        iconOutlined = NavigationIcons.walletOutlined,
        labelRes = R.string.nav_wallet,
    ),
    Profile(
        icon = NavigationIcons.personFilled,
        iconOutlined = NavigationIcons.personOutlined,
        labelRes = R.string.nav_profile,
    ),
    Notifications(
        icon = NavigationIcons.bellFilled,
        iconOutlined = NavigationIcons.bellOutlined,
        labelRes = R.string.nav_notifications,
    ),
    /**
     * The two composer entries use the camera and video icon pairs.
     */
    PhotoComposer(
        icon = NavigationIcons.cameraFilled,
        iconOutlined = NavigationIcons.cameraOutlined,
        labelRes = R.string.nav_photo_composer,
    ),
    VideoComposer(
        icon = NavigationIcons.videoFilled,
        iconOutlined = NavigationIcons.videoOutlined,
        labelRes = R.string.nav_video_composer,
    ),
}
