/*
 * Requests product pages one through five in parallel, each asking for up to one hundred items.
 */
package com.drademex.app

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import org.json.JSONObject

/**
 * awaitAll returns the lists in page order.
 */
suspend fun cataloguePages(categoryParameter: String, base: String): List<List<JSONObject>> = coroutineScope {
    (1..5).map { page ->
        async { fetchProducts(base, "per_page=100&page=$page$categoryParameter") }
    }.awaitAll()
}
