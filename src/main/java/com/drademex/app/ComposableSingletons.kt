/*
 * Holds the fixed text and small layouts that the screens pass into Compose slots: button
 * contents, text-field labels and placeholders, navigation icons, list footers and the admin home
 * tiles. Each value is a property holding a composable lambda, so callers pass the property itself
 * as a content, label, icon or placeholder argument, or call it directly. The receiver type
 * decides where a value fits: RowScope values are button contents, LazyItemScope values are list
 * items, ColumnScope values are Card contents, and plain ones fill label and icon slots. The admin
 * screens import this object as Labels.
 */
package com.drademex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Every lambda here captures no state, so one instance can be shared across all recompositions.
 * Text that must read screen state or parameters cannot live here and belongs at its call site.
 */
internal object ComposableSingletons {
  /**
   * maxLines = 1 keeps a long placeholder from wrapping and growing the search field's height.
   */
  internal val productSearchPlaceholder: @Composable () -> Unit = {
    Text(text = "Search products, part number / SKU", maxLines = 1)
  }

  /**
   * The RowScope receiver marks this as a button content slot. It renders only the glyph, with no
   * accessible label of its own.
   */
  internal val clearProductSearchLabel: @Composable RowScope.() -> Unit = {
    Text("✕")
  }

  /**
   * A single glyph is the button's only content, with no word beside it.
   */
  internal val decreaseQuantityLabel: @Composable RowScope.() -> Unit = {
    Text("−")
  }

  internal val increaseQuantityLabel: @Composable RowScope.() -> Unit = {
    Text("+")
  }

