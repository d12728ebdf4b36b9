/*
 * Renders one lazy-list row as a full-width white card and passes its debit flag and the two
 * colors on to the card content.
 */
package com.drademex.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import org.json.JSONObject

class NativeCustomerKhataItemContent(
  private val items: List<Any?>,
  private val green: Color,
  private val red: Color,
) {
  @Composable
  fun LazyItemScope.Item(index: Int) {
    // Items must be JSONObjects; anything else makes the cast throw.
    val row = items[index] as JSONObject
    // Only type "payment" marks a debit; a missing type reads as empty.
    val isDebit = row.optString("type") == "payment"
    Card(
      modifier = Modifier.fillMaxWidth(),
      colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
      NativeCustomerKhataCardContent(isDebit, row, green, red)
    }
  }
}
