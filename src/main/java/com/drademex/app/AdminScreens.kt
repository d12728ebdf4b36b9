/*
 * Builds the admin side of the app in Compose: a stored-token check, a login form, and a dashboard
 * that switches between a home page, an order list with details and status changes, and a customer
 * ledger ("khata") with entries. Every server call goes through request, which runs apiRequest on
 * the IO dispatcher and puts any exception's message into the calling screen's message state,
 * shown in red. Each screen keeps its own remembered state and a refresh counter that keys a
 * LaunchedEffect, so incrementing the counter reloads from the server. Navigation is one section
 * string owned by the dashboard; child screens set it to "home" to go back.
 */
package com.drademex.app

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.drademex.app.ComposableSingletons as Labels
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shared by the screens for error text, positive balances, "you gave" amounts and failed-order
 * badges (red), and for completed badges and zero or negative balances (green).
 */
val red = Color(0xFFC62828)
val green = Color(0xFF2E7D32)

/**
 * balance is shown red when above zero and green otherwise, so a zero balance counts as settled.
 */
data class Customer(val id: Int, val name: String, val phone: String, val balance: Double)

/**
 * A row whose type is "payment" lowers the ledger's running balance; any other type raises it.
 */
data class TransactionRow(val id: Int, val type: String, val amount: Double, val note: String, val date: String)

/**
 * A missing or non-array "items" yields an empty list instead of throwing, but every element must
 * be an object or getJSONObject throws JSONException. For example, {"items":[{...},{...}]} gives
 * two objects and {} gives none.
 */
fun jsonItems(json: JSONObject): List<JSONObject> {
    val array = json.optJSONArray("items") ?: JSONArray()
    return List(array.length()) { array.getJSONObject(it) }
}

/** Runs request off the main thread; a failure's message goes to message. */
fun CoroutineScope.request(message: MutableState<String>, request: () -> JSONObject, done: (JSONObject) -> Unit) = launch {
    // Clearing first removes a stale error as soon as a new call starts, so the text always
    // belongs to the latest request.
    message.value = ""
    try {
        // Only request runs on IO; withContext returns to the launching scope's dispatcher before
        // done runs, so done can write Compose state. Because done is inside the try, an exception
        // thrown by done, such as a missing JSON field, is also caught and shown.
        done(withContext(Dispatchers.IO) { request() })
    } catch (e: Exception) {
        // An exception with no message falls back to the fixed text, so the message is never left
        // blank after a failure.
        message.value = e.message ?: "Request failed"
    }
}

/**
 * Gates the admin area on a saved token. While checked is false only a progress bar shows; after
 * that, a blank token shows the login form and any other token shows the dashboard.
 */
@Composable
fun AdminApp(prefs: SharedPreferences, onExit: () -> Unit) {
    // The token is read from preferences once, on first composition; after that, save is the only
    // writer and keeps preferences and state in step.
    val token = remember { mutableStateOf(prefs.getString("admin_token", "").orEmpty()) }
    val checked = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    // save("") is how logout and a failed check clear the token; the blank value then selects the
    // login branch below.
    fun save(newToken: String) {
        prefs.edit().putString("admin_token", newToken).apply()
        token.value = newToken
    }
    // Keyed on Unit, so the check runs once each time AdminApp enters composition. A stored token
    // is checked with checkAuthToken on IO; any exception deletes it and carries the error text to
    // the login screen. A blank token skips the check.
    LaunchedEffect(Unit) {
        if (token.value.isNotBlank()) {
            try {
                withContext(Dispatchers.IO) { checkAuthToken(token.value) }
            } catch (e: Exception) {
                save("")
                message.value = e.message ?: "Please log in again"
            }
        }
        // Set whether the check passed, failed or was skipped, so the progress bar always gives
        // way to a screen once the effect finishes.
        checked.value = true
    }
    when {
        !checked.value -> LinearProgressIndicator(Modifier.fillMaxWidth())
        // Passing ::save as onToken means a successful login stores the token and recomposes
        // straight into the dashboard.
        token.value.isBlank() -> AdminLoginScreen(message, onExit, ::save)
        else -> AdminDashboard(token.value, onExit) { save("") }
    }
}

/**
 * message is owned by AdminApp, so the text from a failed token check shows here before the user
 * types anything.
 */
