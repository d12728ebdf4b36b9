/*
 * Renders each customer as a clickable white card in a lazy list, looking the customer up by index
 * and passing it to onSelect when tapped.
 */
package com.drademex.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class CustomerListItemContent(
    private val items: List<Customer>,
    private val onSelect: (Customer) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // An index outside items throws.
        val customer = items[i]
        // The positional arguments are modifier, shape, colors and elevation; white is the card's
        // container color.
        Card(
            Modifier.fillMaxWidth().clickable { onSelect(customer) },
            RoundedCornerShape(13.dp),
            CardDefaults.cardColors(Color.White),
            CardDefaults.cardElevation(1.dp),
        ) { CustomerCardContent(customer) }
    }
}
