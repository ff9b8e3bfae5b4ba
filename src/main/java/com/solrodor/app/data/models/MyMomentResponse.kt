/*
 * Wraps one MomentDto, which may be null, so callers must check it.
 */
package com.solrodor.app.data.models

data class MyMomentResponse(
    val moment: MomentDto?
)