@Composable
fun AdminLoginScreen(message: MutableState<String>, onExit: () -> Unit, onToken: (String) -> Unit) {
    val user = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TextButton(onExit, content = Labels.backToShopLabel)
        OutlinedTextField(user.value, { user.value = it }, Modifier.fillMaxWidth(), label = Labels.adminUserLabel, singleLine = true)
        OutlinedTextField(password.value, { password.value = it }, Modifier.fillMaxWidth(), label = Labels.adminPasswordLabel,
            singleLine = true, visualTransformation = PasswordVisualTransformation())
        // Posts the username and password with an empty token. The reply must contain a "token"
        // string; if it does not, getString throws inside done and request shows that error
        // instead of logging in.
        Button({
            val body = JSONObject().put("username", user.value).put("password", password.value)
            scope.request(message, { apiRequest("POST", "/auth/login", "", body) }) { onToken(it.getString("token")) }
        }, Modifier.fillMaxWidth()) { Text("Login") }
        // request clears message at the start of each attempt, so the red text disappears when
        // Login is pressed again.
        if (message.value.isNotBlank()) Text(message.value, color = red)
    }
}

/**
 * section starts at "home" each time the dashboard enters composition, because it is held by a
 * plain remember.
 */
@Composable
fun AdminDashboard(token: String, onExit: () -> Unit, onLogout: () -> Unit) {
    val section = remember { mutableStateOf("home") }
    Column(Modifier.fillMaxSize()) {
        // weight(1f) gives the active section all height left over after the navigation bar, which
        // keeps the bar at the bottom.
        Column(Modifier.weight(1f)) {
            // Any value other than "home" or "orders" shows KhataScreen, so "khata" reaches it
            // only through the else branch.
            when (section.value) {
                "home" -> AdminHome(token, section, onExit, onLogout)
                "orders" -> OrdersScreen(token, section)
                else -> KhataScreen(token, section)
            }
        }
        // On home the bar reads Home, Orders, KhataBook; elsewhere it reads Home, KhataBook,
        // Orders with the section icon set. The highlight is matched by key, not position, so the
        // change of order never moves the selection.
        val entries = if (section.value == "home") listOf(
            Triple("home", Labels.homeBarHomeIcon, Labels.homeBarHomeLabel),
            Triple("orders", Labels.homeBarOrdersIcon, Labels.homeBarOrdersLabel),
            Triple("khata", Labels.homeBarKhataIcon, Labels.homeBarKhataLabel),
        ) else listOf(
            Triple("home", Labels.sectionBarHomeIcon, Labels.sectionBarHomeLabel),
            Triple("khata", Labels.sectionBarKhataIcon, Labels.sectionBarKhataLabel),
            Triple("orders", Labels.sectionBarOrdersIcon, Labels.sectionBarOrdersLabel),
        )
        NavigationBar {
            // Each entry is destructured into its key, icon and label; tapping an entry writes its
            // key to section.
            entries.forEach { (key, icon, label) ->
                NavigationBarItem(section.value == key, { section.value = key }, icon, label = label)
            }
        }
    }
}

