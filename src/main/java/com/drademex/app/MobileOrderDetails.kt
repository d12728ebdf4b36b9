/*
 * Carries an order's addresses, payment state, line items, coupons, fees and adjustments.
 */
package com.drademex.app

/**
 * Every field has a default, so no argument is required.
 */
data class MobileOrderDetails(
    val billingAddress: String = "",
    val shippingAddress: String = "",
    val paymentMethod: String = "",
    val paid: Boolean = false,
    val items: List<MobileOrderLine> = emptyList(),
    val coupons: List<String> = emptyList(),
    val fees: List<String> = emptyList(),
    val discount: Double = 0.0,
    val shipping: Double = 0.0,
    val note: String = ""
)
