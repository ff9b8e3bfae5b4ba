/*
 * Holds prebuilt composable lambdas for a call card screen: the labels and titles of its details
 * and error dialogs, the labels of its close, cancel and pay buttons, and a paused banner. Each
 * lambda resolves a string resource and applies theme colors at composition time. Because each
 * lambda is a field of a singleton object, every caller receives the same instance. The banner
 * item lambda passes the banner text lambda to its Surface as content.
 */
package com.solrodor.app.ui.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrodor.app.R
import com.solrodor.app.ui.theme.gunmetal
import com.solrodor.app.ui.theme.mirrorPrimary

internal object CallCardScreenSingletons {
  /**
   * The RowScope receiver matches the content slot of a Material 3 button, so this lambda can be
   * passed there directly.
   */
  internal val detailsDialogCloseText : @Composable() RowScope.() -> Unit = { 
    Text(text = stringResource(id = R.string.call_card_close), color = mirrorPrimary)
  }


  /**
   * This title lambda has no receiver, and its text is white.
   */
  internal val detailsDialogTitle : @Composable() () -> Unit = { 
    Text(text = stringResource(id = R.string.call_card_details_title), color = Color.White)
  }


  internal val errorDialogOkText : @Composable() RowScope.() -> Unit = { 
    Text(text = stringResource(id = R.string.call_card_ok), color = mirrorPrimary)
  }


  internal val errorDialogTitle : @Composable() () -> Unit = { 
    Text(text = stringResource(id = R.string.call_card_error_title), color = Color.White)
  }


  /**
   * No color is set here, so the label takes the content color supplied by its enclosing button.
   */
  internal val closeButtonText : @Composable() RowScope.() -> Unit = { 
    Text(text = stringResource(id = R.string.call_card_close_button),
                            fontWeight = FontWeight.Bold)
  }


  /**
   * Drawn in white at half opacity, which is dimmer than the bold close and pay labels.
   */
  internal val cancelButtonText : @Composable() RowScope.() -> Unit = { 
    Text(text = stringResource(id = R.string.call_card_cancel_button),
                            color = Color.White.copy(alpha = 0.5f))
  }


  internal val payButtonText : @Composable() RowScope.() -> Unit = { 
    Text(text = stringResource(id = R.string.call_card_pay_button),
                            fontWeight = FontWeight.Bold)
  }


  /**
   * The 16 dp padding on this text is the only inner spacing of the banner card that wraps it.
   */
  internal val pausedBannerText : @Composable() () -> Unit = { 
    Text(text = stringResource(id = R.string.call_card_paused_banner),
                    modifier = Modifier.padding(16.dp), color = Color.White.copy(alpha
                            = 0.85f), fontSize = 13.sp,
                    fontWeight = FontWeight.Medium)
  }


  /**
   * The LazyItemScope receiver lets this be used as a lazy list item. It draws a 12 dp rounded
   * gunmetal card with a 1 dp mirrorPrimary border at 40% alpha.
   */
  internal val pausedBannerItem : @Composable() LazyItemScope.() -> Unit = { 
    Surface(modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = gunmetal,
                border = BorderStroke(1.dp, mirrorPrimary.copy(alpha = 0.4f)), 
                        content = pausedBannerText)
  }
}
