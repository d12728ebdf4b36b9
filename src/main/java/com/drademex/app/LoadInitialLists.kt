package com.drademex.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.json.JSONObject

// Loads every initial request path concurrently and waits for all results.
suspend fun CoroutineScope.loadInitialLists(initialRequests: List<String>, base: String): List<List<JSONObject>> {
    // awaitAll keeps results in request order and fails as a whole if any fetch throws.
    return initialRequests.map { path ->
        async {
            fetchJsonObjects(path, base)
        }
    }.awaitAll()
}
