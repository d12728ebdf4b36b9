/*
 * Fetches the first page of up to 50 customer orders and returns each entry of the response's
 * items array. It holds the session lock while the shared cookie manager is the default handler.
 * It blocks on network I/O, so it belongs off the main thread.
 */
package com.drademex.app

import java.net.CookieHandler
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

fun fetchNativeCustomerOrders(authToken: String, sessionTicket: String): List<JSONObject> {
  NativeCustomerSession.cookieHandlerLock.lock()
  // Route cookies through the customer session while the request runs.
  val previous = CookieHandler.getDefault()
  CookieHandler.setDefault(NativeCustomerSession.cookieManager)
  try {
    // With no bearer token, the session is established from the ticket before the request, and no
    // Authorization header is sent.
    if (authToken.isBlank()) NativeCustomerSession.establish(sessionTicket)
    val connection = (
      URL("https://shop.example/wp-json/shop-app/v1/customer/orders?page=1&per_page=50")
        .openConnection() as HttpURLConnection
      ).apply {
      if (authToken.isNotBlank()) setRequestProperty("Authorization", "Bearer $authToken")
      connectTimeout = 20000
      readTimeout = 20000
      setRequestProperty("Accept", "application/json")
    }
    val status = connection.responseCode
    val stream = if (status in 200..299) connection.inputStream else connection.errorStream
    val text = stream?.bufferedReader()?.use { it.readText() }
    connection.disconnect()
    val json = if (text.isNullOrBlank()) JSONObject() else JSONObject(text)
    if (status !in 200..299) {
      // Errors throw the server's message, or for example "Orders could not load (404)" when the
      // body has none.
      throw IllegalStateException(json.optString("message", "Orders could not load ($status)"))
    }
    // A missing items array yields an empty list rather than an error.
    val payload = json.optJSONArray("items") ?: JSONArray()
    return List(payload.length()) { payload.getJSONObject(it) }
  } finally {
    // Runs even on failure, so the earlier handler is always restored and the lock released.
    CookieHandler.setDefault(previous)
    NativeCustomerSession.cookieHandlerLock.unlock()
  }
}
