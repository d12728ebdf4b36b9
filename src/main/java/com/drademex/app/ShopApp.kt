/*
 * Runs the customer app as one Compose screen switcher. ShopApp keeps the current screen name, the
 * cart, the login ticket and the pending WebPage in remembered state, and draws one screen for
 * each name. Shop-site pages open in ShopWebScreen, which loads a session url built from the
 * ticket before the wanted page, so the WebView carries the customer's login. Without a ticket the
 * wanted page is parked in afterLogin and the OTP screen runs first. OtpLoginScreen posts to the
 * shop API and returns a ticket that is saved to preferences, and MyOrdersScreen and MyKhataScreen
 * load their data off the main thread and redraw from state.
 */
package com.drademex.app

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.drademex.app.ComposableSingletons as Labels
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

const val SHOP_URL = "https://shop.example/"
const val CHECKOUT_URL = "https://shop.example/checkout/"

/** What the WebView shows: a first url, the page to open once the session url has loaded, and the checkout items. */
data class WebPage(val url: String, val postSessionUrl: String?, val checkoutItems: List<Pair<Int, Int>>?)

@Composable
fun ShopApp(context: Context) {
    /**
     * The ticket and the admin token are kept here, so they survive a restart of the app.
     */
    val prefs = remember { context.getSharedPreferences("shop", Context.MODE_PRIVATE) }
    val screen = remember { mutableStateOf("store") }
    /**
     * Keyed by product id; each entry holds the product's JSON and its quantity.
     */
    val cart = remember { mutableStateOf(mapOf<Int, Pair<JSONObject, Int>>()) }
    val ticket = remember { mutableStateOf(prefs.getString("ticket", "").orEmpty()) }
    val web = remember { mutableStateOf(WebPage(SHOP_URL, null, null)) }
    /**
     * The page to open once OTP login succeeds; null sends the customer back to the store instead.
     */
    val afterLogin = remember { mutableStateOf<String?>(null) }
    /**
     * Example: a cart holding product 101 twice gives [(101, 2)].
     */
    fun checkoutItems() = cart.value.values.map { it.first.optInt("id") to it.second }
    fun openPage(page: String) {
        if (ticket.value.isBlank()) {
            afterLogin.value = page
            screen.value = "otp"
        } else {
            // The session url loads first, with page kept as postSessionUrl. Cart items go along
            // only when page is the checkout url.
            web.value = WebPage(sessionUrl(ticket.value), page, if (page == CHECKOUT_URL) checkoutItems() else null)
            screen.value = "web"
        }
    }
    val back = { screen.value = "store" }
    when (screen.value) {
        "store" -> CustomerStoreScreen(cart, ticket.value.isNotBlank(), { target ->
            when (target) {
                "profile" -> openPage("https://shop.example/my-account/edit-account/")
                "addresses" -> openPage("https://shop.example/my-account/edit-address/")
                "login" -> { afterLogin.value = null; screen.value = "otp" }
                "logout" -> {
                    // Removes the saved ticket and empties both cookie stores. The java.net store
                    // serves native khata requests and the WebView store serves web pages, so
                    // neither kind of request keeps the old session.
                    prefs.edit().remove("ticket").apply()
                    ticket.value = ""
                    NativeCustomerSession.cookieManager.cookieStore.removeAll()
                    CookieManager.getInstance().removeAllCookies(null)
                }
                else -> screen.value = target
            }
        }) {
            // Without a ticket, the shop home opens with the cart items and no session url. With a
            // ticket, checkout goes through openPage.
            if (ticket.value.isBlank()) {
                web.value = WebPage(SHOP_URL, null, checkoutItems())
                screen.value = "web"
            } else openPage(CHECKOUT_URL)
        }
        "web" -> ShopWebScreen(web.value, back, onRequireNativeOtp = {
            afterLogin.value = CHECKOUT_URL
            screen.value = "otp"
        }, onAdminDashboard = {
            val admin = !prefs.getString("admin_token", "").isNullOrBlank()
            if (admin) screen.value = "admin"
            admin
        }, onCheckoutCompleted = { cart.value = emptyMap() }) { token ->
            prefs.edit().putString("admin_token", token).apply()
            screen.value = "admin"
        }
        "otp" -> OtpLoginScreen(back) { newTicket ->
            prefs.edit().putString("ticket", newTicket).apply()
            // The ticket is set before openPage, which reads ticket.value. If it were set later,
            // openPage would see a blank ticket and send the customer back to the OTP screen.
            ticket.value = newTicket
            val page = afterLogin.value
            if (page == null) screen.value = "store" else openPage(page)
        }
        "orders" -> MyOrdersScreen(ticket.value, back)
        "khata" -> MyKhataScreen(ticket.value, back)
        else -> AdminApp(prefs, back)
    }
}

