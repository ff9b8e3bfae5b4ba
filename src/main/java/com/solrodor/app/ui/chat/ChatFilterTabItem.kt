/*
 * Draws one filter tab label in a lazy row from the filter at the given index, and writes that
 * filter into the shared selectedFilter state when tapped. Each tab reads the same state to decide
 * whether it is selected, so a tap recomposes the tabs. The selected tab then animates its text to
 * white and turns semibold, while the others fade to textSecondary.
 */
package com.solrodor.app.ui.chat

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.ui.theme.textSecondary

/**
 * 대화 탭 [LazyItemScope] filter tab row.
 */
class ChatFilterTabItem(
    private val items: Array<ChatFilter>,
    private val selectedFilter: MutableState<ChatFilter>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val f = items[index]
        // The when is an expression with no else, so it compiles only while these four cases cover
        // ChatFilter; a new filter value needs a label here.
        val label =
            when (f) {
                ChatFilter.CHATS -> stringResource(R.string.chat_list_filter_chats)
                ChatFilter.PINNED -> stringResource(R.string.chat_list_filter_pinned)
                ChatFilter.UNREAD -> stringResource(R.string.chat_list_filter_unread)
                ChatFilter.CARDS -> stringResource(R.string.chat_list_filter_cards)
            }
        val selected = selectedFilter.value == f
        // On each change of selection, the color animates over 180 ms toward the new target; the
        // label names this animation for Compose tooling.
        val animatedTextColor by animateColorAsState(
            targetValue = if (selected) Color.White else textSecondary,
            animationSpec = tween(durationMillis = 180),
            label = "chatTabText",
        )
        Text(
            text = label,
            modifier =
                Modifier
                    .clickable(
                        interactionSource = remember {
                            // remember keeps one interaction source for this item across
                            // recompositions, and indication = null means a tap shows no ripple.
                            MutableInteractionSource()
                        },
                        indication = null,
                    ) { selectedFilter.value = f }
                    .padding(horizontal = 0.dp, vertical = 2.dp),
            color = animatedTextColor,
            fontSize = 15.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            fontFamily = FontFamily.SansSerif,
            letterSpacing = 0.2.sp,
        )
    }
}
