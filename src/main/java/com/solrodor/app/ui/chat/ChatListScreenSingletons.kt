/*
 * Holds Compose slot content as lambdas stored once in a singleton object, so each access returns
 * the same lambda instance instead of a new one built at every call site. The lambdas cover the
 * chat list's top bar, loading row, delete dialog title, text and buttons, menu items and two
 * icons. Each text lambda resolves its string through stringResource when it composes, so the
 * wording follows the current configuration. Receiver types match the slots they fill: RowScope
 * for button labels, ColumnScope for the empty column content, and LazyItemScope for the loading
 * item.
 */
package com.solrodor.app.ui.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope

import com.solrodor.app.R
import com.solrodor.app.ui.components.MirrorTopBar
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.textSecondary
import com.solrodor.app.ui.theme.textTertiary

/**
 * Properties are created once, when the object is first accessed, and capture no outside state, so
 * one instance can be passed from any composable. The pin icon has a null content description and
 * is skipped by accessibility services, while the more-actions icon is announced with its string.
 */
internal object ChatListScreenSingletons {
  /**
   * Top bar with the chat list title
   */
  val topBar: @Composable () -> Unit = {
    MirrorTopBar(title = stringResource(R.string.chat_list_title))
  }

  /**
   * Lazy list loading item
   */
  val loadingItem: @Composable LazyItemScope.() -> Unit = {
    Box(modifier = Modifier.fillParentMaxSize(), contentAlignment = Alignment.Center) {
      // fillParentMaxSize on the surrounding Box, available only through the LazyItemScope
      // receiver, stretches the item to the list viewport, so the spinner sits centred on screen
      // instead of in a zero-height row.
      CircularProgressIndicator(color = mirrorPrimary)
    }
  }

  /**
   * Button retry text
   */
  val retryButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.chat_list_retry))
  }

  /**
   * Delete title text
   */
  val deleteDialogTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.chat_list_delete_title), color = Color.White, fontWeight = FontWeight.Bold)
  }

  /**
   * Delete confirmation text
   */
  val deleteDialogText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.chat_list_delete_confirm_text), color = textSecondary)
  }

  /**
   * TextButton confirm text
   */
  val deleteConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.chat_list_confirm), color = Color.Red, fontWeight = FontWeight.Bold)
  }

  /**
   * TextButton back text
   */
  val deleteBackButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.chat_list_back), color = Color.White)
  }

  /**
   * View profile text
   */
  val viewProfileMenuText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.chat_list_view_profile), color = Color.White)
  }

  /**
   * Delete text
   */
  val deleteMenuText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.chat_list_delete), color = Color.Red)
  }

  /**
   * Empty column content
   */
  val emptyColumnContent: @Composable ColumnScope.() -> Unit = {
    // No-op
  }

  /**
   * Pin icon
   */
  val pinIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.PushPin,
        contentDescription = null,
        modifier = Modifier.padding(2.dp),
        tint = Color.White,
        )
  }

  /**
   * More icon
   */
  val moreActionsIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.MoreVert,
        contentDescription = stringResource(R.string.chat_list_more_actions),
        modifier = Modifier.size(16.dp),
        tint = textTertiary,
        )
  }
}
