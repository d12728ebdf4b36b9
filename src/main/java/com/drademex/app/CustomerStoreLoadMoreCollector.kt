/*
 * Decides, for each emitted Int, whether to request the next product page. It calls loadProducts
 * with reset = false only when there is no search query, more products remain, and neither a page
 * load nor the main load is running.
 */
package com.drademex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

/**
 * Holds the shared screen states and hands them straight to loadProducts. filtered only sizes the
 * threshold.
 */
class CustomerStoreLoadMoreCollector<T>(
    private val filtered: List<JSONObject>,
    private val queryState: MutableState<String>,
    private val hasMoreProductsState: MutableState<Boolean>,
    private val loadingMoreProductsState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
    private val categoryState: MutableState<String>,
    private val productPageState: MutableState<Int>,
    private val productLoadGenerationState: MutableState<Int>,
    private val messageState: MutableState<String>,
    private val categories: List<Triple<String, String, String>>,
    private val productsState: MutableState<List<JSONObject>>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // filtered is grouped in twos, so 9 items make 5 rows and a threshold of 3. With 2 items
        // the threshold is -1, which is raised to 1.
        val canAutoLoadMore = queryState.value.isBlank() &&
            value >= (filtered.chunked(2).size - 2).coerceAtLeast(1) &&
            hasMoreProductsState.value &&
        !loadingMoreProductsState.value &&
            !loadingState.value
        if (canAutoLoadMore) {
            loadProducts(
                categoryState,
                loadingMoreProductsState,
                productPageState,
                hasMoreProductsState,
                productLoadGenerationState,
                loadingState,
                messageState,
                categories,
                productsState,
                reset = false
            )
        }
    }
}
