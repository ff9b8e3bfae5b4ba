/*
 * Keeps the moment viewer's fixed slot contents as composable lambdas stored in object fields.
 * Each lambda is built once, so callers pass the same instance on every recomposition instead of a
 * new one. Each lambda reads its strings through stringResource when it runs, so the text follows
 * the resources in effect at that moment. The RowScope lambdas are for slots whose content runs
 * inside a row.
 */
package com.solrodor.app.ui.moments

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.solrodor.app.R
import com.solrodor.app.ui.theme.textSecondary

/**
 * Hoisted composable-lambda singletons for MomentViewerScreen.
 */
public object MomentViewerScreenSingletons {
  /**
   * The icon is white at 60% opacity, dimmer than the gift icon's full white.
   */
  internal val deleteIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Delete,
      contentDescription = stringResource(R.string.home_delete),
      modifier = Modifier.size(20.dp),
      tint = Color.White.copy(alpha = 0.6f),
    )
  }

  /**
   * The Box centers the 22dp icon within whatever size the caller gives this slot.
   */
  internal val sendGiftIcon: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
      Icon(
        painter = painterResource(R.drawable.ic_gift),
        contentDescription = stringResource(R.string.public_profile_send_gift),
        modifier = Modifier.size(22.dp),
        tint = Color.White,
      )
    }
  }

  internal val deleteConfirmTitle: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.moments_delete_confirm_title),
      color = Color.White,
    )
  }

  internal val deleteConfirmText: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.moments_delete_confirm_text),
      color = textSecondary,
    )
  }

  /**
   * Red bold text sets the confirming delete action apart from the plain white back label.
   */
  internal val deleteConfirmLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(R.string.chat_list_confirm),
      color = Color.Red,
      fontWeight = FontWeight.Bold,
    )
  }

  internal val deleteBackLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(R.string.back),
      color = Color.White,
    )
  }

  /**
   * This is a shared no-op lambda, so the drag handle's Surface gets the same content instance
   * each time.
   */
  internal val emptyContent: @Composable () -> Unit = {}

  /**
   * Padding comes before width and height, so the drawn bar is 36x4 dp with 10dp of space above
   * it. CircleShape on this short, wide Surface rounds both ends fully into a pill.
   */
  internal val viewersSheetDragHandle: @Composable () -> Unit = {
    Surface(
      modifier = Modifier
        .padding(top = 10.dp)
        .width(36.dp)
        .height(4.dp),
      shape = CircleShape,
      color = Color.White.copy(alpha = 0.4f),
      content = emptyContent,
    )
  }

  /**
   * The tint uses the theme's textSecondary color, the same color as the secondary text elsewhere
   * in this object.
   */
  internal val closeIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = "Close",
      modifier = Modifier.size(20.dp),
      tint = textSecondary,
    )
  }
}
