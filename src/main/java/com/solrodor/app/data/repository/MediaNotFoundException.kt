package com.solrodor.app.data.repository

/** Indica que el medio solicitado no existe. */
class MediaNotFoundException : Exception("MEDIA_NOT_FOUND")
