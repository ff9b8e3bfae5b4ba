package com.solrodor.app.data.models

/** Exception carrying a parsed API error; its message is the error's fallback message. */
class ApiException(val error: ParsedApiError) : Exception(error.fallbackMessage)