  /**
   * Each account and guest action has its own value even where the text matches, so one wording
   * can change without touching another.
   */
  internal val proceedToCheckoutLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Proceed to Checkout")
  }

  internal val myProfileLabel: @Composable RowScope.() -> Unit = {
    Text(text = "My Profile")
  }

  internal val myOrdersLabel: @Composable RowScope.() -> Unit = {
    Text(text = "My Orders / Order History")
  }

  internal val myKhataBookLabel: @Composable RowScope.() -> Unit = {
    Text(text = "My Khata Book")
  }

  internal val myAddressesLabel: @Composable RowScope.() -> Unit = {
    Text(text = "My Addresses")
  }

  internal val logoutLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Logout")
  }

  internal val accountAdminDashboardLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Admin Dashboard")
  }

  internal val otpLoginLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Login / Register with OTP")
  }

  /**
   * Same text as accountAdminDashboardLabel, but a separate value, so editing one leaves the other
   * as it is.
   */
  internal val guestAdminDashboardLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Admin Dashboard")
  }

  /**
   * Uses a LazyItemScope receiver, so it is emitted as a list item. fillMaxWidth makes the bar
   * span the row instead of shrinking to its default width.
   */
  internal val loadingMoreProductsItem: @Composable LazyItemScope.() -> Unit = {
    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
  }

  /**
   * Identical text to productAddToCartLabel; the two are separate values.
   */
  internal val productRowAddToCartLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Add to Cart")
  }

  /**
   * A list footer: full width, centred and gray, with 18.dp padding so it sits apart from the last
   * item.
   */
  internal val allProductsShownItem: @Composable LazyItemScope.() -> Unit = {
    Text(text = "सभी प्रोडक्ट दिखा दिए गए हैं", modifier = Modifier.fillMaxWidth().padding(18.dp), color = Color.Gray, textAlign = TextAlign.Center)
  }

  internal val productAddToCartLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Add to Cart")
  }

  internal val closeProductLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Close")
  }

  /**
   * The "← Back" labels here and below are separate values, one per screen, so each can change on
   * its own.
   */
  internal val webBackLabel: @Composable RowScope.() -> Unit = {
    Text(text = "← Back")
  }

  internal val otpMobileNumberLabel: @Composable () -> Unit = {
    Text(text = "Mobile Number")
  }

  /**
   * The placeholder only states the digit count; no length check happens here.
   */
  internal val otpMobileNumberPlaceholder: @Composable () -> Unit = {
    Text("10-digit mobile number")
  }

  /**
   * States the expected OTP length; nothing here limits input to six digits.
   */
  internal val otpLabel: @Composable () -> Unit = {
    Text("6-digit OTP")
  }

  internal val otpBackLabel: @Composable RowScope.() -> Unit = {
    Text(text = "← Back")
  }

  /**
   * Used by KhataScreen to set section back to "home".
   */
  internal val khataBackLabel: @Composable RowScope.() -> Unit = {
    Text(text = "← Back")
  }

  internal val khataRefreshLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Refresh")
  }

  internal val addCustomerButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "+ Add Customer")
  }

  /**
   * Used by LedgerScreen's onBack, which returns to the customer list rather than to the admin
   * home.
   */
  internal val ledgerBackLabel: @Composable RowScope.() -> Unit = {
    Text(text = "← Customers")
  }

  internal val ledgerRefreshLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Refresh")
  }

  /**
   * The two spaces before the rupee sign are part of the label. Trimming them changes the button
   * text.
   */
  internal val youGaveLabel: @Composable RowScope.() -> Unit = {
    Text(text = "YOU GAVE  ₹")
  }

  /**
   * Same two-space layout as youGaveLabel, so the two ledger buttons read alike.
   */
  internal val youGotLabel: @Composable RowScope.() -> Unit = {
    Text(text = "YOU GOT  ₹")
  }

  internal val saveCustomerLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Save Customer")
  }

  internal val cancelCustomerLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }

  internal val addCustomerTitle: @Composable () -> Unit = {
    Text(text = "Add Customer")
  }

  internal val customerNameLabel: @Composable () -> Unit = {
    Text(text = "Customer Name")
  }

  internal val customerMobileNumberLabel: @Composable () -> Unit = {
    Text(text = "Mobile Number")
  }

  internal val myKhataBackLabel: @Composable RowScope.() -> Unit = {
    Text(text = "← Back")
  }

  internal val myKhataRefreshLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Refresh")
  }

  internal val closeMyOrderLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Close")
  }

  /**
   * White titleMedium text, which needs a dark background behind the button to be seen.
   */
  internal val myOrdersBackLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "← Back",
      color = Color.White,
      style = MaterialTheme.typography.titleMedium,
    )
  }

  /**
   * Content of AdminHome's filled button, which calls onExit and leaves the admin area.
   */
  internal val customerAppLabel: @Composable RowScope.() -> Unit = {
    Text("CUSTOMER APP")
  }

  /**
   * AdminHome's outlined logout button; it calls onLogout, the same callback as the Logout text in
   * the top strip.
   */
  internal val homeLogOutLabel: @Composable RowScope.() -> Unit = {
    Text("LOG OUT")
  }

  /**
   * The 22.dp padding and 8.dp spacing apply inside the caller's container. The colors are the
   * onPrimary family, so they stay readable only over a primary-colored background.
   */
  internal val welcomeBanner: @Composable ColumnScope.() -> Unit = {
    Column(Modifier.fillMaxWidth().padding(22.dp), Arrangement.spacedBy(8.dp)) {
      // inversePrimary sets the small heading apart from the onPrimary lines below it.
      Text(
        text = "WELCOME BACK",
        color = MaterialTheme.colorScheme.inversePrimary,
        style = MaterialTheme.typography.labelLarge,
      )
      Text(
        text = "Manage your business",
        color = MaterialTheme.colorScheme.onPrimary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.headlineSmall,
      )
      Text(
        text = "Orders, customer accounts and ledger in one place.",
        color = MaterialTheme.colorScheme.onPrimary,
        style = MaterialTheme.typography.bodyMedium,
      )
    }
  }

  /**
   * SpaceBetween pins the label to the top and the description to the bottom, with the glyph
   * between them. This only spreads them apart when the parent gives a bounded height that
   * fillMaxSize can take up. Otherwise the three texts stack tightly.
   */
  internal val ordersTile: @Composable ColumnScope.() -> Unit = {
    Column(Modifier.fillMaxSize().padding(16.dp), Arrangement.SpaceBetween) {
      // The "↗" glyph sits between label and description and is drawn in the primary colour.
      Text(text = "ORDERS", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
      Text(text = "↗", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.headlineLarge)
      Text(text = "View and update orders", style = MaterialTheme.typography.bodySmall)
    }
  }

  /**
   * Same layout as the orders tile, so the two tiles line up when shown side by side at equal
   * size.
   */
  internal val khataBookTile: @Composable ColumnScope.() -> Unit = {
    Column(Modifier.fillMaxSize().padding(16.dp), Arrangement.SpaceBetween) {
      Text(text = "KHATABOOK", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
      // Uses the same "₹" glyph as the home navigation bar's KhataBook icon.
      Text(text = "₹", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.headlineLarge)
      Text(text = "Customer ledgers and entries", style = MaterialTheme.typography.bodySmall)
    }
  }

  /**
   * The homeBar values are used while the dashboard is on home and the sectionBar values on the
   * other sections; only the KhataBook icon differs between the two sets.
   */
  internal val homeBarHomeIcon: @Composable () -> Unit = {
    Text("⌂")
  }

  internal val homeBarHomeLabel: @Composable () -> Unit = {
    Text(text = "Home")
  }

  internal val homeBarOrdersIcon: @Composable () -> Unit = {
    Text("▤")
  }

  internal val homeBarOrdersLabel: @Composable () -> Unit = {
    Text(text = "Orders")
  }

  internal val homeBarKhataIcon: @Composable () -> Unit = {
    Text("₹")
  }

  internal val homeBarKhataLabel: @Composable () -> Unit = {
    Text(text = "KhataBook")
  }

  internal val backToShopLabel: @Composable RowScope.() -> Unit = {
    Text(text = "← Back to Shop")
  }

  /**
   * The field accepts an email or username, and AdminLoginScreen sends either as "username" in the
   * login body.
   */
  internal val adminUserLabel: @Composable () -> Unit = {
    Text(text = "WordPress Email or Username")
  }

  internal val adminPasswordLabel: @Composable () -> Unit = {
    Text(text = "Password")
  }

  /**
   * White text, readable against the primary-coloured strip AdminHome draws behind it.
   */
  internal val adminLogoutLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Logout", color = Color.White)
  }

  /**
   * Same white-on-primary treatment as the logout label, with labelLarge style.
   */
  internal val adminRefreshLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "↻ Refresh",
      color = Color.White,
      style = MaterialTheme.typography.labelLarge,
    )
  }

  internal val sectionBarHomeIcon: @Composable () -> Unit = {
    Text("⌂")
  }

  internal val sectionBarHomeLabel: @Composable () -> Unit = {
    Text(text = "Home")
  }

  /**
   * Differs from homeBarKhataIcon, which shows "₹"; this set is used when the dashboard is on a
   * section other than home.
   */
  internal val sectionBarKhataIcon: @Composable () -> Unit = {
    Text("♙")
  }

  internal val sectionBarKhataLabel: @Composable () -> Unit = {
    Text(text = "KhataBook")
  }

  internal val sectionBarOrdersIcon: @Composable () -> Unit = {
    Text("▤")
  }

  internal val sectionBarOrdersLabel: @Composable () -> Unit = {
    Text(text = "Orders")
  }

  /**
   * Hides the summary card again; the figures already loaded stay in state.
   */
  internal val closeSummaryLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Close")
  }

  /**
   * Used both as the summary card's heading and as the content of the button that opens it.
   */
  internal val cashbookSummaryTitle: @Composable () -> Unit = {
    Text(text = "Cashbook summary")
  }

  /**
   * The Box centres the arrow inside whatever size the caller gives this slot. The 0xFF alpha byte
   * makes the colour fully opaque.
   */
  internal val ordersBackIcon: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
      Text(
        text = "←",
        color = Color(0xFF174F91),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleLarge,
      )
    }
  }

  /**
   * Same centring as the back glyph, with its own opaque colour.
   */
  internal val ordersRefreshIcon: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
      Text(
        text = "↻",
        color = Color(0xFF59358C),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleLarge,
      )
    }
  }

  /**
   * Single line, for the same reason as the product search placeholder.
   */
  internal val orderSearchPlaceholder: @Composable () -> Unit = {
    Text(text = "Search order, name or mobile", style = MaterialTheme.typography.bodySmall, maxLines = 1)
  }

  /**
   * titleMedium makes the search glyph larger than the bodySmall placeholder beside it.
   */
  internal val orderSearchIcon: @Composable () -> Unit = {
    Text("⌕", style = MaterialTheme.typography.titleMedium)
  }

  /**
   * labelSmall keeps the clear button short enough to fit as the field's trailing icon.
   */
  internal val clearOrderSearchLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Clear", style = MaterialTheme.typography.labelSmall)
  }

  /**
   * The padding is on the Text itself, so the clickable or tinted area around it grows by 11.dp
   * sideways and 5.dp vertically. White text depends on a darker surface behind it.
   */
  internal val trackLabel: @Composable () -> Unit = {
    Text(text = "Track", modifier = Modifier.padding(horizontal = 11.dp, vertical = 5.dp), color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
  }

  /**
   * Clearing the selection returns OrdersScreen to its list with search and data kept.
   */
  internal val closeOrderLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Close")
  }

  /**
   * Used both as the status picker's heading and as the content of the button that opens it.
   */
  internal val changeOrderStatusTitle: @Composable () -> Unit = {
    Text(text = "Change order status")
  }

  /**
   * Bold labelLarge variant of the "YOU GAVE" label, kept separate from the plain one so that one
   * stays plain.
   */
  internal val youGaveTitle: @Composable RowScope.() -> Unit = {
    Text(text = "YOU GAVE  ₹", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
  }

  internal val youGotTitle: @Composable RowScope.() -> Unit = {
    Text(text = "YOU GOT  ₹", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
  }

  /**
   * Saves the ledger entry; the form closes only when the request succeeds.
   */
  internal val saveEntryLabel: @Composable RowScope.() -> Unit = {
    Text(text = "SAVE ENTRY")
  }

  /**
   * Cancel only closes the form; typed values are dropped because they are remembered inside the
   * form branch.
   */
  internal val cancelEntryLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }

  /**
   * The currency sign in the label is the only unit hint shown for the amount field.
   */
  internal val amountLabel: @Composable () -> Unit = {
    Text(text = "Amount (₹)")
  }

  /**
   * The ledger form sends note even when it is empty.
   */
  internal val noteLabel: @Composable () -> Unit = {
    Text(text = "Note (optional)")
  }

  /**
   * The label only states the expected format. Nothing here checks what is typed.
   */
  internal val dateLabel: @Composable () -> Unit = {
    Text(text = "Date (YYYY-MM-DD)")
  }
}
