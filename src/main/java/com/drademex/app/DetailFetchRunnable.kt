/*
 * Runs on a background thread and fetches one order's details by its id, using the shared session
 * cookie manager. It then posts either the parsed JSON or the failure back to the main thread as a
 * runnable that updates the Compose state.
 */
package com.drademex.app

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import java.net.CookieHandler
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class DetailFetchRunnable(
  private val order: JSONObject,
  private val authToken: String,
  private val details: MutableState<JSONObject?>,
  private val detailLoading: MutableState<Boolean>,
  private val error: MutableState<String?>,
) : Runnable {
  override fun run() {
    try {
      // The lock serializes swaps of the process-wide default cookie handler with other fetches
      // that replace it too.
      NativeCustomerSession.cookieHandlerLock.lock()
      // Route cookies through the customer session while the request runs.
      val previous = CookieHandler.getDefault()
      CookieHandler.setDefault(NativeCustomerSession.cookieManager)
      try {
        val connection = (
          URL("https://shop.example/wp-json/shop-app/v1/customer/orders/${order.optInt("id")}")
            .openConnection() as HttpURLConnection
          ).apply {
          if (authToken.isNotBlank()) setRequestProperty("Authorization", "Bearer $authToken")
          connectTimeout = 20000
          readTimeout = 20000
          setRequestProperty("Accept", "application/json")
        }
        val status = connection.responseCode
        // A non-2xx response carries its body on the error stream, which may be null and then
        // gives null text.
        val stream = if (status in 200..299) connection.inputStream else connection.errorStream
        val text = stream?.bufferedReader()?.use { it.readText() }
        connection.disconnect()
        // An empty or missing body becomes an empty object, so optString falls back to its default
        // message.
        val json = if (text.isNullOrBlank()) JSONObject() else JSONObject(text)
        if (status !in 200..299) {
          throw IllegalStateException(json.optString("message", "Details unavailable"))
        }
        // Compose state writes are posted to the main looper rather than made on this worker
        // thread.
        Handler(Looper.getMainLooper()).post(DetailLoadedRunnable(json, details, detailLoading))
      } finally {
        CookieHandler.setDefault(previous)
        NativeCustomerSession.cookieHandlerLock.unlock()
      }
    } catch (e: Exception) {
      Handler(Looper.getMainLooper()).post(DetailFailedRunnable(e, error, detailLoading))
    }
  }
}
