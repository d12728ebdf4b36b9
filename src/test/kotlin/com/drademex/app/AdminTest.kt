/*
 * Drives the admin side of MainActivity by its visible texts against the ShopServer stub. It
 * covers password login and a kept token, a WebView site login traded for a token, orders,
 * KhataBook customers, ledger entries and the cashbook summary. Tests that need exact numbers make
 * their own data through apiRequest or read the server's totals, so they don't hang on what other
 * tests added.
 */
package com.drademex.app

import android.content.Context
import java.net.CookieManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AdminTest : ShopTest() {
    private fun adminLogin() {
        click("☰")
        click("Admin Dashboard")
        type("WordPress Email or Username", "admin")
        type("Password", "admin123")
        click("Login")
        find("WELCOME BACK")
    }

    @Test
    fun adminLoginRefusesAWrongPasswordAndChecksAKeptToken() {
        // The stub answers any token it never issued with 401 and the message found next, so the
        // dashboard falls back to the login form.
        activity.getSharedPreferences("shop", Context.MODE_PRIVATE).edit().putString("admin_token", "expired").apply()
        click("☰")
        click("Admin Dashboard")
        find("Session expired. Please log in again.")
        type("WordPress Email or Username", "admin")
        type("Password", "wrong")
        click("Login")
        find("Invalid username or password")
        click("← Back to Shop")
        adminLogin()
        // A fresh activity that opens straight on the dashboard shows that the token from the good
        // login was kept and is still accepted.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ui = ComposeTree(activity)
        click("☰")
        click("Admin Dashboard")
        find("WELCOME BACK")
    }

    @Test
    fun theSitesLoginInTheWebViewIsExchangedForAnAdminToken() {
        login("9123456780")
        click("☰")
        click("My Profile")
        val web = webView()
        val client = shadowOf(web).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(web, "https://shop.example/wp-admin/"))
        // A separate cookie jar plays the user's browser; a good wp-login.php post gets a 302
        // carrying the site login cookie.
        val browser = CookieManager()
        browse(browser, "POST", "https://shop.example/wp-login.php", "log=admin&pwd=admin123")
        val login = browser.cookieStore.cookies.first { it.name == "wordpress_logged_in" }
        android.webkit.CookieManager.getInstance().setCookie("https://shop.example", login.toString())
        // Robolectric's WebView loads nothing, so the finished load is reported by hand; the app
        // then trades the cookie now in the WebView's store for an admin token.
        client.onPageFinished(web, "https://shop.example/my-account/edit-account/")
        find("WELCOME BACK")
    }

    @Test
    fun adminHomeLeadsToTheCustomerAppAndLogsOut() {
        adminLogin()
        find("ORDERS")
        find("KHATABOOK")
        click("KhataBook")
        click("Home")
        click("CUSTOMER APP")
        click("☰")
        click("Admin Dashboard")
        click("LOG OUT")
        find("WordPress Email or Username")
    }

    @Test
    fun ordersShowBadgesTrackingAndSearch() {
        adminLogin()
        click("ORDERS")
        find("Order #502")
        find("COD")
        find("ONLINE")
        click("Track")
        // Robolectric records the started intent instead of opening the link.
        assertEquals("https://track.example/AWB5501", shadowOf(activity).nextStartedActivity.dataString)
        click("▾")
        find("Courier: BlueDart")
        type("Search order, name or mobile", "Sunita")
        find("Order #502")
        assertFalse(ui.exists("Order #501"))
        click("Clear")
        find("Order #501")
        click("←")
        find("WELCOME BACK")
    }

    @Test
    fun orderDetailsShowItsLinesAndASavedStatusReachesTheList() {
        adminLogin()
        click("ORDERS")
        click("Order #502")
        find("Extension Board (EL-302) × 1  ₹540.00")
        find("Billing: 4 Station Road, Nashik")
        // The status is saved on the server's order, so the refresh below reads CANCELLED back
        // from the list.
        click("Change order status")
        click("cancelled")
        find("CANCELLED")
        click("Close")
        click("↻")
        find("CANCELLED")
    }

    @Test
    fun khataCustomersAreListedAndAddedWithAName() {
        adminLogin()
        click("KHATABOOK")
        find("Sunita Devi")
        click("+ Add Customer")
        click("Save Customer")
        find("Customer name is required")
        type("Customer Name", "Meena Traders")
        type("Mobile Number", "9988776655")
        click("Save Customer")
        find("Meena Traders")
        click("Refresh")
        find("₹0.00")
    }

    @Test
    fun ledgerEntriesRefuseAnEmptyAmountAndKeepARunningBalance() {
        // A customer made through the API starts with an empty ledger, so the balances below are
        // exact.
        val token = apiRequest("POST", "/auth/login", "", JSONObject().put("username", "admin").put("password", "admin123")).getString("token")
        apiRequest("POST", "/khata/customers", token, JSONObject().put("name", "Ledger Shop"))
        adminLogin()
        click("KHATABOOK")
        click("Ledger Shop")
        // 500 given then 200 got leaves 500 − 200 = 300; each row shows the balance after it, 500
        // then 300.
        click("YOU GAVE  ₹")
        click("SAVE ENTRY")
        find("Enter an amount")
        type("Amount (₹)", "500")
        type("Note (optional)", "Cement")
        click("SAVE ENTRY")
        find("Cement")
        click("YOU GOT  ₹")
        type("Amount (₹)", "200")
        click("SAVE ENTRY")
        find("Balance ₹300.00")
        find("Bal. ₹500.00")
        find("Bal. ₹300.00")
        click("← Customers")
        find("₹300.00")
    }

    @Test
    fun cashbookSummaryShowsTheTotals() {
        adminLogin()
        val token = activity.getSharedPreferences("shop", Context.MODE_PRIVATE).getString("admin_token", "")!!
        val summary = apiRequest("GET", "/khata/summary", token)
        click("Cashbook summary")
        // Expected lines come from the server's own summary, since other tests add entries.
        find("You gave ₹" + money(summary.getDouble("total_given")))
        find("Balance ₹" + money(summary.getDouble("balance")))
        click("Close")
        find("Cashbook summary")
    }
}