@Composable
fun AdminHome(token: String, section: MutableState<String>, onExit: () -> Unit, onLogout: () -> Unit) {
    val summary = remember { mutableStateOf(JSONObject()) }
    val showSummary = remember { mutableStateOf(false) }
    // The counter is only a LaunchedEffect key: each increment cancels the running load and
    // fetches the summary again.
    val refresh = remember { mutableStateOf(0) }
    val message = remember { mutableStateOf("") }
    // The effect's own scope runs the request, so leaving the home page cancels a load still in
    // flight.
    LaunchedEffect(refresh.value) {
        request(message, { apiRequest("GET", "/khata/summary", token) }) { summary.value = it }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Arrangement.End pushes both buttons to the right edge of the primary-coloured strip.
        Row(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primary, RoundedCornerShape(8.dp)), Arrangement.End) {
            TextButton({ refresh.value++ }, content = Labels.adminRefreshLabel)
            TextButton(onLogout, content = Labels.adminLogoutLabel)
        }
        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary),
            content = Labels.welcomeBanner)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The tiles only write section; AdminDashboard reads it and swaps in the chosen
            // screen.
            Card(Modifier.weight(1f).height(140.dp).clickable { section.value = "orders" }, content = Labels.ordersTile)
            Card(Modifier.weight(1f).height(140.dp).clickable { section.value = "khata" }, content = Labels.khataBookTile)
        }
        if (message.value.isNotBlank()) Text(message.value, color = red)
        // The summary is fetched whether or not the card is open; showSummary only switches
        // between the card and the button that opens it.
        if (showSummary.value) Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Labels.cashbookSummaryTitle()
                val json = summary.value
                // Missing fields show as 0: optInt defaults to 0 and each optDouble is given 0.0.
                // For example, {} gives "Customers: 0" and three zero amounts.
                Text("Customers: " + json.optInt("customers"))
                Text("You gave ₹" + money(json.optDouble("total_given", 0.0)), color = red)
                Text("You got ₹" + money(json.optDouble("total_got", 0.0)), color = green)
                Text("Balance ₹" + money(json.optDouble("balance", 0.0)), fontWeight = FontWeight.Bold)
                TextButton({ showSummary.value = false }, content = Labels.closeSummaryLabel)
            }
        } else OutlinedButton({ showSummary.value = true }, Modifier.fillMaxWidth()) { Labels.cashbookSummaryTitle() }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(onExit, Modifier.weight(1f), content = Labels.customerAppLabel)
            OutlinedButton(onLogout, Modifier.weight(1f), content = Labels.homeLogOutLabel)
        }
    }
}

/**
 * maxLines = 1 keeps a badge on one line inside a tight order card.
 */
@Composable
fun CompactOrderBadge(label: String, background: Color, content: Color) {
    Text(label, Modifier.background(background, RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp),
        color = content, fontWeight = FontWeight.Bold, maxLines = 1, style = MaterialTheme.typography.labelSmall)
}

@Composable
fun OrderStatusBadge(status: String) {
    // Maps a status to a (background, text) colour pair. "on-hold" shares the "pending" pair and
    // "refunded" the "cancelled" pair; any unknown status falls to the neutral grey pair.
    val colors = when (status) {
        "completed" -> Color(0xFFDFF3E4) to green
        "processing" -> Color(0xFFE1ECFB) to Color(0xFF174F91)
        "pending", "on-hold" -> Color(0xFFFFF1D6) to Color(0xFF8A5A00)
        "cancelled", "failed", "refunded" -> Color(0xFFFBE1E1) to red
        else -> Color(0xFFECEFF3) to Color(0xFF3A4555)
    }
    // Locale.ROOT makes the uppercasing independent of the device language, so "processing" always
    // becomes "PROCESSING".
    CompactOrderBadge(status.uppercase(Locale.ROOT), colors.first, colors.second)
}

/**
 * Builds an OrderCardBody from the order, context and expanded state and calls it at once inside
 * this column, passing the current composer and change flags of 0.
 */
@Composable
fun ColumnScope.OrderCardContent(order: MobileOrder, context: Context, isExpanded: MutableState<Boolean>) {
    OrderCardBody(order, context, isExpanded).invoke(this, currentComposer, 0)
}

