/*
 * Checks the customer catalogue through the UI: categories, paging by scrolling, search, and the
 * cart's quantities. The last test calls loadProducts directly with its own state holders to see
 * paging, a reset and a stale response being dropped.
 */
package com.drademex.app

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StoreTest : ShopTest() {
    /**
     * Takes the last node that can scroll as the product list and scrolls far past its end, so the
     * list reaches its end and asks for more.
     */
    private fun scrollProductsToTheEnd() {
        val list = ui.nodes().last { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
        list.config.getOrNull(SemanticsActions.ScrollBy)!!.action!!(0f, 100_000f)
        ui.settle()
    }

    @Test
    fun catalogueShowsCategoriesAndProducts() {
        find("Tools")
        find("Electrical")
        find("Claw Hammer")
        find("₹349.00")
    }

    @Test
    fun categoryTileShowsItsProductsAndLoadsMoreNearTheEnd() {
        click("Tools")
        find("Screwdriver Set")
        assertFalse(ui.exists("Wall Primer 1L"))
        assertFalse(ui.exists("सभी प्रोडक्ट दिखा दिए गए हैं"))
        scrollProductsToTheEnd()
        // Scrolls again on each try, since every new page makes the list longer.
        waitFor("the second page") { scrollProductsToTheEnd(); ui.exists("Bench Vice") }
        waitFor("the footer") { scrollProductsToTheEnd(); ui.exists("सभी प्रोडक्ट दिखा दिए गए हैं") }
        click("Paints")
        find("Wall Primer 1L")
        assertFalse(ui.exists("Claw Hammer"))
    }

    @Test
    fun searchFiltersByNameOrSkuAndClears() {
        find("Claw Hammer")
        type("Search products, part number / SKU", "EL-302")
        find("Extension Board")
        assertFalse(ui.exists("Claw Hammer"))
        // The field is found by the text it holds now.
        type("EL-302", "no such part")
        waitFor("no product") { !ui.exists("Extension Board") }
        assertFalse(ui.exists("Add to Cart"))
        click("✕")
        find("Claw Hammer")
    }

    @Test
    fun productGoesToTheCartWithItsQuantity() {
        // From the starting quantity, two + and one − leave 2; one more + in the cart makes 3, and
        // 3 × ₹349.00 = ₹1,047.00.
        click("Claw Hammer")
        click("+")
        click("+")
        click("−")
        click("Add to Cart")
        click("Cart (2)")
        find("Qty: 2")
        click("+")
        find("Qty: 3")
        find("Total ₹1,047.00")
        // The cart's minus is a plain hyphen, unlike the product page's minus sign; three presses
        // empty the cart.
        click("-")
        click("-")
        click("-")
        find("Cart (0)")
        find("Proceed to Checkout")
    }

    @Test
    fun loadProductsPagesResetsAndDropsAStaleResult() {
        val category = mutableStateOf("Tools")
        val loadingMore = mutableStateOf(false)
        val page = mutableStateOf(1)
        val hasMore = mutableStateOf(true)
        val generation = mutableStateOf(0)
        val loading = mutableStateOf(false)
        val message = mutableStateOf("")
        val products = mutableStateOf(listOf<JSONObject>())
        val categories = listOf(Triple("Tools", "", "1"), Triple("Paints", "", "2"))
        fun load(reset: Boolean) = loadProducts(category, loadingMore, page, hasMore, generation, loading, message, categories, products, reset)
        load(reset = true)
        waitFor("page 1") { !loading.value }
        assertEquals(PRODUCTS_PER_PAGE, products.value.size)
        assertTrue(hasMore.value)
        load(reset = false)
        waitFor("page 2") { !loadingMore.value }
        assertEquals(2, page.value)
        assertEquals(12, products.value.size)
        assertFalse(hasMore.value)
        // A Tools reset is left in flight while a Paints reset starts; after a wait for the older
        // reply, only Paints products and page 1 may remain.
        load(reset = true)
        category.value = "Paints"
        load(reset = true)
        waitFor("the newer load") { !loading.value }
        Thread.sleep(300)
        ui.settle()
        assertEquals(listOf("PT-201", "PT-202", "PT-203"), products.value.map { it.getString("sku") })
        assertEquals(1, page.value)
    }
}
