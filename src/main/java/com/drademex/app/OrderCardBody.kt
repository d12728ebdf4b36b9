/*
 * Draws one order card body as three weighted columns, followed by an optional tracking section.
 * The columns hold the order details, then the status, payment and source badges, then the
 * tracking chips. OrderCardBody is itself a function of a ColumnScope, a Composer and changed
 * flags, so a caller can pass it where column content is expected, and invoke forwards to the
 * content lambda. Every label and colour is derived afresh on each composition from the
 * MobileOrder fields. The one piece of state is the trackingExpanded flag, whose value decides
 * whether anything is drawn below the divider.
 */
package com.drademex.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale

/**
 * Body of one order card. It reads the order and the caller-owned trackingExpanded state, and only
 * the tracking toggle writes to that state.
 */
internal class OrderCardBody(
    private val order: MobileOrder,
    private val context: Context,
    private val trackingExpanded: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {

    // Card body of one order row; compiled by Compose into a (ColumnScope, Composer, Int) function.
    private val content: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            // The weights 1.42, 1.02 and 0.82 add up to 3.26, so the three columns get about 44%,
            // 31% and 25% of the row width after the 7.dp gaps.
            Column(
                modifier = Modifier.weight(1.42f),
                verticalArrangement = Arrangement.spacedBy(1.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Every text in this column is held to one line, so a long order number, name or
                // phone is cut rather than wrapped.
                Text(text = "Order #" + order.number, color = Color(4279716472L), fontWeight = FontWeight.Bold, maxLines = 1, style = MaterialTheme.typography.labelMedium)
                var customerName = order.customerName
                // A blank or whitespace-only name shows the word Customer, so the line is never
                // empty.
                if (customerName.isBlank()) {
                    customerName = "Customer"
                }
                Text(text = customerName, color = Color(4279703319L), fontWeight = FontWeight.Medium, maxLines = 1, style = MaterialTheme.typography.bodySmall)
                // The phone line is left out when blank, so the column is one line shorter instead
                // of showing an empty gap.
                if (order.phone.isNotBlank()) {
                    Text(text = order.phone, color = Color(4279724458L), maxLines = 1, style = MaterialTheme.typography.bodySmall)
                }
                // substringBefore returns the whole string when there is no 'T'. The blank check
                // covers a value that starts with 'T'.
                var day = order.date.substringBefore('T')
                // A value such as T10:15 has nothing before the T. Day then falls back to the
                // whole value, and the line reads T10:15, two spaces, 10:15.
                if (day.isBlank()) {
                    day = order.date
                }
                // The empty default means a value without 'T' gives no time part. Otherwise
                // take(5) keeps HH:mm, so dayTHH:mm:ss becomes day, two spaces, then HH:mm.
                var dateLine = order.date.substringAfter('T', "").take(5)
                // A value ending in T leaves nothing after it, so only the day is shown.
                if (dateLine.isNotBlank()) {
                    dateLine = day + "  " + dateLine
                } else {
                    dateLine = day
                }
                Text(text = dateLine, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, style = MaterialTheme.typography.bodySmall)
                // The total is formatted by money and prefixed with the rupee sign.
                Text(text = "\u20B9" + money(order.total), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
            }
            Column(
                modifier = Modifier.weight(1.02f),
                verticalArrangement = Arrangement.spacedBy(3.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The middle column stacks the status, payment and source badges, centred.
                OrderStatusBadge(order.status)
                var paymentLabel: String = "PAYMENT N/A"
                // Cash, cod and delivery are checked before paid and online. So a method naming
                // both paid and cash shows PAID, and one with only online and delivery shows COD.
                // A blank method keeps PAYMENT N/A.
                if (order.paymentMethod.contains("cash", ignoreCase = true) || order.paymentMethod.contains("cod", ignoreCase = true) || order.paymentMethod.contains(
                        "delivery",
                        ignoreCase = true
                    )) {
                    paymentLabel = if (order.paymentMethod.contains(
                            "paid",
                            ignoreCase = true
                        )
                    ) "PAID" else "COD"
                } else if (!order.paymentMethod.isBlank()) {
                    // Online must match the whole value, ignoring case, while paid may appear
                    // anywhere. So Online shows PAID, but online_payment shows ONLINE_PAYME, cut
                    // to 12 characters.
                    if (!(order.paymentMethod.contains("paid", ignoreCase = true) || order.paymentMethod.equals("online", ignoreCase = true))) {
                        // Locale.ROOT keeps the uppercasing the same on every device locale.
                        // take(12) caps the badge text at 12 characters.
                        paymentLabel = order.paymentMethod.uppercase(Locale.ROOT).take(12)
                    } else {
                        paymentLabel = "PAID"
                    }
                }
                val paymentBackground: Color
                // The colours follow the same order of checks as the label. A method with cash and
                // paid gets the PAID label but the cash-group colours.
                if (order.paymentMethod.contains("cash", ignoreCase = true) || order.paymentMethod.contains("cod", ignoreCase = true) || order.paymentMethod.contains(
                        "delivery",
                        ignoreCase = true
                    )
                ) {
                    paymentBackground = Color(4292211696L)
                } else {
                    // Paid and an exact online share one background. Any other method, blank
                    // included, gets the neutral one.
                    paymentBackground = if (order.paymentMethod.contains(
                            "paid",
                            ignoreCase = true
                        )
                    ) Color(4292668415L) else if (order.paymentMethod.equals(
                            "online",
                            ignoreCase = true
                        )
                    ) Color(4292668415L) else Color(4293455347L)
                }
                // Text colours are picked group by group in the same order as the backgrounds, so
                // each badge's text colour belongs to its background's group.
                val paymentContent = if (order.paymentMethod.contains(
                        "cash",
                        ignoreCase = true
                    ) || order.paymentMethod.contains("cod", ignoreCase = true) || order.paymentMethod.contains(
                        "delivery",
                        ignoreCase = true
                    )
                ) Color(4278740575L) else (if (order.paymentMethod.contains(
                        "paid",
                        ignoreCase = true
                    )
                ) Color(4279717777L) else (if (order.paymentMethod.equals(
                        "online",
                        ignoreCase = true
                    )
                ) Color(4279717777L) else Color(4281549141L)))
                CompactOrderBadge(paymentLabel, paymentBackground, paymentContent)
                // Offline is checked before online, so a source naming both shows OFFLINE. Any
                // other source is shown uppercased in full.
                var sourceLabel = if (order.orderSource.contains(
                        "offline",
                        ignoreCase = true
                    )
                ) "OFFLINE" else if (order.orderSource.contains(
                        "online",
                        ignoreCase = true
                    )
                ) "ONLINE" else order.orderSource.uppercase(Locale.ROOT)
                // Only an empty label, meaning a blank source, becomes SOURCE N/A with the neutral
                // grey. sourceContent falls to the neutral text colour in the same case.
                val sourceBackground = if (sourceLabel.isBlank()) {
                    // sourceLabel is a var so that this branch can put SOURCE N/A in place while
                    // choosing the colour. A whitespace-only source is still blank after
                    // uppercasing, so it lands here too.
                    sourceLabel = "SOURCE N/A"
                    Color(4293455347L)
                } else if (order.orderSource.contains("offline", ignoreCase = true)) Color(
                    4294041077L
                ) else if (order.orderSource.contains(
                        "online",
                        ignoreCase = true
                    )
                ) Color(4294959829L) else Color(4293455347L)
                // A non-blank source that names neither offline nor online, such as pos, shows POS
                // with the same neutral colours as a blank one.
                val sourceContent = if (order.orderSource.contains(
                        "offline",
                        ignoreCase = true
                    )
                ) Color(4285540221L) else if (order.orderSource.contains(
                        "online",
                        ignoreCase = true
                    )
                ) Color(4288298259L) else Color(4281549141L)
                CompactOrderBadge(sourceLabel, sourceBackground, sourceContent)
            }
            // The right column holds the chips, aligned to the end.
            Column(
                modifier = Modifier.weight(0.82f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.End,
            ) {
                // The track chip depends only on trackingUrl, so it can show with or without the
                // toggle below.
                if (order.trackingUrl.isNotBlank()) {
                    // The handler is remembered per context and order, so it is rebuilt only when
                    // either of them changes.
                    val openTracking = remember(context, order) { OpenTrackingClick(context, order) }
                    Surface(modifier = Modifier.clickable(onClick = openTracking), shape = RoundedCornerShape(7.dp), color = Color(4294937088L), content = ComposableSingletons.trackLabel)
                }
                // The toggle appears when any shipment or tracking field listed here is non-blank.
                // shipmentLocation and shipmentUpdated alone do not show it.
                if (order.shipmentStatus.isNotBlank() || order.trackingNumber.isNotBlank() || order.trackingProvider.isNotBlank() || order.localBusName.isNotBlank() || order.localBusNumber.isNotBlank()) {
                    // Keyed on the state object, so the handler is kept across recompositions and
                    // rebuilt only if the caller passes a different holder.
                    val toggleTracking = remember(trackingExpanded) { ToggleTrackingClick(trackingExpanded) }
                    // TrackingToggleIcon is given the same state holder as the click handler.
                    @Suppress("UNCHECKED_CAST")
                    Surface(modifier = Modifier.clickable(onClick = toggleTracking), shape = RoundedCornerShape(7.dp), color = Color(4292669183L), content = TrackingToggleIcon(trackingExpanded) as @Composable () -> Unit)
                }
            }
        }
        if (trackingExpanded.value) {
            // This section shows only while trackingExpanded is true. Every line in it is skipped
            // when its field is blank.
            HorizontalDivider(color = Color(4293323762L))
            // The section spans the full card width on its own background, below the three-column
            // row rather than inside it.
            Column(modifier = Modifier.fillMaxWidth().background(Color(4294244347L)).padding(horizontal = 10.dp, vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
                if (order.shipmentStatus.isNotBlank()) {
                    Text(text = order.shipmentStatus, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelSmall)
                }
                if (order.shipmentLocation.isNotBlank()) {
                    Text(text = "\uD83D\uDCCD " + order.shipmentLocation, style = MaterialTheme.typography.labelSmall)
                }
                if (order.shipmentUpdated.isNotBlank()) {
                    // shipmentUpdated is shown as stored, without the T splitting applied to the
                    // order date.
                    Text(text = order.shipmentUpdated, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                }
                if (order.trackingProvider.isNotBlank()) {
                    // Courier and AWB lines come from the tracking fields and the bus lines from
                    // the local bus fields, each shown after its own fixed prefix.
                    Text(text = "Courier: " + order.trackingProvider, style = MaterialTheme.typography.labelSmall)
                }
                if (order.trackingNumber.isNotBlank()) {
                    Text(text = "AWB: " + order.trackingNumber, style = MaterialTheme.typography.labelSmall)
                }
                if (order.localBusName.isNotBlank()) {
                    Text(text = "Bus: " + order.localBusName, style = MaterialTheme.typography.labelSmall)
                }
                if (order.localBusNumber.isNotBlank()) {
                    Text(text = "Bus number: " + order.localBusNumber, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }

    /**
     * The cast relies on Compose compiling the composable receiver lambda into a function that
     * also takes the Composer and the changed flags. These are passed through unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        cardScope: ColumnScope,
        composer: Composer,
        changed: Int,
    ) {
        (content as ComposableLambda).invoke(cardScope, composer, changed)
    }
}