/** Opens the order's tracking page. */
internal class OpenTrackingClick(private val context: Context, private val order: MobileOrder) : () -> Unit {
    /**
     * The order's trackingUrl is opened with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is needed
     * whenever context is not an Activity, such as an application context.
     */
    override fun invoke() {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(order.trackingUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/**
 * Flips the same state that TrackingToggleIcon reads, so one tap both changes the glyph and the
 * tracking section.
 */
internal class ToggleTrackingClick(private val trackingExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        trackingExpanded.value = !trackingExpanded.value
    }
}

/** The tracking toggle's content: a glyph that says whether the tracking section is open. */
internal class TrackingToggleIcon(private val trackingExpanded: MutableState<Boolean>) : Function2<Composer, Int, Unit> {
    /**
     * Reading trackingExpanded.value here makes the glyph recompose on each toggle: "▴" while
     * open, "▾" while closed.
     */
    private val content: @Composable () -> Unit = {
        Text(if (trackingExpanded.value) "▴" else "▾", Modifier.padding(horizontal = 11.dp, vertical = 5.dp), fontWeight = FontWeight.Bold)
    }

    /**
     * Forwards the composer and change flags to content through a cast to a two-argument function,
     * so this class can be passed wherever a (Composer, Int) function is expected.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as (Composer, Int) -> Unit)(composer, changed)
    }
}

@Composable
fun OrdersScreen(token: String, section: MutableState<String>) {
    val context = LocalContext.current
    val orders = remember { mutableStateOf(listOf<MobileOrder>()) }
    val refresh = remember { mutableStateOf(0) }
    val message = remember { mutableStateOf("") }
    val query = remember { mutableStateOf("") }
    val selected = remember { mutableStateOf<MobileOrder?>(null) }
    val details = remember { mutableStateOf<MobileOrderDetails?>(null) }
    val changing = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Reloads the whole list on entry and on each refresh increment.
    LaunchedEffect(refresh.value) {
        request(message, { apiRequest("GET", "/orders", token) }) { json -> orders.value = jsonItems(json).map(::mobileOrder) }
    }
    // Trimming first means a query of spaces acts as empty and shows every order.
    val q = query.value.trim()
    // Order number and phone are matched as case-sensitive substrings, the customer name ignoring
    // case. For example, " 12 " becomes "12" and matches order number "1203" or any phone
    // containing "12".
    val shown = orders.value.filter { q.isEmpty() || it.number.contains(q) || it.customerName.contains(q, true) || it.phone.contains(q) }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton({ section.value = "home" }, content = Labels.ordersBackIcon)
            OutlinedTextField(query.value, { query.value = it }, Modifier.weight(1f), singleLine = true,
                placeholder = Labels.orderSearchPlaceholder, leadingIcon = Labels.orderSearchIcon,
                trailingIcon = if (query.value.isEmpty()) null else { { TextButton({ query.value = "" }, content = Labels.clearOrderSearchLabel) } })
            IconButton({ refresh.value++ }, content = Labels.ordersRefreshIcon)
        }
        if (message.value.isNotBlank()) Text(message.value, Modifier.padding(8.dp), color = red)
        // selected chooses the view: null shows the filtered list, an order shows its detail page.
        val order = selected.value
        if (order == null) {
            // Clearing details and changing before the fetch keeps the previous order's lines off
            // screen; the progress bar shows until the new details arrive.
            val content = OrdersItemContent(shown, { clicked ->
                selected.value = clicked
                details.value = null
                changing.value = false
                // The screen's remembered scope survives recomposition but is cancelled when
                // OrdersScreen leaves composition.
                scope.request(message, { apiRequest("GET", "/orders/${clicked.id}", token) }) { details.value = mobileOrderDetails(it) }
            }, context)
            LazyColumn(Modifier.padding(horizontal = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Items are looked up by index into shown, so the count must be shown.size.
                items(shown.size) { content(this, it) }
            }
            // Ends the column body here, so the detail view below is never composed while the list
            // shows.
            return@Column
        }
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Order #" + order.number + "  " + order.customerName, fontWeight = FontWeight.Bold)
            OrderStatusBadge(order.status)
            val d = details.value
            // If the detail request fails, details stays null and the bar keeps showing under the
            // red error.
            if (d == null) LinearProgressIndicator(Modifier.fillMaxWidth()) else {
                d.items.forEach { Text(it.name + " (" + it.sku + ") × " + it.quantity + "  ₹" + money(it.total)) }
                // Shipping and discount lines are left out only when they are exactly 0.0.
                if (d.shipping != 0.0) Text("Shipping ₹" + money(d.shipping))
                if (d.discount != 0.0) Text("Discount ₹" + money(d.discount))
                (d.coupons + d.fees).forEach { Text(it) }
                // The total comes from the list entry, not from the fetched details.
                Text("Total ₹" + money(order.total), fontWeight = FontWeight.Bold)
                Text(d.paymentMethod + if (d.paid) " · paid" else " · unpaid")
                Text("Billing: " + d.billingAddress)
                Text("Shipping: " + d.shippingAddress)
                if (d.note.isNotBlank()) Text("Note: " + d.note)
            }
            if (changing.value) {
                Labels.changeOrderStatusTitle()
                // Only these five statuses can be set here; "failed" and "refunded" can still
                // appear on a badge.
                listOf("pending", "processing", "on-hold", "completed", "cancelled").forEach { status ->
                    TextButton({
                        val body = JSONObject().put("status", status)
                        // The reply is parsed as an order, swapped into the list by id and into
                        // selected so the badge updates, and the picker closes; details are kept
                        // as they were.
                        scope.request(message, { apiRequest("POST", "/orders/${order.id}/status", token, body) }) {
                            val updated = mobileOrder(it)
                            orders.value = orders.value.map { old -> if (old.id == updated.id) updated else old }
                            selected.value = updated
                            changing.value = false
                        }
                    }) { Text(status) }
                }
            } else OutlinedButton({ changing.value = true }) { Labels.changeOrderStatusTitle() }
            // Returning to the list keeps the loaded orders and the search text.
            TextButton({ selected.value = null }, content = Labels.closeOrderLabel)
        }
    }
}

@Composable
fun CustomerCardContent(customer: Customer) {
    Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(customer.name, fontWeight = FontWeight.Bold)
            if (customer.phone.isNotBlank()) Text(customer.phone, style = MaterialTheme.typography.bodySmall)
        }
        // A balance above zero is red and zero or below is green, the same rule as the ledger
        // header.
        Text("₹" + money(customer.balance), color = if (customer.balance > 0) red else green, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun KhataScreen(token: String, section: MutableState<String>) {
    val customers = remember { mutableStateOf(listOf<Customer>()) }
    val refresh = remember { mutableStateOf(0) }
    val message = remember { mutableStateOf("") }
    val adding = remember { mutableStateOf(false) }
    val selected = remember { mutableStateOf<Customer?>(null) }
    val scope = rememberCoroutineScope()
    val customer = selected.value
    // A selected customer replaces the whole screen with its ledger. This return comes before the
    // LaunchedEffect, so that effect leaves composition while a ledger is open and runs again on
    // return; onBack also increments refresh.
    if (customer != null) return LedgerScreen(token, customer) { selected.value = null; refresh.value++ }
    LaunchedEffect(refresh.value) {
        // Missing fields fall back to id 0, empty name and phone, and balance 0.0.
        request(message, { apiRequest("GET", "/khata/customers", token) }) { json ->
            customers.value = jsonItems(json).map { Customer(it.optInt("id"), it.optString("name"), it.optString("phone"), it.optDouble("balance", 0.0)) }
        }
    }
    Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row {
            TextButton({ section.value = "home" }, content = Labels.khataBackLabel)
            TextButton({ refresh.value++ }, content = Labels.khataRefreshLabel)
            TextButton({ adding.value = true }, content = Labels.addCustomerButtonLabel)
        }
        if (message.value.isNotBlank()) Text(message.value, color = red)
        // name and phone are remembered inside this branch, so they are dropped when the form
        // closes and start empty next time.
        if (adding.value) {
            val name = remember { mutableStateOf("") }
            val phone = remember { mutableStateOf("") }
            Labels.addCustomerTitle()
            OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = Labels.customerNameLabel, singleLine = true)
            OutlinedTextField(phone.value, { phone.value = it }, Modifier.fillMaxWidth(), label = Labels.customerMobileNumberLabel, singleLine = true)
            Row {
                Button({
                    val body = JSONObject().put("name", name.value).put("phone", phone.value)
                    // On success the form closes and the list reloads; on failure the form stays
                    // open with its text and the error shows above.
                    scope.request(message, { apiRequest("POST", "/khata/customers", token, body) }) {
                        adding.value = false
                        refresh.value++
                    }
                }, content = Labels.saveCustomerLabel)
                TextButton({ adding.value = false }, content = Labels.cancelCustomerLabel)
            }
        } else {
            val list = customers.value
            // Tapping a customer sets selected, which opens the ledger on the next composition.
            val content = CustomerListItemContent(list) { selected.value = it }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Every item gets the same content type, "customer".
                items(list.size, contentType = CustomerItemContentType({ "customer" }, list)) { content(this, it) }
            }
        }
    }
}

@Composable
fun LedgerScreen(token: String, customer: Customer, onBack: () -> Unit) {
    val json = remember { mutableStateOf(JSONObject()) }
    val refresh = remember { mutableStateOf(0) }
    val message = remember { mutableStateOf("") }
    val entryType = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(refresh.value) {
        // Reloads on entry and each refresh; the reply is kept whole in json.
        request(message, { apiRequest("GET", "/khata/customers/${customer.id}/entries", token) }) { json.value = it }
    }
    val entries = jsonItems(json.value)
    // Rows keep the server's order, which the running balance below depends on.
    val rows = entries.map { TransactionRow(it.optInt("id"), it.optString("type"), it.optDouble("amount", 0.0), it.optString("note"), it.optString("date")) }
    // Only entries with a non-blank created_at get a map entry; the rest have no API date to show.
    val apiDatesById = entries.filter { it.optString("created_at").isNotBlank() }.associate { it.optInt("id") to it.optString("created_at") }
    // Builds the balance after each entry in server order. For example, credit 500, payment 200,
    // credit 50 give 500, 300 and 350, so the header shows 350 in red. With duplicate ids the
    // later entry's value wins in the map.
    val balanceAfterById = HashMap<Int, Double>()
    var balance = 0.0
    rows.forEach {
        balance += if (it.type == "payment") -it.amount else it.amount
        balanceAfterById[it.id] = balance
    }
    // Pairs each row with its id, sorts with SortedByDescendingPairComparator and drops the ids.
    // Each row still shows the balance from server order, because balanceAfterById is keyed by id.
    val shown = rows.map { it.id to it }.sortedWith(SortedByDescendingPairComparator()).map { it.second }
    Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onBack, content = Labels.ledgerBackLabel)
            Text(customer.name, Modifier.weight(1f), fontWeight = FontWeight.Bold)
            TextButton({ refresh.value++ }, content = Labels.ledgerRefreshLabel)
        }
        // Uses the balance after the last row; with no entries it is 0.0 and shows green.
        Text("Balance ₹" + money(balance), color = if (balance > 0) red else green, fontWeight = FontWeight.Bold)
        if (message.value.isNotBlank()) Text(message.value, color = red)
        val type = entryType.value
        // A chosen type replaces the list with an entry form: "payment" comes from YOU GOT and
        // "credit" from YOU GAVE.
        if (type != null) {
            // The fields are remembered inside this branch, so they reset each time the form
            // opens.
            val amount = remember { mutableStateOf("") }
            val note = remember { mutableStateOf("") }
            // LocalDate.toString gives the yyyy-MM-dd form that the date label asks for.
            val date = remember { mutableStateOf(LocalDate.now().toString()) }
            Row { if (type == "payment") Labels.youGotTitle(this) else Labels.youGaveTitle(this) }
            OutlinedTextField(amount.value, { amount.value = it }, Modifier.fillMaxWidth(), label = Labels.amountLabel, singleLine = true)
            OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(), label = Labels.noteLabel, singleLine = true)
            OutlinedTextField(date.value, { date.value = it }, Modifier.fillMaxWidth(), label = Labels.dateLabel, singleLine = true)
            Row {
                Button({
                    // amount and date are sent as the typed strings; nothing here parses or checks
                    // them.
                    val body = JSONObject().put("type", type).put("amount", amount.value).put("note", note.value).put("date", date.value)
                    // On success the form closes and the entries reload, which recomputes every
                    // balance; on failure the form stays open.
                    scope.request(message, { apiRequest("POST", "/khata/customers/${customer.id}/entries", token, body) }) {
                        entryType.value = null
                        refresh.value++
                    }
                }, content = Labels.saveEntryLabel)
                TextButton({ entryType.value = null }, content = Labels.cancelEntryLabel)
            }
            // Stops the list and the two buttons from composing while the form shows.
            return@Column
        }
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The key function yields each row's id, so items keep their identity across reloads
            // and re-sorts.
            items(shown.size, LedgerItemKey({ (it as TransactionRow).id }, shown), LedgerItemContentType(LedgerItemDefaultKey, shown)) { index ->
                val row = shown[index]
                Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
                    // Receives the API dates, the per-id balances, the final balance, both colours
                    // and whether the row is a payment.
                    LedgerRowCardContent(apiDatesById, row, balanceAfterById, balance, red, green, row.type == "payment")
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each button only sets entryType, which opens the form on the next composition.
            Button({ entryType.value = "credit" }, Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = red),
                content = Labels.youGaveLabel)
            Button({ entryType.value = "payment" }, Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = green),
                content = Labels.youGotLabel)
        }
    }
}
