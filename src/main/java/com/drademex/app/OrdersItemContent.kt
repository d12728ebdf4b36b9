/*
 * Draws one order from the held list as a full-width, clickable, bordered card inside a lazy list
 * item. The caller passes an index, and the card sends taps to onOrderClick. Its content is drawn
 * by OrderCardContent, which receives this order's expansion state.
 */
package com.drademex.app

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class OrdersItemContent(
    private val items: List<MobileOrder>,
    private val onOrderClick: (MobileOrder) -> Unit,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val order = items[index]
        // Because this is keyed on order.id, the expansion state goes back to false whenever a
        // different order appears in this slot.
        val isExpanded = remember(order.id) { mutableStateOf(false) }
        
        // The lambda is rebuilt only when the callback or the order changes, so the same click
        // handler is kept across recompositions.
        val handleClick = remember(onOrderClick, order) {
            { onOrderClick(order) }
        }
        
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = handleClick),
            shape = RoundedCornerShape(13.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFFAFCFF)),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
            border = BorderStroke(1.dp, Color(0xFFDCE5F0))
        ) {
            OrderCardContent(order = order, context = context, isExpanded = isExpanded)
        }
    }
}
