package com.solrodor.app.ui.home

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrodor.app.R
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.textSecondary

@Composable
private fun insufficientBalanceTitle() {
    Text(
        text = stringResource(R.string.media_card_insufficient_balance_title),
        color = Color.White,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * The RowScope receiver is not used in the body. It only restricts calls to places where a
 * RowScope is in scope, such as a Row or a button's content.
 */
@Composable
private fun RowScope.goToWalletText() {
    Text(
        text = stringResource(R.string.media_card_go_to_wallet),
        color = Color.Black,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun RowScope.cancelText() {
    Text(
        text = stringResource(R.string.home_cancel),
        color = Color.White,
    )
}

@Composable
private fun callCardErrorTitle() {
    Text(
        text = stringResource(R.string.call_card_error_title),
        color = Color.White,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun RowScope.callCardOkText() {
    Text(
        text = stringResource(R.string.call_card_ok),
        color = mirrorPrimary,
    )
}

/**
 * With contentDescription null, accessibility services skip this icon, so any meaning must come
 * from text shown with it.
 */
@Composable
private fun checkCircleIcon(): Unit = Icon(
    imageVector = Icons.Default.CheckCircle,
    contentDescription = null,
    modifier = Modifier.size(48.dp),
    tint = mirrorPrimary,
)

@Composable
private fun downloadSuccessTitle() {
    // TextAlign.Center centers lines only within this Text's own width. It has a visible effect
    // only when the text wraps or the Text is given more width than its content needs.
    Text(
        text = stringResource(R.string.download_card_success_title),
        color = Color.White,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun downloadSuccessMessage() {
    Text(
        text = stringResource(R.string.download_card_success_msg),
        color = textSecondary,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun RowScope.closeText() {
    Text(
        text = stringResource(R.string.media_card_close),
        color = Color.Black,
        fontWeight = FontWeight.Bold,
    )
}

// Download icon followed by the badge label, in one row
@Composable
private fun downloadBadge() {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, so it has no description; the label text that follows it carries
        // the meaning.
        Icon(
            imageVector = Icons.Default.Download,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = mirrorPrimary,
        )
        Spacer(Modifier.width(6.dp))
        // At 11.sp, a letterSpacing of 1.5.sp adds about 14% of the font size between characters.
        Text(
            text = stringResource(R.string.download_card_badge),
            color = mirrorPrimary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 1.5.sp,
        )
    }
}
