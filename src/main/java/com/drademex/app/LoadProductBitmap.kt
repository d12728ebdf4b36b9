/*
 * Downloads the image at the given URL and decodes it into a bitmap, returning null if any
 * exception is thrown.
 */
package com.drademex.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL

suspend fun loadProductBitmap(imageUrl: String): Bitmap? {
    return try {
        URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        null
    }
}
