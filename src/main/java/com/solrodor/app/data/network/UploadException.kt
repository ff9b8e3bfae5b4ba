/*
 * Holds a failed upload's HTTP status and the server's error text, and puts both in its message.
 */
package com.solrodor.app.data.network

class UploadException(val code: Int, val error: String) : Exception("Upload failed ($code): $error")
