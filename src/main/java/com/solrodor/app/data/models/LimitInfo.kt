/*
 * Every field is nullable with a null default, so any of them may be absent.
 */
package com.solrodor.app.data.models

data class LimitInfo(
    val limit: Int? = null,
    val used: Int? = null,
    val remaining: Int? = null,
    val resetsAt: Long? = null
)
