/*
 * Drives the customer app end to end against the ShopServer stub. It covers OTP login with bad
 * input, the checkout hand-over from WebView to native OTP and back, order history and details,
 * the khata ledger, the account pages and logout. WebView callbacks are fired by hand through
 * Robolectric shadows.
 */
package com.drademex.app

import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.mutableStateOf
import java.net.CookieManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.ShopServer

class AccountTest : ShopTest() {
    @Test
    fun otpLoginRefusesAShortNumberAndAWrongCode() {
        click("☰")
        click("Login / Register with OTP")
        type("Mobile Number", "12345")
        click("Send OTP")
        find("Enter a valid 10-digit mobile number")
        type("12345", "9123456780")
        click("Send OTP")
        type("6-digit OTP", "000000")
        click("Verify OTP")
        find("Invalid OTP")
        // The stub records each code it issues per phone number, so the test can enter the right
        // one.
        type("000000", ShopServer.otps.getValue("9123456780"))
        click("Verify OTP")
        click("☰")
        find("My Orders / Order History")
        assertFalse(ui.exists("Login / Register with OTP"))
    }

    @Test
    fun checkoutHandsOverToOtpAndTheOrderReceivedPageEmptiesTheCart() {
        click("Add to Cart")
        click("Cart (1)")
        click("Proceed to Checkout")
        var web = webView()
        assertEquals(SHOP_URL, loaded(web))
        val client = shadowOf(web).webViewClient
        // The client must take over the account redirect to checkout, which hands the customer to
        // native OTP.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://shop.example/my-account/?redirect_to=/checkout/"))
        otp("9000000001")
        web = webView()
        val session = loaded(web)
        assertTrue(session.contains("/wp-json/apitxt-otp/v1/session?ticket="))
        // Finishing the session page lets the client move on to the checkout url.
        shadowOf(web).webViewClient.onPageFinished(web, session)
        waitFor("the checkout page") { loaded(web) == CHECKOUT_URL }
        // A separate java.net cookie store acts as the browser. It takes the session, adds product
        // 101 and posts the checkout, whose redirect Location is the order-received path.
        val browser = CookieManager()
        browse(browser, "GET", session)
        browse(browser, "POST", "https://shop.example/?wc-ajax=add_to_cart", "product_id=101&quantity=1")
        val received = browse(browser, "POST", CHECKOUT_URL).getHeaderField("Location")
        // Reporting the order-received page is what empties the cart, which shows later as Cart
        // (0).
        shadowOf(web).webViewClient.onPageFinished(web, "https://shop.example$received")
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(CHECKOUT_URL)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A host lookup failure must show the offline message in the web screen.
        shadowOf(web).webViewClient.onReceivedError(web, request, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        })
        find("Website could not load. Check your internet connection.")
        click("← Back")
        find("Cart (0)")
        click("☰")
        click("My Orders / Order History")
        // The order number is the path part after order-received/, with the slashes trimmed.
        find("Order #" + received.substringAfter("order-received/").trim('/'))
    }

    @Test
    fun myOrdersShowsAnOrdersDetailsAndRefusesAnotherCustomersOrder() {
        login("9876543210")
        click("☰")
        click("My Orders / Order History")
        click("Order #501")
        find("Claw Hammer × 2  ₹698.00")
        find("Total ₹893.00")
        click("Close")
        find("Order #501")
        val error = mutableStateOf<String?>(null)
        val loading = mutableStateOf(false)
        // Order 502 belongs to another customer, so the detail request must fail with the server's
        // message.
        OrderDetailClick(JSONObject().put("id", 502), mutableStateOf(null), loading, mutableStateOf(null), "", error)()
        waitFor("the refusal") { !loading.value }
        assertEquals("Order not found", error.value)
    }

    @Test
    fun myKhataBookShowsTheCustomersOwnLedger() {
        login("9876543210")
        click("☰")
        click("My Khata Book")
        find("Balance ₹700.00")
        find("₹1,200.00")
        find("Cash")
        // After refresh, the ledger must show the 500.00 row.
        click("Refresh")
        find("₹500.00")
        click("← Back")
        find("Cart (0)")
    }

    @Test
    fun profileAndAddressesOpenTheAccountPagesThroughTheSession() {
        login("9123456780")
        for ((entry, page) in listOf("My Profile" to "edit-account", "My Addresses" to "edit-address")) {
            click("☰")
            click(entry)
            val web = webView()
            shadowOf(web).webViewClient.onPageFinished(web, loaded(web))
            waitFor(page) { loaded(web) == "https://shop.example/my-account/$page/" }
            click("← Back")
        }
    }

    @Test
    fun logoutEndsTheCustomersSession() {
        login("9123456780")
        click("☰")
        click("My Khata Book")
        find("Balance ₹760.00")
        click("← Back")
        // The khata fetch leaves session cookies in the native store, and logout must empty that
        // store.
        assertTrue(NativeCustomerSession.cookieManager.cookieStore.cookies.isNotEmpty())
        click("☰")
        click("Logout")
        click("☰")
        find("Login / Register with OTP")
        assertTrue(NativeCustomerSession.cookieManager.cookieStore.cookies.isEmpty())
    }
}
