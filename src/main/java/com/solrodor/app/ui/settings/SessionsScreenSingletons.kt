/*
 * Keeps composable lambdas for a sessions screen in a process-wide object, so callers pass the
 * same lambda instances into slot parameters on every composition. None of them reads state, so
 * each one draws the same output wherever it is placed.
 */
package com.solrodor.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.ui.theme.mirrorPrimary

internal object SessionsScreenSingletons {
    // Instantiated once for the whole process instead of being rebuilt
    // on every composition.
    val logoutIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Logout, contentDescription = "Log out", tint = Color.Red)
    }

    /**
     * A fixed English label in the theme's mirrorPrimary color. The padding goes on the Text
     * itself, so the caller's container adds no spacing of its own.
     */
    val thisDeviceLabel: @Composable () -> Unit = {
        Text(
            "This device",
            color = mirrorPrimary,
            fontSize = 10.sp,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        )
    }

    val logOutOtherDevicesText: @Composable RowScope.() -> Unit = {
        Text("Log out of all other devices", color = Color.White)
    }
}
