package com.solrodor.app.ui.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.data.models.WalletTransaction
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextTertiary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// One transaction row: a card body with the transaction label, status,
// signed amount and formatted date.
@Composable
fun TransactionItem(transaction: WalletTransaction) {
    Card {
        Row(
            modifier = Modifier.padding(16.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                // Matching ignores case and accepts both "withdraw" and "withdrawal". Any other
                // type shows its raw value uppercased, so "refund" becomes "REFUND".
                val txTypeName = when (transaction.type.lowercase()) {
                    "deposit" -> stringResource(R.string.wallet_transaction_deposit)
                    "withdraw", "withdrawal" -> stringResource(R.string.wallet_transaction_withdraw)
                    else -> transaction.type
                }.uppercase()
                
                Text(txTypeName, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
                // Status is matched exactly. Anything other than "pending" or "failed" is shown as
                // confirmed, in green.
                Text(
                    when(transaction.status) {
                        "pending" -> stringResource(R.string.wallet_tx_processing)
                        "failed" -> stringResource(R.string.wallet_tx_failed)
                        else -> stringResource(R.string.wallet_tx_confirmed)
                    },
                    color = if(transaction.status == "pending") MirrorPrimary else if(transaction.status == "failed") Color.Red else Color.Green,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                // Unlike the label, this check is case-sensitive. Only the exact string "deposit"
                // gets "+" and green, so "Deposit" shows "-".
                val prefix = if(transaction.type == "deposit") "+" else "-"
                Text("$prefix${transaction.amount} USDT", color = if(transaction.type == "deposit") Color.Green else Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // A timestamp of zero or below hides the date line. Date reads the value as epoch
                // milliseconds.
                if (transaction.timestamp > 0) {
                    // The date uses the device's default locale and time zone, with no year and a
                    // 24-hour clock.
                    val dateStr = SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault()).format(Date(transaction.timestamp))
                    Text(dateStr, color = TextTertiary, fontSize = 10.sp)
                }
            }
        }
    }
}
