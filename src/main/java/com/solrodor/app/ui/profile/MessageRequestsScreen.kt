@file:Suppress("LocalVariableName")
package com.solrodor.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.solrodor.app.R
import com.solrodor.app.ui.theme.textSecondary

/**
 * These row-scoped lambdas capture nothing, so every request row reuses the same label instances.
 */
internal object `ComposableSingletons$MessageRequestsScreenKt` {
/**
 * White, extra-bold confirm text outweighs the reject label in both color and weight.
 */
val lambda_482808512: @Composable RowScope.() -> Unit = {
                                        Text(stringResource(R.string.message_requests_confirm), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                                    }

/**
 * Reject uses the secondary text color at bold weight.
 */
val lambda_533104386: @Composable RowScope.() -> Unit = {
                                        Text(stringResource(R.string.message_requests_reject), color = textSecondary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                    }

}
