/*
 * Runs on the main thread after a successful detail fetch, storing the JSON and clearing the
 * loading flag.
 */
package com.drademex.app

import androidx.compose.runtime.MutableState
import org.json.JSONObject

class DetailLoadedRunnable(
  private val obj: JSONObject,
  private val details: MutableState<JSONObject?>,
  private val detailLoading: MutableState<Boolean>,
) : Runnable {
  override fun run() {
    details.value = obj
    detailLoading.value = false
  }
}