@Composable
fun ShopWebScreen(
    page: WebPage,
    onBack: () -> Unit,
    onRequireNativeOtp: () -> Unit,
    onAdminDashboard: () -> Boolean,
    onCheckoutCompleted: () -> Unit,
    onAdminToken: (String) -> Unit,
) {
    // Keyed on page, so each new WebPage starts with fresh flags, a fresh error text and a fresh
    // client.
    val checkoutPageReady = remember(page) { mutableStateOf(false) }
    val postSessionRedirectDone = remember(page) { mutableStateOf(false) }
    val pageError = remember(page) { mutableStateOf("") }
    val client = remember(page) {
        CustomerWebViewClient(page.checkoutItems, onRequireNativeOtp, onAdminDashboard, checkoutPageReady, page.postSessionUrl,
            onCheckoutCompleted, Ref.BooleanRef(), Ref.LongRef(), Ref.BooleanRef(), postSessionRedirectDone, onAdminToken, pageError)
    }
    Column(Modifier.fillMaxSize()) {
        TextButton(onBack, content = Labels.webBackLabel)
        // For a checkout hand-over, the bar shows until the client marks the checkout page ready.
        if (page.checkoutItems != null && !checkoutPageReady.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        if (pageError.value.isNotBlank()) Text(pageError.value, Modifier.padding(16.dp), color = red)
        AndroidView({
            WebView(it).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = client
                loadUrl(page.url)
            }
        }, Modifier.fillMaxSize())
    }
}

@Composable
fun OtpLoginScreen(onBack: () -> Unit, onLoggedIn: (String) -> Unit) {
    val phone = remember { mutableStateOf("") }
    val otp = remember { mutableStateOf("") }
    val sent = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    fun post(path: String, body: JSONObject, done: (JSONObject) -> Unit) {
        busy.value = true
        // invokeOnCompletion clears busy whether the request succeeds or fails, so the button is
        // enabled again.
        scope.request(message, { apiRequest("POST", path, "", body) }, done).invokeOnCompletion { busy.value = false }
    }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TextButton(onBack, content = Labels.otpBackLabel)
        OutlinedTextField(phone.value, { phone.value = it }, Modifier.fillMaxWidth(), label = Labels.otpMobileNumberLabel,
            placeholder = Labels.otpMobileNumberPlaceholder, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
        if (sent.value) OutlinedTextField(otp.value, { otp.value = it }, Modifier.fillMaxWidth(), label = Labels.otpLabel,
            singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword))
        // The same button sends the code first, then verifies it once sent is true. The verify
        // reply must hold a ticket, or getString throws.
        Button(enabled = !busy.value, onClick = {
            if (!sent.value) post("/customer/otp/send", JSONObject().put("phone", phone.value)) {
                sent.value = true
                message.value = "OTP sent to " + phone.value
            } else post("/customer/otp/verify", JSONObject().put("phone", phone.value).put("otp", otp.value)) {
                onLoggedIn(it.getString("ticket"))
            }
        }) { Text(if (sent.value) "Verify OTP" else "Send OTP") }
        if (message.value.isNotBlank()) Text(message.value)
    }
}

