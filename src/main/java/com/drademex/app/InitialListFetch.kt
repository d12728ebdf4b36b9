/*
 * Fetches the first product list by passing straight to fetchProducts.
 */
package com.drademex.app

import org.json.JSONObject

suspend fun initialListFetch(base: String, query: String): List<JSONObject> = fetchProducts(base, query)
