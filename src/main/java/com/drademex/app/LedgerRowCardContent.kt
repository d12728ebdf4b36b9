/*
 * Draws one ledger transaction as a row with three columns: date, running balance and optional
 * note, then a charge cell, then a payment cell. The date and the balance are looked up by row.id
 * in the two maps. When the id is missing they fall back to row.date and the passed balance. The
 * payment flag decides which amount cell shows row.amount. The other cell keeps its tinted
 * background but stays empty.
 */
package com.drademex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.text.take
import kotlin.text.isNotBlank

/**
 * A missing id in either map is allowed, since both lookups have a fallback.
 */
@Composable
fun ColumnScope.LedgerRowCardContent(
    apiDatesById: Map<Int, String>,
    row: TransactionRow,
    balanceAfterById: HashMap<Int, Double>,
    balance: Double,
    red: Color,
    green: Color,
    payment: Boolean
) {
    // Layout: date and running balance | charge amount | payment amount
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 48.dp)
            .padding(horizontal = 6.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weights 1.2, 1 and 1 give this column 1.2/3.2 of the row width, which is 37.5%, and
        // each amount cell 31.25%.
        Column(modifier = Modifier.weight(1.2f)) {
            // Replacing 'T' and keeping 16 characters turns yyyy-MM-ddTHH:mm:ss into yyyy-MM-dd
            // HH:mm. Shorter strings show in full.
            Text(
                ((apiDatesById[row.id] ?: row.date).replace('T', ' ').take(16)),
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall
            )
            // A balance above zero is shown in red, and zero or below in green. The color repeats
            // the same lookup and fallback as the text, so the two always match.
            Text(
                "Bal. ₹${money(balanceAfterById[row.id] ?: balance)}",
                modifier = Modifier
                    .padding(top = 2.dp)
                    .background(Color(0xFFE5F3EE), RoundedCornerShape(4.dp))
                    .padding(horizontal = 4.dp, vertical = 1.dp),
                color = if ((balanceAfterById[row.id] ?: balance) > 0) red else green,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall
            )
            // A blank note adds no line, so rows without a note stay shorter.
            if (row.note.isNotBlank()) Text(
                row.note,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // Charge cell. It is always laid out, so the columns stay aligned even when it shows
        // nothing.
        Box(
            Modifier
                .weight(1f)
                .padding(start = 4.dp)
                .fillMaxHeight()
                .background(Color(0xFFFFF4F4), RoundedCornerShape(5.dp)),
            contentAlignment = Alignment.CenterEnd
        ) {
            // Shows the amount here only when the row is not a payment.
            if (!payment) {
                Text(
                    "₹${money(row.amount)}",
                    modifier = Modifier.padding(horizontal = 5.dp, vertical = 6.dp),
                    color = red,
                    fontWeight = FontWeight.Bold,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
        // Payment cell. It mirrors the charge cell, with a green tint.
        Box(
            Modifier
                .weight(1f)
                .padding(start = 4.dp)
                .fillMaxHeight()
                .background(Color(0xFFF2F8F5), RoundedCornerShape(5.dp)),
            contentAlignment = Alignment.CenterEnd
        ) {
            // Exactly one of the two cells gets the amount, because this test is the inverse of
            // the charge cell's test.
            if (payment) {
                Text(
                    "₹${money(row.amount)}",
                    modifier = Modifier.padding(horizontal = 5.dp, vertical = 6.dp),
                    color = green,
                    fontWeight = FontWeight.Bold,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}
