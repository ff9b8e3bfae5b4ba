@file:Suppress("LocalVariableName")
package com.solrodor.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.solrodor.app.R
import com.solrodor.app.ui.theme.textTertiary

/**
 * Holds content lambdas that capture no state, so each is built once when the object is first used
 * and then shared.
 */
internal object `ComposableSingletons$MessageRequestPopup` {
/**
 * The string resource is the icon's content description, so screen readers announce the close
 * action.
 */
val lambda_987389258: @Composable () -> Unit = { Icon(Icons.Default.Close, stringResource(R.string.chat_close), tint = Color.White) }

val lambda_1113705862: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.unlock_chat_not_now), color = textTertiary, fontSize = 14.sp)
        }

val lambda_1048053075: @Composable RowScope.() -> Unit = {
                Text(stringResource(R.string.info_badge_got_it), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }

}
