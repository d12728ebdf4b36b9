/*
 * Talks to the shop over HttpURLConnection and turns its JSON into app values. Product lists come
 * from a given base url through fetchJsonObjects, while customer calls go to SHOP_API through
 * apiRequest, which throws the server's message on a failed status. Khata requests carry no token.
 * Instead, fetchNativeCustomerKhata makes NativeCustomerSession's cookie manager the process-wide
 * CookieHandler, lets establish collect session cookies for a ticket, and sends the request with
 * those cookies before restoring the old handler. The mapping functions at the end fill every
 * missing JSON key with a default.
 */
package com.drademex.app

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock
import org.json.JSONArray
import org.json.JSONObject

const val STORE_API = "https://store.example/wp-json/wc/store/v1"
const val SHOP_API = "https://shop.example/wp-json/shop-app/v1"
const val PRODUCTS_PER_PAGE = 10

/**
 * The ticket is URL-encoded so that characters such as '&' or '+' in it cannot break the query
 * string.
 */
fun sessionUrl(sessionTicket: String): String =
    "https://shop.example/wp-json/apitxt-otp/v1/session?ticket=" + URLEncoder.encode(sessionTicket, "UTF-8")

/**
 * Locale.US fixes the separators whatever the device locale is, so 1200.0 becomes "1,200.00" and
 * 698.0 becomes "698.00".
 */
fun money(value: Double): String = String.format(Locale.US, "%,.2f", value)

/** GETs base + path from the Store API and reads its JSON array; a failed status throws. */
fun fetchJsonObjects(path: String, base: String): List<JSONObject> {
    val connection = URL(base + path).openConnection() as HttpURLConnection
    try {
        connection.connectTimeout = 7000
        connection.readTimeout = 9000
        connection.setRequestProperty("Accept", "application/json")
        if (connection.responseCode !in 200..299) throw IllegalStateException("Products could not load (${connection.responseCode})")
        // The body must be a top-level JSON array; an object or malformed JSON makes JSONArray
        // throw, and getJSONObject throws on any element that is not an object.
        val array = JSONArray(connection.inputStream.bufferedReader().use { it.readText() })
        return List(array.length()) { array.getJSONObject(it) }
    } finally {
        connection.disconnect()
    }
}

fun fetchProducts(base: String, query: String): List<JSONObject> = fetchJsonObjects("/products?$query", base)

/** The shop's own API, with the Bearer token when there is one; a failed status throws with the server's message. */
fun apiRequest(method: String, path: String, token: String, body: JSONObject? = null): JSONObject {
    val connection = URL(SHOP_API + path).openConnection() as HttpURLConnection
    try {
        connection.requestMethod = method
        connection.connectTimeout = 20000
        connection.readTimeout = 20000
        connection.setRequestProperty("Accept", "application/json")
        if (token.isNotBlank()) connection.setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // The body is written before responseCode is read, because reading the status sends
            // the request and the output stream can no longer be used.
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val status = connection.responseCode
        // A failed response keeps its body on errorStream, which can be null. A null or blank body
        // becomes an empty object, so a bare 404 throws "Request failed (404)".
        val text = (if (status in 200..299) connection.inputStream else connection.errorStream)
            ?.bufferedReader()?.use { it.readText() }
        val json = if (text.isNullOrBlank()) JSONObject() else JSONObject(text)
        if (status !in 200..299) throw IllegalStateException(json.optString("message", "Request failed ($status)"))
        return json
    } finally {
        connection.disconnect()
    }
}

/** The customer's site session for native requests: the session endpoint turns a ticket into cookies. */
object NativeCustomerSession {
    /**
     * ACCEPT_ALL keeps every cookie the session endpoint sets. The store lasts for the process, or
     * until logout empties it.
     */
    val cookieManager = CookieManager(null, CookiePolicy.ACCEPT_ALL)

    /** Held while cookieManager is the default CookieHandler, so no two requests swap it at once. */
    val cookieHandlerLock = ReentrantLock()

    /** Expects cookieManager to be the default CookieHandler while it runs. */
    fun establish(sessionTicket: String) {
        val connection = URL(sessionUrl(sessionTicket)).openConnection() as HttpURLConnection
        try {
            connection.setRequestProperty("Accept", "application/json")
            // Only the status is checked here; the cookies come in the response headers and are
            // stored by the default CookieHandler.
            if (connection.responseCode !in 200..299) throw IllegalStateException("Session expired. Please log in again.")
        } finally {
            connection.disconnect()
        }
    }
}

fun fetchNativeCustomerKhata(sessionTicket: String): JSONObject {
    NativeCustomerSession.cookieHandlerLock.lock()
    // The previous handler is kept so the finally block can put it back even when establish or the
    // request throws.
    val previous = CookieHandler.getDefault()
    CookieHandler.setDefault(NativeCustomerSession.cookieManager)
    try {
        NativeCustomerSession.establish(sessionTicket)
        // The blank token leaves out the Authorization header, so the session cookies just stored
        // are what identify the customer.
        return apiRequest("GET", "/customer/khata", "")
    } finally {
        CookieHandler.setDefault(previous)
        NativeCustomerSession.cookieHandlerLock.unlock()
    }
}

fun mobileOrder(json: JSONObject) = MobileOrder(
    json.optInt("id"), json.optString("number"), json.optString("status"), json.optString("date"),
    json.optDouble("total", 0.0), json.optString("customer_name"), json.optString("phone"), json.optString("city"),
    json.optString("payment_method"), json.optString("order_source"), json.optString("tracking_number"),
    json.optString("tracking_provider"), json.optString("tracking_url"), json.optString("shipment_status"),
    json.optString("shipment_location"), json.optString("shipment_updated"), json.optString("local_bus_name"),
    json.optString("local_bus_number"),
)

fun mobileOrderDetails(json: JSONObject): MobileOrderDetails {
    val items = json.optJSONArray("items") ?: JSONArray()
    fun strings(name: String) = json.optJSONArray(name)?.let { a -> List(a.length()) { a.optString(it) } }.orEmpty()
    return MobileOrderDetails(
        json.optString("billing_address"), json.optString("shipping_address"), json.optString("payment_method"),
        json.optBoolean("paid"),
        List(items.length()) {
            val line = items.getJSONObject(it)
            MobileOrderLine(line.optString("name"), line.optInt("quantity"), line.optString("sku"), line.optDouble("total", 0.0))
        },
        strings("coupons"), strings("fees"), json.optDouble("discount", 0.0), json.optDouble("shipping", 0.0),
        json.optString("note"),
    )
}

/** A Store API product's price: prices.price in minor units. */
fun productPrice(product: JSONObject): Double {
    val prices = product.optJSONObject("prices") ?: return 0.0
    // Example: price "34900" with currency_minor_unit 2 gives 34900 / 10^2 = 349.0. A missing or
    // non-numeric price gives 0.0.
    return prices.optString("price").toDoubleOrNull()?.div(Math.pow(10.0, prices.optInt("currency_minor_unit", 2).toDouble())) ?: 0.0
}

fun productImage(product: JSONObject): String = product.optJSONArray("images")?.optJSONObject(0)?.optString("src").orEmpty()
