/*
 * Starts the ShopServer stub once and builds MainActivity under Robolectric before each test, and
 * after each test waits until the server has gone quiet. find, click and type poll the Compose
 * tree by text, running frames between tries while the app's requests finish on other threads.
 * login and otp walk the customer OTP flow, and browse makes real HTTPS requests with its own
 * cookie jar.
 */
package com.drademex.app

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsNode
import java.net.CookieHandler
import java.net.CookieManager
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stubs.ShopServer

/** MainActivity started under Robolectric against the stand-in shop server in stubs/. */
@RunWith(RobolectricTestRunner::class)
abstract class ShopTest {
    lateinit var activity: MainActivity
    lateinit var ui: ComposeTree

    @Before
    fun startApp() {
        ShopServer.start()
        // Frames come only as settle() moves the clock, so a running progress bar can't keep the looper busy.
        ShadowChoreographer.setPaused(true)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ui = ComposeTree(activity)
    }

    /**
     * Lets the app's requests finish before the test ends: Robolectric drops what is left on the main looper, and
     * Compose's dispatcher stops for good when a post of its own is dropped.
     */
    @After
    fun settleDown() {
        // Loops until 300 ms pass with no request at the server: a reply at time t keeps it going
        // until at least t + 300.
        do {
            ui.settle()
            Thread.sleep(50)
        } while (System.currentTimeMillis() - ShopServer.lastRequestAt < 300)
        ui.settle()
    }

    /** Runs frames until check holds: the app's network work runs on other threads. */
    fun waitFor(what: String, check: () -> Boolean) {
        // Gives up after 20 seconds, listing every text on screen to show what was there instead.
        val end = System.currentTimeMillis() + 20_000
        while (!check()) {
            if (System.currentTimeMillis() > end) error("timed out waiting for $what; texts: ${ui.allTexts()}")
            ui.settle()
            Thread.sleep(10)
        }
    }

    fun find(text: String): SemanticsNode {
        waitFor(text) { ui.exists(text) }
        return ui.findByText(text)
    }

    fun click(text: String) = ui.click(find(text))

    /** Types into the text field that shows label or already holds it. */
    fun type(label: String, text: String) {
        waitFor(label) { ui.exists(label) || ui.nodes().any { ui.editableText(it) == label } }
        // Takes the first node whose edited text is label, or that shows label in its text and is
        // editable; && binds before ||.
        ui.setText(ui.nodes().first { ui.editableText(it) == label || ui.textOf(it).contains(label) && ui.editableText(it) != null }, text)
    }

    fun login(phone: String) {
        click("☰")
        click("Login / Register with OTP")
        otp(phone)
    }

    fun otp(phone: String) {
        type("Mobile Number", phone)
        click("Send OTP")
        find("OTP sent to $phone")
        // find above waits for the reply, and the stub stores the code before replying, so
        // getValue finds it.
        type("6-digit OTP", ShopServer.otps.getValue(phone))
        click("Verify OTP")
    }

    fun webView(): WebView {
        fun walk(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
        waitFor("the WebView") { walk(activity.window.decorView) != null }
        return walk(activity.window.decorView)!!
    }

    fun loaded(web: WebView): String = shadowOf(web).lastLoadedUrl

    /** What the browser does on the shop's site: a request with the session's cookies. */
    fun browse(cookies: CookieManager, method: String, url: String, form: String = ""): HttpURLConnection {
        // Connections made while this is the default send and store cookies through the given jar;
        // clearing it afterwards keeps later connections out of it.
        CookieHandler.setDefault(cookies)
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        connection.requestMethod = method
        if (method == "POST") {
            connection.doOutput = true
            connection.outputStream.use { it.write(form.toByteArray()) }
        }
        // Reading the status code sends the request and takes the reply, cookies included, before
        // the handler is cleared.
        connection.responseCode
        CookieHandler.setDefault(null)
        return connection
    }
}
