/*
 * Provides shared composable lambdas for a call screen: an empty slot filler, plus the title and
 * OK label of an error dialog.
 */
package com.solrodor.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.solrodor.app.R
import com.solrodor.app.ui.theme.mirrorPrimary

internal object CallScreenSingletons {
  /**
   * Renders nothing, for slots that must be filled but should stay blank.
   */
  internal val emptyContent : @Composable() () -> Unit = { 
  }


  internal val errorDialogTitle : @Composable() () -> Unit = { 
    Text(text = stringResource(id = R.string.call_error_title), color = Color.White)
  }


  /**
   * Reuses the chat_ok string rather than a call-specific one.
   */
  internal val errorDialogOkText : @Composable() RowScope.() -> Unit = { 
    Text(text = stringResource(id = R.string.chat_ok), color = mirrorPrimary)
  }
}
