/*
 * Provides the drag handle and button labels for an update-check bottom sheet, with one lambda for
 * each state and action. The updateCloseLabel, download and retry labels use 16sp semi-bold text
 * with no color set. The close labels for the update-available, no-internet and error states use
 * 15sp text in textSecondary. All strings resolve through stringResource at composition time.
 */
package com.solrodor.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.ui.theme.textSecondary

internal object UpdateCheckBottomSheetSingletons {
    // Hoisted as singletons so they aren't lambdas redefined every time
    // the bottom sheet is recomposed.
    val dragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle(color = Color.White.copy(alpha = 0.4f))
    }
    val updateCloseLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.update_close), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
    val updateDownloadLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.update_download), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
    val updateAvailableCloseLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.update_close), color = textSecondary, fontSize = 15.sp)
    }
    val noInternetRetryLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.update_retry), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
    /**
     * Same text and style as updateAvailableCloseLabel and errorCloseLabel. Each is a separate
     * lambda, so restyling one leaves the others unchanged.
     */
    val noInternetCloseLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.update_close), color = textSecondary, fontSize = 15.sp)
    }
    val errorRetryLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.update_retry), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
    val errorCloseLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.update_close), color = textSecondary, fontSize = 15.sp)
    }
}
