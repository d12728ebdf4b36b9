/*
 * Builds the customer storefront: a header with cart and menu toggles, a product search field, and
 * one of four views picked from shared state, namely the account menu, the cart, one product's
 * details, or a category grid above a two-column product list. Products arrive a page at a time.
 * The first page comes from a launch effect, and CategoryTileClick restarts paging through
 * loadProducts, while a search first pulls every remaining page of the category. Every load bumps
 * or captures productLoadGeneration and writes its results only while that value still matches, so
 * a stale response never overwrites a newer one. The cart is a caller-owned map from product id to
 * product and quantity.
 */
package com.drademex.app

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drademex.app.ComposableSingletons as Labels
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * A single main-thread scope that is not tied to the screen's composition, so launched loads keep
 * running after it leaves. Their results are written to the state holders back on the main thread.
 */
private val storeScope = MainScope()

/** A category as (name, image src, id). */
fun categoryTriples(categories: List<JSONObject>): List<Triple<String, String, String>> = categories.map {
    // Missing fields fall back to the org.json defaults: no name gives an empty string, no image
    // object gives an empty src, and a missing id becomes 0, which is then turned into text for
    // grid keys and the category query.
    Triple(it.optString("name"), it.optJSONObject("image")?.optString("src").orEmpty(), it.optInt("id").toString())
}

/**
 * Matches by display name and uses the first hit's id, so a category named Oils with id 12 gives
 * &category=12. A name with no match gives an empty string, and the query is not narrowed.
 */
fun categoryParameter(categories: List<Triple<String, String, String>>, category: String): String =
    categories.firstOrNull { it.first == category }?.let { "&category=" + it.third }.orEmpty()

/**
 * Loads one page of the chosen category's products: page 1 when reset, else the page after
 * productPage. A result that a newer load overtook is dropped.
 */
fun loadProducts(
    categoryState: MutableState<String>,
    loadingMoreProductsState: MutableState<Boolean>,
    productPageState: MutableState<Int>,
    hasMoreProductsState: MutableState<Boolean>,
    productLoadGenerationState: MutableState<Int>,
    loadingState: MutableState<Boolean>,
    messageState: MutableState<String>,
    categories: List<Triple<String, String, String>>,
    productsState: MutableState<List<JSONObject>>,
    reset: Boolean,
) {
    // The generation is bumped before launching. The coroutine compares its captured value when
    // the fetch returns, so only the latest call applies its result and clears the spinners.
    val generation = productLoadGenerationState.value + 1
    productLoadGenerationState.value = generation
    // A reset asks for page 1; otherwise, after page 3 has loaded, this asks for page 4.
    val page = if (reset) 1 else productPageState.value + 1
    // Only one spinner is raised: the full loading bar for a reset, the list footer for a further
    // page.
    if (reset) loadingState.value = true else loadingMoreProductsState.value = true
    messageState.value = ""
    val query = "per_page=$PRODUCTS_PER_PAGE&page=$page" + categoryParameter(categories, categoryState.value)
    storeScope.launch {
        // runCatching turns a fetch exception into a failure result instead of ending the
        // coroutine.
        val result = runCatching { withContext(Dispatchers.IO) { initialListFetch(STORE_API, query) } }
        // A newer load has started, so this one leaves the products, the page number and both
        // spinners to it.
        if (generation != productLoadGenerationState.value) return@launch
        result.onSuccess {
            productsState.value = if (reset) it else productsState.value + it
            productPageState.value = page
            // A full page means another may follow, while a short or empty page ends paging. On
            // failure productPage is unchanged, so the next further load asks for the same page
            // again.
            hasMoreProductsState.value = it.size == PRODUCTS_PER_PAGE
        }.onFailure { messageState.value = it.message ?: "Products could not load" }
        loadingState.value = false
        loadingMoreProductsState.value = false
    }
}

/**
 * Merges into the cart by product id. If id 7 already holds quantity 2, adding 3 stores quantity 5
 * together with the newest product object. A new map is assigned, so readers of the state
 * recompose.
 */
fun addToCart(cart: MutableState<Map<Int, Pair<JSONObject, Int>>>, product: JSONObject, qty: Int) {
    val id = product.optInt("id")
    cart.value = cart.value + (id to Pair(product, (cart.value[id]?.second ?: 0) + qty))
}