@Composable
fun MyOrdersScreen(sessionTicket: String, onBack: () -> Unit) {
    val orders = remember { mutableStateOf(listOf<JSONObject>()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val selected = remember { mutableStateOf<JSONObject?>(null) }
    val detailLoading = remember { mutableStateOf(false) }
    val details = remember { mutableStateOf<JSONObject?>(null) }
    // Keyed on Unit, so the orders load once each time the screen is entered. loading turns off
    // after success and after failure alike.
    LaunchedEffect(Unit) {
        try {
            orders.value = withContext(Dispatchers.IO) { fetchNativeCustomerOrders("", sessionTicket) }
        } catch (e: Exception) {
            error.value = e.message
        }
        loading.value = false
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().background(Color(0xFF1565C0))) { TextButton(onBack, content = Labels.myOrdersBackLabel) }
        if (loading.value || detailLoading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        error.value?.let { Text(it, Modifier.padding(12.dp), color = red) }
        val order = selected.value
        if (order != null) Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Order #" + order.optString("number"), fontWeight = FontWeight.Bold)
            details.value?.let { d ->
                Text(d.optString("status"))
                mobileOrderDetails(d).items.forEach { Text(it.name + " × " + it.quantity + "  ₹" + money(it.total)) }
                Text("Total ₹" + money(d.optDouble("total", 0.0)), fontWeight = FontWeight.Bold)
            }
            // Closing clears both the selection and any error, so the list shows again.
            TextButton({ selected.value = null; error.value = null }, content = Labels.closeMyOrderLabel)
        } else LazyColumn(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(orders.value.size) { index ->
                val item = orders.value[index]
                Card(Modifier.fillMaxWidth().clickable(onClick = OrderDetailClick(item, selected, detailLoading, details, "", error)),
                    colors = CardDefaults.cardColors(containerColor = Color.White)) {
                    Column(Modifier.padding(12.dp)) {
                        Text("Order #" + item.optString("number"), fontWeight = FontWeight.Bold)
                        // Keeps only the part of the date before 'T'.
                        Text(item.optString("status") + "  " + item.optString("date").substringBefore('T'))
                        Text("₹" + money(item.optDouble("total", 0.0)))
                    }
                }
            }
        }
    }
}

@Composable
fun NativeCustomerKhataCardContent(isDebit: Boolean, row: JSONObject, green: Color, red: Color) {
    Row(Modifier.fillMaxWidth().padding(12.dp)) {
        Column(Modifier.weight(1f)) {
            Text(row.optString("date").take(10), fontWeight = FontWeight.SemiBold)
            if (row.optString("note").isNotBlank()) Text(row.optString("note"))
        }
        // Debit rows are drawn in green, all other rows in red.
        Text("₹" + money(row.optDouble("amount", 0.0)), color = if (isDebit) green else red, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun MyKhataScreen(sessionTicket: String, onBack: () -> Unit) {
    val khata = remember { mutableStateOf<JSONObject?>(null) }
    val message = remember { mutableStateOf("") }
    val refresh = remember { mutableStateOf(0) }
    // Each increment of refresh restarts this effect, which fetches the khata again.
    LaunchedEffect(refresh.value) {
        request(message, { fetchNativeCustomerKhata(sessionTicket) }) { khata.value = it }
    }
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row {
            TextButton(onBack, content = Labels.myKhataBackLabel)
            TextButton({ refresh.value++ }, content = Labels.myKhataRefreshLabel)
        }
        if (message.value.isNotBlank()) Text(message.value, color = red)
        // Nothing below the message is drawn until the khata data has arrived.
        val json = khata.value ?: return@Column
        val balance = json.optDouble("balance", 0.0)
        // A positive balance shows in red; zero or less shows in green.
        Text("Balance ₹" + money(balance), color = if (balance > 0) red else green, fontWeight = FontWeight.Bold)
        val rows: List<Any?> = jsonItems(json)
        val content = NativeCustomerKhataItemContent(rows, green, red)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each row's content type is read from the "type" field of its JSON.
            items(rows.size, contentType = KhataItemContentType({ (it as JSONObject).optString("type") }, rows)) { index ->
                with(content) { Item(index) }
            }
        }
    }
}
