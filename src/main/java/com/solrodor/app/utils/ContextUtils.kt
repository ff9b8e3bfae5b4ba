/*
 * Unwraps ContextWrapper layers until a ComponentActivity is found, returning null when a
 * non-wrapper context ends the chain.
 */
package com.solrodor.app.utils

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity

fun Context.findActivity(): ComponentActivity? {
    var context = this
    while (context is ContextWrapper) {
        if (context is ComponentActivity) return context
        context = context.baseContext
    }
    return null
}