/** A category tile's click: shows that category's products from page 1. */
class CategoryTileClick(
    private val label: String,
    private val category: MutableState<String>,
    private val tab: MutableState<String>,
    private val productPage: MutableState<Int>,
    private val hasMoreProducts: MutableState<Boolean>,
    private val products: MutableState<List<JSONObject>>,
    private val loadingMoreProducts: MutableState<Boolean>,
    private val productLoadGeneration: MutableState<Int>,
    private val loading: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val categories: List<JSONObject>,
) : () -> Unit {
    /**
     * Products are cleared and paging is reset before the reload, so the old category's products
     * do not show under the loading bar. Setting the tab to shop also closes the cart or menu.
     */
    override fun invoke() {
        category.value = label
        tab.value = "shop"
        productPage.value = 1
        hasMoreProducts.value = true
        products.value = emptyList()
        loadProducts(category, loadingMoreProducts, productPage, hasMoreProducts, productLoadGeneration, loading, message,
            categoryTriples(categories), products, reset = true)
    }
}

/** A category tile's icon: the category image, or a plain dot in blue when it has none. */
class CategoryTileIcon(private val src: String, private val blue: Long) : Function2<Composer, Int, Unit> {
    /**
     * A blank src draws a 20dp dot in the colour rebuilt from the packed value passed as blue;
     * otherwise the image loads at 44dp, centred in the tile.
     */
    private val content: @Composable () -> Unit = {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (src.isBlank()) Box(Modifier.size(20.dp).background(Color(blue.toULong()), CircleShape))
            else ProductImage(src, Modifier.size(44.dp))
        }
    }

    /**
     * The composable lambda is called as a plain function of the Composer and changed flags, so
     * this class can stand where a composable slot function is expected.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as (Composer, Int) -> Unit)(composer, changed)
    }
}

@Composable
fun ProductImage(src: String, modifier: Modifier) {
    // produceState starts at null and restarts its load whenever src changes. Until a bitmap
    // arrives, or if none is returned, a grey box with the same modifier holds the space.
    val bitmap = produceState<Bitmap?>(null, src) { value = withContext(Dispatchers.IO) { loadProductBitmap(src) } }.value
    if (bitmap != null) Image(bitmap.asImageBitmap(), null, modifier) else Box(modifier.background(Color(0xFFE8ECF2)))
}

/**
 * All screen state lives in remembered holders, so it survives recomposition but not leaving the
 * composition. Only the cart belongs to the caller.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun CustomerStoreScreen(
    cart: MutableState<Map<Int, Pair<JSONObject, Int>>>,
    loggedIn: Boolean,
    onMenu: (String) -> Unit,
    onCheckout: () -> Unit,
) {
    val blue = Color(0xFF1565C0)
    val ink = Color(0xFF1B1B1F)
    val categoriesJson = remember { mutableStateOf(listOf<JSONObject>()) }
    val products = remember { mutableStateOf(listOf<JSONObject>()) }
    val category = remember { mutableStateOf("") }
    val tab = remember { mutableStateOf("shop") }
    val productPage = remember { mutableStateOf(1) }
    val hasMoreProducts = remember { mutableStateOf(true) }
    val loadingMoreProducts = remember { mutableStateOf(false) }
    // A shared counter that every load captures or bumps. A result is applied only while the
    // counter still equals the captured value.
    val productLoadGeneration = remember { mutableStateOf(0) }
    val loading = remember { mutableStateOf(true) }
    val message = remember { mutableStateOf("") }
    val query = remember { mutableStateOf("") }
    val selected = remember { mutableStateOf<JSONObject?>(null) }
    // Rebuilt on every recomposition from the loaded JSON, and empty until the category request
    // finishes.
    val categories = categoryTriples(categoriesJson.value)
    LaunchedEffect(Unit) {
        // The initial load captures the generation without bumping it, so a page load or search
        // that starts meanwhile wins and this result is dropped.
        val generation = productLoadGeneration.value
        try {
            // One path is requested, and only the first returned list is taken.
            val (first) = withContext(Dispatchers.IO) {
                loadInitialLists(listOf("/products?per_page=$PRODUCTS_PER_PAGE&page=1"), STORE_API)
            }
            if (generation == productLoadGeneration.value) {
                products.value = first
                hasMoreProducts.value = first.size == PRODUCTS_PER_PAGE
            }
        } catch (e: Exception) {
            message.value = e.message ?: "Products could not load"
        }
        // The spinner is cleared only if no newer load took over, because that load clears it
        // itself.
        if (generation == productLoadGeneration.value) loading.value = false
        // Categories load after the products, even when the products failed, because the catch
        // above lets execution continue.
        categoriesJson.value = withContext(Dispatchers.IO) { categoryList().let { a -> List(a.length()) { a.getJSONObject(it) } } }
    }
    // A search covers the whole catalogue of the category, so the rest of its pages load first.
    val searching = query.value.isNotBlank()
    // Keyed on searching, so this runs when the query turns from blank to non-blank, not on every
    // keystroke. Clearing the query filters the already loaded list without reloading.
    LaunchedEffect(searching) {
        // There is nothing to fetch once paging has ended, since every product of the category is
        // already in the list.
        if (!searching || !hasMoreProducts.value) return@LaunchedEffect
        // Bumping the generation makes any page load still in flight drop its result.
        val generation = ++productLoadGeneration.value
        loading.value = true
        try {
            // The category filter is read once when the effect starts. The returned pages are
            // flattened into one list.
            val pages = cataloguePages(categoryParameter(categories, category.value), STORE_API)
            if (generation == productLoadGeneration.value) {
                products.value = pages.flatten()
                hasMoreProducts.value = false
            }
        } catch (e: Exception) {
            message.value = e.message ?: "Products could not load"
        }
        if (generation == productLoadGeneration.value) loading.value = false
    }
    // Matching ignores case and looks at name or SKU after trimming, so a query of " oil " matches
    // Olive Oil. An empty trimmed query keeps every product.
    val q = query.value.trim()
    val filtered = products.value.filter {
        q.isEmpty() || it.optString("name").contains(q, true) || it.optString("sku").contains(q, true)
    }
    Column(Modifier.fillMaxSize().background(Color(0xFFF4F6FA))) {
        Row(Modifier.fillMaxWidth().background(blue).padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(category.value.ifBlank { "Shop" }, Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.Bold)
            // Each button toggles its tab against shop, so tapping Cart twice returns to the shop.
            TextButton({ tab.value = if (tab.value == "cart") "shop" else "cart" }) {
                // The count sums quantities, not entries: two products with quantities 2 and 3
                // show Cart (5).
                Text("Cart (${cart.value.values.sumOf { it.second }})", color = Color.White)
            }
            TextButton({ tab.value = if (tab.value == "menu") "shop" else "menu" }) { Text("☰", color = Color.White) }
        }
        OutlinedTextField(
            query.value, { query.value = it }, Modifier.fillMaxWidth().padding(8.dp),
            placeholder = Labels.productSearchPlaceholder, singleLine = true,
            trailingIcon = if (query.value.isEmpty()) null else { { TextButton({ query.value = "" }, content = Labels.clearProductSearchLabel) } },
        )
        if (message.value.isNotBlank()) Text(message.value, Modifier.padding(8.dp), color = red)
        val product = selected.value
        // The order matters: menu and cart override an open product, and the product view
        // overrides the grid. A selected product therefore reappears once the tab returns to shop.
        when {
            tab.value == "menu" -> Column(Modifier.padding(16.dp)) {
                // Each menu choice sets the tab back to shop before handing the target to onMenu.
                fun open(target: String) = { tab.value = "shop"; onMenu(target) }
                if (loggedIn) {
                    TextButton(open("profile"), content = Labels.myProfileLabel)
                    TextButton(open("orders"), content = Labels.myOrdersLabel)
                    TextButton(open("khata"), content = Labels.myKhataBookLabel)
                    TextButton(open("addresses"), content = Labels.myAddressesLabel)
                    TextButton(open("logout"), content = Labels.logoutLabel)
                    TextButton(open("admin"), content = Labels.accountAdminDashboardLabel)
                } else {
                    TextButton(open("login"), content = Labels.otpLoginLabel)
                    TextButton(open("admin"), content = Labels.guestAdminDashboardLabel)
                }
            }
            tab.value == "cart" -> Column(Modifier.padding(8.dp)) {
                val entries = cart.value.values.toList()
                LazyColumn(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(entries.size, itemContent = CartListItemContent(
                        entries, blue.value.toLong(), cart) as @Composable LazyItemScope.(Int) -> Unit)
                }
                // Sums price times quantity per entry: 2 × 150 plus 1 × 40 gives 340 before money
                // formats it.
                Text("Total ₹" + money(entries.sumOf { productPrice(it.first) * it.second }), Modifier.padding(8.dp), fontWeight = FontWeight.Bold)
                Button(onCheckout, Modifier.fillMaxWidth(), content = Labels.proceedToCheckoutLabel)
            }
            product != null -> Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Remembered per product, so opening a different product starts again at quantity
                // 1.
                val qty = remember(product) { mutableStateOf(1) }
                ProductImage(productImage(product), Modifier.fillMaxWidth().height(160.dp))
                Text(product.optString("name"), style = MaterialTheme.typography.titleLarge)
                Text("₹" + money(productPrice(product)), color = blue, fontWeight = FontWeight.Bold)
                Text("SKU: " + product.optString("sku"))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The decrease stops at 1, and the increase has no upper limit.
                    TextButton({ if (qty.value > 1) qty.value-- }, content = Labels.decreaseQuantityLabel)
                    Text("${qty.value}")
                    TextButton({ qty.value++ }, content = Labels.increaseQuantityLabel)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button({ addToCart(cart, product, qty.value); selected.value = null }, content = Labels.productAddToCartLabel)
                    TextButton({ selected.value = null }, content = Labels.closeProductLabel)
                }
            }
            else -> {
                // Four tiles per row inside a fixed 112dp height; further rows scroll within the
                // grid.
                LazyVerticalGrid(GridCells.Fixed(4), Modifier.fillMaxWidth().height(112.dp)) {
                    items(
                        categories.size,
                        CategoryItemKey(
                            { entry: Any -> (entry as Triple<*, *, *>).third!! }, categories) as (Int) -> Any,
                        CategoryItemSpan(
                            { _: LazyGridItemSpanScope, _: Any -> GridItemSpan(1) }, categories),
                        CategoryItemContentType(
                            CategoryItemDefaultKey, categories),
                        CategoryItemContent(
                            categories, categoriesJson.value, category, tab, productPage, hasMoreProducts, products, loadingMoreProducts,
                            productLoadGeneration, loading, message, ink.value.toLong(), blue.value.toLong()
                        ) as @Composable LazyGridItemScope.(Int) -> Unit,
                    )
                }
                if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
                // Products show two per row, so five products make rows of 2, 2 and 1.
                val rows = filtered.chunked(2)
                val listState = rememberLazyListState()
                // Restarted whenever the filtered list changes, so the collector holds the current
                // list. The flow emits the index of the last visible row, or 0 when none is laid
                // out.
                LaunchedEffect(filtered, listState) {
                    snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }.collect(
                        CustomerStoreLoadMoreCollector<Int>(filtered, query, hasMoreProducts, loadingMoreProducts, loading, category,
                            productPage, productLoadGeneration, message, categories, products)
                    )
                }
                LazyColumn(Modifier.weight(1f), listState) {
                    // Row keys join product ids with a dash: ids 12 and 15 give 12-15, and a
                    // single product gives 12.
                    items(
                        rows.size,
                        ProductRowItemKey(
                            { row: Any -> (row as List<*>).joinToString("-") { (it as JSONObject).optInt("id").toString() } }, rows) as (Int) -> Any,
                        ProductRowItemContentType(
                            ProductRowItemDefaultKey, rows),
                    ) { index ->
                        Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            rows[index].forEach { item ->
                                Card(Modifier.weight(1f).clickable { selected.value = item }, colors = CardDefaults.cardColors(containerColor = Color.White)) {
                                    Column(Modifier.padding(8.dp)) {
                                        ProductImage(productImage(item), Modifier.fillMaxWidth().height(96.dp))
                                        Text(item.optString("name"), maxLines = 2, fontWeight = FontWeight.SemiBold)
                                        Text("₹" + money(productPrice(item)), color = blue)
                                        Button({ addToCart(cart, item, 1) }, content = Labels.productRowAddToCartLabel)
                                    }
                                }
                            }
                            // A lone product in the last row gets a spacer of equal weight, so its
                            // card keeps half the width instead of stretching.
                            if (rows[index].size == 1) Spacer(Modifier.weight(1f))
                        }
                    }
                    if (loadingMoreProducts.value) item(content = Labels.loadingMoreProductsItem)
                    // The end footer needs paging finished and at least one row, so an empty
                    // result shows neither footer.
                    if (!hasMoreProducts.value && rows.isNotEmpty()) item(content = Labels.allProductsShownItem)
                }
            }
        }
    }
}
