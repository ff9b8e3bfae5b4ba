/*
 * Provides the moment capture screen's back icon, caption placeholder and change-media button
 * label as composable lambdas held in object fields. Each field keeps one instance that is reused
 * across recompositions. Strings are read from resources each time a lambda runs.
 */
package com.solrodor.app.ui.moments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.solrodor.app.R
import com.solrodor.app.ui.theme.textSecondary

public object MomentsCaptureScreenSingletons {
  /**
   * No tint is set, so the Icon takes its color from the surrounding content color.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = stringResource(R.string.back),
    )
  }

  internal val captionPlaceholder: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.moments_add_caption_hint),
      color = textSecondary,
    )
  }

  internal val changeMediaLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(R.string.gift_popup_change_button),
      color = Color.White,
    )
  }
}
