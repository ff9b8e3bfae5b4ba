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

public object `ComposableSingletons$MomentsCaptureScreenKt` {
  /**
   * The AutoMirrored arrow flips horizontally in right-to-left layouts, so it keeps pointing
   * toward the start edge.
   */
  internal val `lambda$_1524110895`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = stringResource(R.string.back),
    )
  }

  internal val `lambda$_1554925785`: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.moments_add_caption_hint),
      color = textSecondary,
    )
  }

  /**
   * The RowScope receiver matches Row-based content slots such as a button's.
   */
  internal val `lambda$_1924609428`: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(R.string.gift_popup_change_button),
      color = Color.White,
    )
  }
}
