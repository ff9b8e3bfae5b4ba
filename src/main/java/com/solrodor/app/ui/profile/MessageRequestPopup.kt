/*
 * Shows a dialog that offers to unlock a chat for a USDT price, checks the caller's balance
 * against that price, and hands the price back through onUnlock. Two remembered flags drive it.
 * showInfo swaps the whole body between the price view and an explanation view, and
 * insufficientBalance adds a red warning to the price view. The composable never changes the
 * balance or closes itself; every way out goes through onUnlock or onDismiss, and the caller
 * decides what follows.
 */
package com.solrodor.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.solrodor.app.R
import com.solrodor.app.ui.theme.gunmetal
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.onyx
import com.solrodor.app.ui.theme.textSecondary
import com.solrodor.app.ui.theme.textTertiary

/**
 * Holds composable lambdas that need no per-call data, so every call of the popup passes these
 * same lambda objects as icon and button content.
 */
internal object MessageRequestPopupSingletons {
/**
 * The content description is resolved by stringResource each time the icon is composed, not when
 * this object is created.
 */
val closeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, stringResource(R.string.chat_close), tint = Color.White) }

val notNowLabel: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.unlock_chat_not_now), color = textTertiary, fontSize = 14.sp)
        }

/**
 * Label of the Got it button that leaves the info view and returns to the price view.
 */
val infoGotItLabel: @Composable RowScope.() -> Unit = {
                Text(stringResource(R.string.info_badge_got_it), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }

}

/**
 * The paid message request: its price against the balance, how it works, and Unlock or Not now. Unlock with too
 * little balance shows so and sends nothing; Not now and the close icon send nothing. [priceUSDT] is the view model's
 * default price.
 */
@Composable
fun MessageRequestPopup(
    balanceUSDT: Double,
    onUnlock: (priceUSDT: Double) -> Unit,
    onDismiss: () -> Unit,
    priceUSDT: Double = 1.0
) {
    val singletons = MessageRequestPopupSingletons
    // While true, only the explanation and Got it are composed; the price, balance, warning and
    // Unlock button come back when it turns false.
    var showInfo by remember { mutableStateOf(false) }
    // Set only by the Unlock button when the balance is short. It is remembered with the popup, so
    // toggling the info view does not reset it.
    var insufficientBalance by remember { mutableStateOf(false) }
    // Formats with two decimals in US locale, so the separator is a dot whatever the device
    // language; for example 3.0 gives "3.00" and 2.999 gives "3.00".
    val usdt = { amount: Double -> String.format(java.util.Locale.US, "%.2f", amount) }

    // A back press or a tap outside the dialog calls onDismiss, the same callback as the close
    // icon and Not now.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(gunmetal, onyx)), RoundedCornerShape(32.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column {
                    Text(stringResource(R.string.unlock_chat_title), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text(stringResource(R.string.unlock_chat_subtitle), color = textSecondary, fontSize = 13.sp)
                }
                IconButton(onClick = onDismiss, content = singletons.closeIcon)
            }
            Spacer(Modifier.height(16.dp))
            if (showInfo) {
                Text(stringResource(R.string.unlock_chat_info_title), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.unlock_chat_info_description), color = textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center, modifier = Modifier.padding(vertical = 12.dp))
                Button(onClick = { showInfo = false }, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = mirrorPrimary), content = singletons.infoGotItLabel)
            } else {
                Text(stringResource(R.string.unlock_chat_description), color = textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
                // The price and the balance both pass through usdt before filling their string
                // templates, so price 1.0 and balance 0.5 appear as 1.00 and 0.50.
                Text(stringResource(R.string.unlock_chat_pay_text, usdt(priceUSDT)), color = mirrorPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 16.dp))
                Text(stringResource(R.string.unlock_chat_balance_label, usdt(balanceUSDT)), color = textSecondary, fontSize = 12.sp)
                TextButton(onClick = { showInfo = true }) { Text(stringResource(R.string.unlock_chat_info_title), color = mirrorPrimary, fontSize = 13.sp) }
                // The warning lives inside the price view, so it is hidden while the info view is
                // open and returns with it.
                if (insufficientBalance) {
                    Text(stringResource(R.string.unlock_chat_insufficient_balance), color = Color.Red, fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                }
                Spacer(Modifier.height(16.dp))
                // Uses strict less-than. With price 1.0, a balance of 0.5 only raises the warning,
                // while a balance of exactly 1.0 calls onUnlock(1.0). The balance itself is not
                // reduced here.
                Button(
                    onClick = { if (balanceUSDT < priceUSDT) insufficientBalance = true else onUnlock(priceUSDT) },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = mirrorPrimary)
                ) {
                    Text(stringResource(R.string.unlock_chat_confirm_button), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
                TextButton(onClick = onDismiss, content = singletons.notNowLabel)
            }
        }
    }
}
