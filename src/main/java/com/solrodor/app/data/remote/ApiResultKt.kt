/*
 * Adds chainable ApiResult callbacks that run their action only for the matching case and return
 * the receiver unchanged, so onSuccess and onError can be chained in either order.
 */
@file:JvmName("ApiResultKt")

package com.solrodor.app.data.remote

inline fun <T> ApiResult<T>.onSuccess(action: (T) -> Unit): ApiResult<T> {
    if (this is ApiResult.Success) action(data)
    return this
}

/**
 * Only message and code reach the action; apiError and cause are not passed.
 */
inline fun <T> ApiResult<T>.onError(action: (message: String, code: Int?) -> Unit): ApiResult<T> {
    if (this is ApiResult.Error) action(message, code)
    return this
}
