/*
 * Holds one order's summary as an immutable value with optional shipment tracking.
 */
package com.drademex.app

/**
 * The first eight fields are required; all later fields default to an empty string when omitted.
 */
data class MobileOrder(
    val id: Int,
    val number: String,
    val status: String,
    val date: String,
    val total: Double,
    val customerName: String,
    val phone: String,
    val city: String,
    val paymentMethod: String = "",
    val orderSource: String = "",
    val trackingNumber: String = "",
    val trackingProvider: String = "",
    val trackingUrl: String = "",
    val shipmentStatus: String = "",
    val shipmentLocation: String = "",
    val shipmentUpdated: String = "",
    val localBusName: String = "",
    val localBusNumber: String = ""
)
