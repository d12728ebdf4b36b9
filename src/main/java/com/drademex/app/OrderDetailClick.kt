/*
 * Click handler that selects an order, marks its details as loading and starts a new thread to
 * fetch them.
 */
package com.drademex.app

import androidx.compose.runtime.MutableState
import org.json.JSONObject

class OrderDetailClick(
  private val order: JSONObject,
  private val selected: MutableState<JSONObject?>,
  private val detailLoading: MutableState<Boolean>,
  private val details: MutableState<JSONObject?>,
  private val authToken: String,
  private val error: MutableState<String?>,
) : () -> Unit {
  override fun invoke() {
    selected.value = order
    detailLoading.value = true
    // Clearing the old details keeps the previous order's data from showing under the new
    // selection.
    details.value = null
    Thread(DetailFetchRunnable(order, authToken, details, detailLoading, error)).start()
  }
}
