package com.solrodor.app.data.network

import java.io.IOException

/**
 * Signals that no internet connection is available.
 */
class NoInternetException : IOException("No Internet Connection")
