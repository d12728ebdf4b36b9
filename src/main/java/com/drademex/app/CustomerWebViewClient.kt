/*
 * Steers an embedded store site between two modes, chosen by whether checkoutItems is null:
 * checkout mode (a list of product and quantity pairs) and account or admin mode (null).
 * Navigations to login or admin pages are checked first and can be cancelled and handed to native
 * callbacks. When each page finishes, the client may redirect once after the OTP session endpoint,
 * report an order as complete, exchange the site's cookies for an admin token on a background
 * thread, inject CSS that hides site chrome, and run a one-time add-to-cart script. Flags kept in
 * caller-owned Ref and MutableState holders keep their values across page loads, and the caller
 * can observe them.
 */
package com.drademex.app

import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

/**
 * The Ref and MutableState parameters belong to the caller, so the caller can see values written
 * here, such as tokenDelivered, checkoutScriptStarted and checkoutPageReady, and those values
 * persist for the life of this client.
 */
class CustomerWebViewClient(
    private val checkoutItems: List<Pair<Int, Int>>?,
    private val onRequireNativeOtp: () -> Unit,
    private val onAdminDashboard: () -> Boolean,
    private val checkoutPageReady: MutableState<Boolean>,
    private val postSessionUrl: String?,
    private val onCheckoutCompleted: () -> Unit,
    private val tokenDelivered: Ref.BooleanRef,
    private val lastTokenExchangeAt: Ref.LongRef,
    private val checkoutScriptStarted: Ref.BooleanRef,
    private val postSessionRedirectDone: MutableState<Boolean>,
    private val onAdminToken: (String) -> Unit,
    private val pageError: MutableState<String>,
) : WebViewClient() {
    private fun isAdminDashboardUrl(url: String): Boolean = try {
        val uri = Uri.parse(url)
        val host = uri.host?.lowercase().orEmpty()
        val path = uri.path.orEmpty().lowercase()
        host == "shop.example" && (
            path.contains("/wp-admin") ||
                path.contains("admin-dashboard") ||
                path.contains("/dashboard") ||
                path.contains("/admin-panel")
            )
    } catch (_: Exception) {
        false
    }

    /**
     * Applies only in checkout mode. Matching is by substring, so a path such as
     * /my-account/orders also counts as a login page.
     */
    private fun isCheckoutLoginUrl(url: String): Boolean {
        if (checkoutItems == null) return false
        return try {
            val uri = Uri.parse(url)
            val path = uri.path.orEmpty().lowercase()
            val host = uri.host?.lowercase()
            host == "shop.example" && (
                path.contains("/my-account") ||
                    path.contains("/login") ||
                    path.contains("/register")
                )
        } catch (_: Exception) {
            false
        }
    }

    /**
     * The login check runs first: in checkout mode a login or account URL cancels the navigation
     * (true) and starts native OTP. Because && short-circuits, onAdminDashboard runs only for
     * admin URLs, and its result decides whether the load is cancelled.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        if (isCheckoutLoginUrl(url)) {
            onRequireNativeOtp()
            return true
        }
        return isAdminDashboardUrl(url) && onAdminDashboard()
    }

    /**
     * The older String overload uses the same logic, so both API paths route URLs the same way.
     */
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (isCheckoutLoginUrl(url)) {
            onRequireNativeOtp()
            return true
        }
        return isAdminDashboardUrl(url) && onAdminDashboard()
    }

    override fun onPageStarted(view: WebView, url: String, favicon: android.graphics.Bitmap?) {
        super.onPageStarted(view, url, favicon)
        view.setBackgroundColor(Color.WHITE)
        // Each new page load clears readiness. It is set true again only by the ready branch of
        // onPageFinished or by a main-frame error.
        if (checkoutItems != null) checkoutPageReady.value = false
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // The one-time flag stops a redirect loop. The early return skips CSS injection, the token
        // exchange and the checkout steps for the session endpoint page. view.post defers loadUrl
        // until after this callback returns.
        if (postSessionUrl != null && !postSessionRedirectDone.value && url.contains("/wp-json/apitxt-otp/v1/session")) {
            postSessionRedirectDone.value = true
            view.post { view.loadUrl(postSessionUrl) }
            return
        }
        if (checkoutItems != null) {
            val uri = Uri.parse(url)
            val path = uri.path.orEmpty().lowercase()
            val host = uri.host?.lowercase()
            // Runs on every finish of an order-received page, so reloading that page calls
            // onCheckoutCompleted again.
            if (host == "shop.example" && (path.contains("order-received") || path.contains("checkout/order-received"))) {
                onCheckoutCompleted()
            }
        }
        // ── Admin token exchange ─────────────────────────────────────────────
        if (checkoutItems == null && !tokenDelivered.element && url.startsWith("https://shop.example")) {
            val now = System.currentTimeMillis()
            // Throttles starts to one per 1.5 s. For example, if pages finish at t=1000 and
            // t=2000, the difference is 1000, which is not above 1500, so the second page starts
            // no exchange.
            if (now - lastTokenExchangeAt.element > 1_500) {
                lastTokenExchangeAt.element = now
                // HttpURLConnection does not read the WebView cookie jar, so the session cookies
                // are copied into the Cookie header by hand.
                val cookies = android.webkit.CookieManager.getInstance().getCookie("https://shop.example")
                if (!cookies.isNullOrBlank()) {
                    // The network call runs on its own thread because network I/O is not allowed
                    // on the main thread. onPageFinished returns without waiting for it.
                    Thread {
                        var conn: java.net.HttpURLConnection? = null
                        try {
                            conn = java.net.URL("https://shop.example/wp-admin/admin-ajax.php?action=majoka_mobile_exchange_token")
                                .openConnection() as java.net.HttpURLConnection
                            conn.requestMethod = "POST"
                            conn.connectTimeout = 15_000
                            conn.readTimeout = 15_000
                            conn.doOutput = true
                            conn.setRequestProperty("Accept", "application/json")
                            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                            conn.setRequestProperty("Cookie", cookies)
                            conn.setRequestProperty("Origin", "https://shop.example")
                            conn.setRequestProperty("Referer", url)
                            // Opening and closing the output stream sends the POST with an empty
                            // form body.
                            conn.outputStream.use { it.write(ByteArray(0)) }
                            val statusCode = conn.responseCode
                            // The error stream is read for non-2xx codes, but only a 2xx body is
                            // parsed below.
                            val body = if (statusCode in 200..299) conn.inputStream?.bufferedReader()?.use { it.readText() }.orEmpty() else conn.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
                            if (statusCode in 200..299) {
                                val json = org.json.JSONObject(body)
                                val token = json.optJSONObject("data")?.optString("token").orEmpty()
                                // The token is accepted only if success is true and the token has
                                // at least 40 characters. Any other reply is dropped without
                                // notice. Bad JSON throws and is caught below.
                                if (json.optBoolean("success") && token.length >= 40) {
                                    // Checked and set on the main thread, so a second exchange
                                    // that also succeeds delivers nothing.
                                    Handler(Looper.getMainLooper()).post {
                                        if (!tokenDelivered.element) {
                                            tokenDelivered.element = true
                                            onAdminToken(token)
                                        }
                                    }
                                }
                            }
                        } catch (_: Exception) {
                        } finally {
                            // Exceptions are swallowed, so a failed exchange leaves tokenDelivered
                            // false. A later page finish can then retry once the 1.5 s throttle
                            // has passed.
                            conn?.disconnect()
                        }
                    }.start()
                }
            }
        }

        // ── Inject CSS: hide WP site header on EVERY page ───────────────────
        view.evaluateJavascript(
            """
            (function(){
              var id='majoka-app-webview-shell';
              var old=document.getElementById(id);
              if(old) old.remove();
              var style=document.createElement('style');
              style.id=id;
              style.textContent=`
                #wpadminbar,
                #masthead, #colophon,
                .site-header, .site-footer,
                .elementor-location-header, .elementor-location-footer,
                .hfe-site-header, .hfe-site-footer,
                .main-header-bar, .ast-above-header-wrap, .ast-below-header-wrap,
                .header-main, .mobile-header,
                .woocommerce-breadcrumb, .storefront-breadcrumb,
                .breadcrumb, nav.breadcrumbs { display:none !important; }
                html, body { margin-top:0 !important; padding-top:0 !important; }
              `;
              (document.head || document.documentElement).appendChild(style);
            })();
            """.trimIndent(),
            null,
        )
        // Runs once per client. Each pair becomes a JS literal, e.g. (12,2),(7,1) gives
        // {product_id:12,quantity:2},{product_id:7,quantity:1}. Any failed add replaces the page
        // with an error message and sets the #checkout-failed hash, whose page finish marks it ready.
        if (checkoutItems != null && !checkoutScriptStarted.element && url.startsWith("https://shop.example")) {
            // The flag is set before the script runs, so later page finishes never add the items
            // again, even if the script fails.
            checkoutScriptStarted.element = true
            val items = checkoutItems.joinToString(",") { "{product_id:${it.first},quantity:${it.second}}" }
            // fetch with same-origin credentials sends the page's session cookies.
            // location.replace opens the checkout page without adding a history entry.
            view.evaluateJavascript(
                """
                (async function(){
                  const items=[$items];
                  for (const item of items) {
                    const body=new URLSearchParams();
                    body.set('product_id', String(item.product_id));
                    body.set('quantity', String(item.quantity));
                    const response=await fetch('/?wc-ajax=add_to_cart', {method:'POST', credentials:'same-origin', headers:{'Content-Type':'application/x-www-form-urlencoded; charset=UTF-8'}, body:body.toString()});
                    if(!response.ok) throw new Error('Could not add cart item');
                  }
                  window.location.replace('/checkout/');
                })().catch(function(e){document.body.innerHTML='<main style="font:16px sans-serif;padding:24px"><h2>Checkout could not start</h2><p>Please go back and try again.</p></main>';location.hash='checkout-failed';});
                """.trimIndent(),
                null,
            )
        } else if (checkoutItems != null && checkoutScriptStarted.element && (url.endsWith("#checkout-failed") || url.contains("/checkout") || url.contains("/my-account") || url.contains("/account") || url.contains("/login") || url.contains("/register"))) {
            // Pages after the script has started count as ready, including the failed-checkout
            // hash and login pages that trigger the native OTP handoff.
            checkoutPageReady.value = true
        }
    }

    /**
     * Only main-frame failures are reported, so a failed image or script on the page leaves
     * pageError unchanged. In checkout mode the page is also marked ready, so the flag cleared in
     * onPageStarted does not stay false.
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) {
            pageError.value = "Website could not load. Check your internet connection."
            if (checkoutItems != null) checkoutPageReady.value = true
        }
    }
}
