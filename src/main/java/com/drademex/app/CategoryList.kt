/*
 * Downloads the store's product categories with a single GET request and parses them as a JSON
 * array, returning an empty array on any failure other than cancellation.
 */
package com.drademex.app

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import org.json.JSONArray

suspend fun categoryList(): JSONArray {
    var connection: HttpURLConnection? = null
    return try {
        (URL("https://store.example/wp-json/wc/store/v1/products/categories?per_page=100&page=1")
            .openConnection() as HttpURLConnection).also { connection = it }.apply {
                connectTimeout = 7000
                readTimeout = 9000
                requestMethod = "GET"
                setRequestProperty("Accept", "application/json")
            }.let {
                // A non-2xx status or a blank body gives an empty array, so the errorStream text
                // is read but never parsed.
                val code = it.responseCode
                (if (code in 200..299) it.inputStream else it.errorStream)
                    ?.bufferedReader()
                    ?.use { reader -> reader.readText() }
                    .orEmpty()
                    .let { body -> if (code in 200..299 && body.isNotBlank()) JSONArray(body) else JSONArray() }
            }
    } catch (exception: CancellationException) {
        // Rethrown so that coroutine cancellation is not swallowed by the catch-all below.
        throw exception
    } catch (exception: Exception) {
        JSONArray()
    } finally {
        // Runs on every path, including errors.
        connection?.disconnect()
    }
}
