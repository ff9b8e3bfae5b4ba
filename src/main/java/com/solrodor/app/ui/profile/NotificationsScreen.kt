package com.solrodor.app.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrodor.app.R
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.textSecondary

// List item shown while notifications are loading.
internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
            // No progress value is passed, so the spinner is indeterminate. fillMaxWidth lets the
            // Box center it across the row.
            CircularProgressIndicator(color = mirrorPrimary)
        }
    }

// List item shown when there are no notifications.
internal val emptyItem: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillParentMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
            // fillParentMaxSize sizes this item to the whole list viewport, so the message sits in
            // the middle of the visible area rather than at the top. The Box centers the Text as a
            // block, while TextAlign.Center centers each line when a long translation wraps.
            Text(
                stringResource(R.string.notification_no_notifications),
                color = textSecondary, fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }
    }

// List item shown when loading notifications failed.
internal val loadErrorItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.notification_load_error),
            modifier = Modifier.padding(16.dp),
            color = Color.Red
        )
    }

// Icon content of the "mark all as read" button.
internal val markAllReadIcon: @Composable () -> Unit = {
                Icon(Icons.Default.DoneAll, contentDescription = stringResource(R.string.notification_mark_all_read), tint = Color.White)
            }
