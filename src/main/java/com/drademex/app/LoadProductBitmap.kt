package com.drademex.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL

suspend fun loadProductBitmap(imageUrl: String): Bitmap? {
    // Malformed URLs and network errors return null, as does undecodable image data.
    return try {
        val url = URL(imageUrl)
        val connection = url.openStream()
        val bitmap = connection.use { BitmapFactory.decodeStream(it) }
        bitmap
    } catch (e: Exception) {
        null
    }
}
