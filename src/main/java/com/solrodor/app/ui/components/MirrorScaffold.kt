/*
 * Wraps the Material3 Scaffold with the app's colours and an optional bottom navigation bar built
 * from bottomBarDestinations in a fixed order. onNavigate both enables the bar and receives each
 * tapped destination. The highlighted tab is the one equal to currentDestination, which defaults
 * to selected. The content lambda receives the scaffold's padding and has to apply it itself to
 * stay clear of both bars.
 */
package com.solrodor.app.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.Onyx
import com.solrodor.app.ui.theme.TextSecondary

/** The destinations of the bottom bar; notifications and the composers open from other screens. */
private val bottomBarDestinations = listOf(
    MirrorNavDestination.Home,
    MirrorNavDestination.Search,
    MirrorNavDestination.Chat,
    MirrorNavDestination.Wallet,
    MirrorNavDestination.Profile,
)

/**
 * The app's scaffold: [topBar] above [content] on the Onyx background, and, when [onNavigate] is
 * given, the bottom bar with [selected] (or [currentDestination]) highlighted. The profile tab
 * shows [currentAvatarUrl] when there is one.
 */
@Composable
fun MirrorScaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit = {},
    selected: MirrorNavDestination? = null,
    currentDestination: MirrorNavDestination? = selected,
    onNavigate: ((MirrorNavDestination) -> Unit)? = null,
    currentAvatarUrl: String? = null,
    content: @Composable (PaddingValues) -> Unit,
) {
    // White contentColor becomes the default colour for text and icons in content on the Onyx
    // background.
    Scaffold(
        modifier = modifier,
        topBar = topBar,
        bottomBar = {
            if (onNavigate != null) {
                // Without onNavigate the bottomBar slot emits nothing, so the scaffold reserves no
                // space for it.
                NavigationBar(containerColor = Gunmetal) {
                    // If currentDestination is null, no tab is highlighted. Passing
                    // currentDestination explicitly overrides selected.
                    bottomBarDestinations.forEach { destination ->
                        val isSelected = destination == currentDestination
                        // Tapping the tab that is already selected still calls onNavigate with it.
                        NavigationBarItem(
                            selected = isSelected,
                            onClick = { onNavigate(destination) },
                            icon = {
                                if (destination == MirrorNavDestination.Profile && !currentAvatarUrl.isNullOrBlank()) {
                                    // The avatar image keeps its own colours, so selection shows
                                    // as a white border instead of the tint. A blank URL falls
                                    // back to the icon.
                                    MirrorAvatar(currentAvatarUrl, size = 26.dp, showBorder = isSelected)
                                } else {
                                    // A filled icon when selected, an outlined one otherwise. Both
                                    // get the tints below; the label carries the meaning, so there
                                    // is no content description.
                                    Icon(
                                        if (isSelected) destination.icon else destination.iconOutlined,
                                        contentDescription = null,
                                        modifier = Modifier.size(26.dp),
                                    )
                                }
                            },
                            label = { Text(stringResource(destination.labelRes)) },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = MirrorPrimary,
                                selectedTextColor = MirrorPrimary,
                                unselectedIconColor = TextSecondary,
                                unselectedTextColor = TextSecondary,
                                indicatorColor = MirrorPrimary.copy(alpha = 0.15f),
                            ),
                        )
                    }
                }
            }
        },
        containerColor = Onyx,
        contentColor = Color.White,
        content = content,
    )
}
