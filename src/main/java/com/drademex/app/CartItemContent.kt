/*
 * Shows one cart line with the product name and quantity, plus minus and plus buttons. The buttons
 * edit the shared cart map in cartState, which is keyed by the product's "id" and holds each
 * product with its count.
 */
package com.drademex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.json.JSONObject

@Composable
fun ColumnScope.CartItemContent(
    product: JSONObject,
    qty: Int,
    blue: Color,
    cartState: MutableState<Map<Int, Pair<JSONObject, Int>>>
) {
    Row(modifier = Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives this column the leftover width, which keeps both buttons at the row's
        // end.
        Column(modifier = Modifier.weight(1f)) {
            Text(product.optString("name"), fontWeight = FontWeight.SemiBold)
            Text("Qty: $qty", color = blue)
        }
        // The new count comes from the qty passed in, not from the map's current entry. Any qty of
        // 1 or less drops the key, so 3 becomes 2 and 1 removes the line.
        TextButton(onClick = {
            val id = product.optInt("id")
            val newCart = cartState.value.toMutableMap()
            if (qty <= 1) newCart.remove(id) else newCart[id] = Pair(product, qty - 1)
            cartState.value = newCart
        }, content = { Text("-") })
        // A fresh map is built and assigned because editing the old map in place would not notify
        // the state. For example, qty 2 becomes 3.
        TextButton(onClick = {
            val id = product.optInt("id")
            val newCart = cartState.value.toMutableMap()
            newCart[id] = Pair(product, qty + 1)
            cartState.value = newCart
        }, content = { Text("+") })
    }
}
