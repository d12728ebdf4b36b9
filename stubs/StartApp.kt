/*
 * Starts the app the way its users see it: MainActivity under Robolectric (its host) against the stand-in shop
 * server (ShopServer), then prints what the first screen shows. Run: mvn -q test -Dtest=StartApp
 */
package stubs

import com.drademex.app.ShopTest
import org.junit.Test

class StartApp : ShopTest() {
    @Test
    fun start() {
        waitFor("the categories and the first products") { ui.exists("Tools") && ui.allTexts().any { it.startsWith("₹") } }
        println(ui.allTexts().joinToString("\n"))
    }
}
