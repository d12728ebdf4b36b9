/*
 * Stand-in for the shop's server at https://shop.example and https://store.example, which can't be had here:
 * HTTPS on 127.0.0.1:443, its key in the trust store that the JVM's settings name (with stubs/hosts, they point
 * both names here). Data: stubs/shop.json, kept in memory. It prints and keeps (otps) the OTP that it would send
 * by SMS. Endpoints (JSON unless said):
 *   Store API  GET  /wp-json/wc/store/v1/products/categories, /wp-json/wc/store/v1/products?per_page&page&category
 *              GET  /img/product.png (a plain placeholder image)
 *   Customer   POST /wp-json/shop-app/v1/customer/otp/send {phone}, /customer/otp/verify {phone, otp} -> {ticket}
 *              GET  /wp-json/apitxt-otp/v1/session?ticket= (sets the customer's cookie)
 *              GET  /wp-json/shop-app/v1/customer/orders, /customer/orders/{id}, /customer/khata (by that cookie)
 *   Site       POST /?wc-ajax=add_to_cart (form), GET and POST /checkout/ (HTML; POST places the order),
 *              GET /checkout/order-received/{id}/, /my-account/... (HTML), POST /wp-login.php (form log, pwd),
 *              POST /wp-admin/admin-ajax.php?action=majoka_mobile_exchange_token (site login cookie -> token)
 *   Admin      POST /wp-json/shop-app/v1/auth/login {username, password} -> {token}; with the Bearer token:
 *              GET /auth/check, /orders, /orders/{id}, /khata/customers, /khata/customers/{id}/entries, /khata/summary;
 *              POST /orders/{id}/status {status}, /khata/customers {name, phone}, /khata/customers/{id}/entries
 *              {type: credit | payment, amount, note, date}
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.SecureRandom
import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

object ShopServer {
    private const val API = "/wp-json/shop-app/v1"
    private const val STORE = "/wp-json/wc/store/v1"
    private val PASSWORD = "stubshop".toCharArray()
    private val STATUSES = listOf("pending", "processing", "on-hold", "completed", "cancelled", "refunded", "failed")

    /** The last OTP sent to each phone. */
    val otps = ConcurrentHashMap<String, String>()
    private val tickets = HashMap<String, String>()
    private val customerSessions = HashMap<String, String>()
    private val siteLogins = HashSet<String>()
    private val tokens = HashSet<String>()
    private val carts = HashMap<String, MutableMap<Int, Int>>()
    private val random = SecureRandom()
    private lateinit var data: JSONObject

    /** When the last request came or was answered: tests wait for quiet before they end. */
    @Volatile
    var lastRequestAt = 0L

    @Synchronized
    fun start() {
        if (::data.isInitialized) return
        data = JSONObject(File("stubs/shop.json").readText())
        val keys = KeyStore.getInstance("PKCS12").apply { File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { load(it, PASSWORD) } }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASSWORD) }
        val ssl = SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, null, null) }
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { exchange ->
            lastRequestAt = System.currentTimeMillis()
            try {
                handle(exchange)
                lastRequestAt = System.currentTimeMillis()
            } catch (e: Exception) {
                send(exchange, 500, JSONObject().put("message", e.toString()))
            }
        }
        server.executor = Executors.newFixedThreadPool(8)
        server.start()
    }

    private fun secret(bytes: Int) = (1..bytes).joinToString("") { "%02x".format(random.nextInt(256)) }

    private fun send(exchange: HttpExchange, status: Int, body: Any, type: String = "application/json") {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=UTF-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun page(exchange: HttpExchange, title: String, body: String) =
        send(exchange, 200, "<html><head><title>$title</title></head><body><h1>$title</h1>$body</body></html>", "text/html")

    private fun redirect(exchange: HttpExchange, location: String) {
        exchange.responseHeaders.add("Location", location)
        send(exchange, 302, "")
    }

    private fun error(exchange: HttpExchange, status: Int, message: String) = send(exchange, status, JSONObject().put("message", message))

    private fun params(text: String?): Map<String, String> = text.orEmpty().split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun cookie(exchange: HttpExchange, name: String): String? = exchange.requestHeaders["Cookie"].orEmpty()
        .flatMap { it.split(';') }.map { it.trim() }.firstOrNull { it.startsWith("$name=") }?.substringAfter('=')

    private fun isAdmin(user: String, password: String): Boolean {
        val admin = data.getJSONObject("admin")
        return password == admin.getString("password") && user in listOf(admin.getString("username"), admin.getString("email"))
    }

    private fun list(name: String, from: JSONObject = data): List<JSONObject> = from.getJSONArray(name).let { a -> List(a.length()) { a.getJSONObject(it) } }

    private fun product(id: Int) = list("products").first { it.getInt("id") == id }

    private fun storeProduct(p: JSONObject) = JSONObject().put("id", p.getInt("id")).put("name", p.getString("name"))
        .put("sku", p.getString("sku"))
        .put("prices", JSONObject().put("price", Math.round(p.getDouble("price") * 100).toString()).put("currency_minor_unit", 2))
        .put("images", JSONArray().put(JSONObject().put("src", "https://store.example/img/product.png")))

    private fun lines(order: JSONObject) = list("items", order).map {
        val p = product(it.getInt("product"))
        JSONObject().put("name", p.getString("name")).put("sku", p.getString("sku")).put("quantity", it.getInt("quantity"))
            .put("total", p.getDouble("price") * it.getInt("quantity"))
    }

    private fun orderJson(order: JSONObject): JSONObject {
        val json = JSONObject(order.toString())
        json.remove("items")
        return json.put("number", order.getInt("id").toString())
            .put("total", lines(order).sumOf { it.getDouble("total") } + order.optDouble("shipping", 0.0))
    }

    private fun orderDetails(order: JSONObject) = orderJson(order).put("items", JSONArray(lines(order)))
        .put("paid", order.getString("status") == "completed" || order.optString("payment_method").contains("paid", true))
        .put("coupons", JSONArray()).put("fees", JSONArray()).put("discount", 0)

    private fun entries(customerId: Int) = list("entries").filter { it.getInt("customer") == customerId }

    private fun balance(entries: List<JSONObject>) =
        entries.sumOf { if (it.getString("type") == "payment") -it.getDouble("amount") else it.getDouble("amount") }

    private fun customerJson(c: JSONObject) = JSONObject(c.toString()).put("balance", balance(entries(c.getInt("id"))))

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        val query = params(exchange.requestURI.rawQuery)
        val text = exchange.requestBody.use { it.readBytes().decodeToString() }
        val body = if (text.startsWith("{")) JSONObject(text) else JSONObject(params(text))
        val phone = cookie(exchange, "shop_customer")?.let { customerSessions[it] }
        val route = "$method $path"
        when {
            route == "GET $STORE/products/categories" -> send(exchange, 200, JSONArray(list("categories").map { c ->
                JSONObject(c.toString()).put("count", list("products").count { it.getInt("category") == c.getInt("id") })
                    .put("image", JSONObject().put("src", "https://store.example/img/product.png"))
            }))
            route == "GET $STORE/products" -> {
                val perPage = query["per_page"]?.toInt() ?: 10
                val page = query["page"]?.toInt() ?: 1
                val matching = list("products").filter { query["category"] == null || it.getInt("category").toString() == query["category"] }
                send(exchange, 200, JSONArray(matching.drop((page - 1) * perPage).take(perPage).map(::storeProduct)))
            }
            route == "GET /img/product.png" -> {
                val bytes = File("stubs/product.png").readBytes()
                exchange.responseHeaders.add("Content-Type", "image/png")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            route == "POST $API/customer/otp/send" -> {
                val number = body.optString("phone")
                if (!number.matches(Regex("\\d{10}"))) return error(exchange, 400, "Enter a valid 10-digit mobile number")
                val code = (100000 + random.nextInt(900000)).toString()
                otps[number] = code
                println("[stubs] OTP for $number: $code")
                send(exchange, 200, JSONObject().put("success", true))
            }
            route == "POST $API/customer/otp/verify" -> {
                val number = body.optString("phone")
                if (otps[number] == null || otps[number] != body.optString("otp")) return error(exchange, 400, "Invalid OTP")
                otps.remove(number)
                val ticket = secret(16)
                tickets[ticket] = number
                send(exchange, 200, JSONObject().put("ticket", ticket))
            }
            route == "GET /wp-json/apitxt-otp/v1/session" -> {
                val number = tickets[query["ticket"]] ?: return error(exchange, 403, "Invalid session ticket")
                val session = secret(16)
                customerSessions[session] = number
                exchange.responseHeaders.add("Set-Cookie", "shop_customer=$session; Path=/")
                send(exchange, 200, JSONObject().put("success", true))
            }
            path.startsWith("$API/customer/") -> {
                if (phone == null) return error(exchange, 401, "Please log in again")
                val rest = path.removePrefix("$API/customer/")
                val own = list("orders").filter { it.optString("phone") == phone }.sortedByDescending { it.getInt("id") }
                when {
                    rest == "orders" -> send(exchange, 200, JSONObject().put("items", JSONArray(own.map(::orderJson))))
                    rest.startsWith("orders/") -> own.firstOrNull { it.getInt("id").toString() == rest.removePrefix("orders/") }
                        ?.let { send(exchange, 200, orderDetails(it)) } ?: error(exchange, 404, "Order not found")
                    rest == "khata" -> {
                        val rows = list("customers").firstOrNull { it.optString("phone") == phone }?.let { entries(it.getInt("id")) }.orEmpty()
                        send(exchange, 200, JSONObject().put("balance", balance(rows)).put("items", JSONArray(rows)))
                    }
                    else -> error(exchange, 404, "No route")
                }
            }
            route == "POST /" && query["wc-ajax"] == "add_to_cart" -> {
                val session = cookie(exchange, "shop_customer") ?: secret(16).also {
                    exchange.responseHeaders.add("Set-Cookie", "shop_customer=$it; Path=/")
                }
                val cart = carts.getOrPut(session) { mutableMapOf() }
                val id = body.getString("product_id").toInt()
                product(id)
                cart[id] = (cart[id] ?: 0) + body.optString("quantity", "1").toInt()
                send(exchange, 200, JSONObject().put("success", true))
            }
            path == "/checkout/" -> {
                val session = cookie(exchange, "shop_customer").orEmpty()
                if (phone == null) return redirect(exchange, "/my-account/?redirect_to=/checkout/")
                val cart = carts[session].orEmpty()
                if (method == "GET") return page(exchange, "Checkout", cart.entries.joinToString("") {
                    "<p>${product(it.key).getString("name")} × ${it.value}</p>"
                } + "<form method=\"post\"><button>Place order</button></form>")
                if (cart.isEmpty()) return redirect(exchange, "/checkout/")
                val id = list("orders").maxOf { it.getInt("id") } + 1
                val name = list("customers").firstOrNull { it.optString("phone") == phone }?.getString("name") ?: "Customer"
                data.getJSONArray("orders").put(JSONObject().put("id", id).put("status", "processing")
                    .put("date", LocalDateTime.now().withNano(0).toString()).put("customer_name", name).put("phone", phone)
                    .put("payment_method", "cod").put("order_source", "online")
                    .put("items", JSONArray(cart.map { JSONObject().put("product", it.key).put("quantity", it.value) })))
                carts.remove(session)
                redirect(exchange, "/checkout/order-received/$id/")
            }
            path.startsWith("/checkout/order-received/") -> page(exchange, "Order received", "<p>Thank you. Your order has been received.</p>")
            path.startsWith("/my-account") -> page(exchange, "My account", "<p>Log in with your mobile number.</p>")
            route == "POST /wp-login.php" -> {
                if (!isAdmin(body.optString("log"), body.optString("pwd"))) {
                    return page(exchange, "Log in", "<p>The password you entered is incorrect.</p>")
                }
                val session = secret(16)
                siteLogins.add(session)
                // The site login cookie is named plainly wordpress_logged_in here, while WordPress
                // names it wordpress_logged_in_ followed by a hash of the site URL.
                exchange.responseHeaders.add("Set-Cookie", "wordpress_logged_in=$session; Path=/")
                redirect(exchange, "/wp-admin/")
            }
            route == "POST /wp-admin/admin-ajax.php" && query["action"] == "majoka_mobile_exchange_token" -> {
                if (cookie(exchange, "wordpress_logged_in") !in siteLogins) return send(exchange, 403, JSONObject().put("success", false))
                val token = secret(24)
                tokens.add(token)
                send(exchange, 200, JSONObject().put("success", true).put("data", JSONObject().put("token", token)))
            }
            // Any /wp-admin path gets the dashboard page, cookie or not; WordPress redirects a
            // visitor who isn't logged in to wp-login.php.
            path.startsWith("/wp-admin") -> page(exchange, "Dashboard", "")
            route == "POST $API/auth/login" -> {
                if (!isAdmin(body.optString("username"), body.optString("password"))) {
                    return error(exchange, 401, "Invalid username or password")
                }
                val admin = data.getJSONObject("admin")
                val token = secret(24)
                tokens.add(token)
                send(exchange, 200, JSONObject().put("token", token).put("user", JSONObject().put("name", admin.getString("name"))))
            }
            path.startsWith(API) -> {
                val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
                if (token !in tokens) return error(exchange, 401, "Session expired. Please log in again.")
                admin(exchange, route.removePrefix("$method $API"), method, body)
            }
            else -> page(exchange, "Shop", "<p>Welcome to the shop.</p>")
        }
    }

    private fun admin(exchange: HttpExchange, path: String, method: String, body: JSONObject) {
        val parts = path.trim('/').split('/')
        val order = parts.getOrNull(1)?.let { id -> list("orders").firstOrNull { it.getInt("id").toString() == id } }
        val customer = parts.getOrNull(2)?.let { id -> list("customers").firstOrNull { it.getInt("id").toString() == id } }
        when {
            path == "/auth/check" -> send(exchange, 200, JSONObject().put("valid", true))
            path == "/orders" -> send(exchange, 200, JSONObject().put("items", JSONArray(list("orders").sortedByDescending { it.getInt("id") }.map(::orderJson))))
            parts[0] == "orders" && order == null -> error(exchange, 404, "Order not found")
            parts.size == 2 && parts[0] == "orders" -> send(exchange, 200, orderDetails(order!!))
            path.endsWith("/status") && method == "POST" -> {
                val status = body.optString("status")
                if (status !in STATUSES) return error(exchange, 400, "Unknown status")
                order!!.put("status", status)
                send(exchange, 200, orderJson(order))
            }
            path == "/khata/summary" -> {
                val all = list("entries")
                val given = all.filter { it.getString("type") != "payment" }.sumOf { it.getDouble("amount") }
                send(exchange, 200, JSONObject().put("customers", list("customers").size).put("total_given", given)
                    .put("total_got", given - balance(all)).put("balance", balance(all)))
            }
            path == "/khata/customers" && method == "GET" -> send(exchange, 200, JSONObject().put("items", JSONArray(list("customers").map(::customerJson))))
            path == "/khata/customers" -> {
                if (body.optString("name").isBlank()) return error(exchange, 400, "Customer name is required")
                val created = JSONObject().put("id", list("customers").maxOf { it.getInt("id") } + 1)
                    .put("name", body.getString("name").trim()).put("phone", body.optString("phone"))
                data.getJSONArray("customers").put(created)
                send(exchange, 200, customerJson(created))
            }
            customer == null -> error(exchange, 404, "Customer not found")
            method == "GET" -> send(exchange, 200, JSONObject().put("items", JSONArray(entries(customer.getInt("id")))))
            else -> {
                val amount = body.optDouble("amount")
                if (amount.isNaN() || amount <= 0) return error(exchange, 400, "Enter an amount")
                if (body.optString("type") !in listOf("credit", "payment")) return error(exchange, 400, "Unknown entry type")
                val entry = JSONObject().put("id", list("entries").maxOf { it.getInt("id") } + 1).put("customer", customer.getInt("id"))
                    .put("type", body.getString("type")).put("amount", amount).put("note", body.optString("note"))
                    .put("date", body.optString("date")).put("created_at", LocalDateTime.now().withNano(0).toString())
                data.getJSONArray("entries").put(entry)
                send(exchange, 200, entry)
            }
        }
    }
}
