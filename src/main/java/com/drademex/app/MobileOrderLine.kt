/*
 * Describes one order line item by name, quantity, SKU and total.
 */
package com.drademex.app

data class MobileOrderLine(
    val name: String,
    val quantity: Int,
    val sku: String,
    val total: Double
)
