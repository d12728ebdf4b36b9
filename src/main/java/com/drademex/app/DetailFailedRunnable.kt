/*
 * Posted to the main thread when a detail fetch fails; it shows the exception message and ends
 * loading.
 */
package com.drademex.app

import androidx.compose.runtime.MutableState

class DetailFailedRunnable(
  private val e: Exception,
  private val error: MutableState<String?>,
  private val detailLoading: MutableState<Boolean>,
) : Runnable {
  override fun run() {
    error.value = e.message ?: "Details unavailable"
    detailLoading.value = false
  }
}
