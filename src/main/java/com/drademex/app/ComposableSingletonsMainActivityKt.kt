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
internal object `ComposableSingletons$MainActivityKt` {
  /**
   * maxLines = 1 keeps a long placeholder from wrapping and growing the search field's height.
   */
  internal val `lambda$648290343`: @Composable () -> Unit = {
    Text(text = "Search products, part number / SKU", maxLines = 1)
  }

  /**
   * The RowScope receiver marks this as a button content slot. It renders only the glyph, with no
   * accessible label of its own.
   */
  internal val `lambda$573234445`: @Composable RowScope.() -> Unit = {
    Text("✕")
  }

  internal val `lambda$-245395219`: @Composable RowScope.() -> Unit = {
    Text("−")
  }

  internal val `lambda$-1331550890`: @Composable RowScope.() -> Unit = {
    Text("+")
  }

  internal val `lambda$-1652598303`: @Composable RowScope.() -> Unit = {
    Text(text = "Proceed to Checkout")
  }

  internal val `lambda$-813150839`: @Composable RowScope.() -> Unit = {
    Text(text = "My Profile")
  }

  internal val `lambda$-1989175744`: @Composable RowScope.() -> Unit = {
    Text(text = "My Orders / Order History")
  }

  internal val `lambda$500288257`: @Composable RowScope.() -> Unit = {
    Text(text = "My Khata Book")
  }

  internal val `lambda$-1305215038`: @Composable RowScope.() -> Unit = {
    Text(text = "My Addresses")
  }

  internal val `lambda$49984779`: @Composable RowScope.() -> Unit = {
    Text(text = "Logout")
  }

  internal val `lambda$-888574876`: @Composable RowScope.() -> Unit = {
    Text(text = "Admin Dashboard")
  }

  internal val `lambda$-949847918`: @Composable RowScope.() -> Unit = {
    Text(text = "Login / Register with OTP")
  }

  internal val `lambda$381915693`: @Composable RowScope.() -> Unit = {
    Text(text = "Admin Dashboard")
  }

  /**
   * Uses a LazyItemScope receiver, so it is emitted as a list item. fillMaxWidth makes the bar
   * span the row instead of shrinking to its default width.
   */
  internal val `lambda$-531482433`: @Composable LazyItemScope.() -> Unit = {
    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
  }

  internal val `lambda$-283193310`: @Composable RowScope.() -> Unit = {
    Text(text = "Add to Cart")
  }

  /**
   * A list footer: full width, centred and gray, with 18.dp padding so it sits apart from the last
   * item.
   */
  internal val `lambda$1835820640`: @Composable LazyItemScope.() -> Unit = {
    Text(text = "सभी प्रोडक्ट दिखा दिए गए हैं", modifier = Modifier.fillMaxWidth().padding(18.dp), color = Color.Gray, textAlign = TextAlign.Center)
  }

  internal val `lambda$662449000`: @Composable RowScope.() -> Unit = {
    Text(text = "Add to Cart")
  }

  internal val `lambda$181316471`: @Composable RowScope.() -> Unit = {
    Text(text = "Close")
  }

  internal val `lambda$-923736900`: @Composable RowScope.() -> Unit = {
    Text(text = "← Back")
  }

  internal val `lambda$214332953`: @Composable () -> Unit = {
    Text(text = "Mobile Number")
  }

  internal val `lambda$-1969942984`: @Composable () -> Unit = {
    Text("10-digit mobile number")
  }

  internal val `lambda$1057937012`: @Composable () -> Unit = {
    Text("6-digit OTP")
  }

  internal val `lambda$1567500150`: @Composable RowScope.() -> Unit = {
    Text(text = "← Back")
  }

  internal val `lambda$-1264052993`: @Composable RowScope.() -> Unit = {
    Text(text = "← Back")
  }

  internal val `lambda$-519909898`: @Composable RowScope.() -> Unit = {
    Text(text = "Refresh")
  }

  internal val `lambda$-2074967891`: @Composable RowScope.() -> Unit = {
    Text(text = "+ Add Customer")
  }

  internal val `lambda$-1189415206`: @Composable RowScope.() -> Unit = {
    Text(text = "← Customers")
  }

  internal val `lambda$-971495663`: @Composable RowScope.() -> Unit = {
    Text(text = "Refresh")
  }

  /**
   * The two spaces before the rupee sign are part of the label. Trimming them changes the button
   * text.
   */
  internal val `lambda$-337046396`: @Composable RowScope.() -> Unit = {
    Text(text = "YOU GAVE  ₹")
  }

  internal val `lambda$-1980739013`: @Composable RowScope.() -> Unit = {
    Text(text = "YOU GOT  ₹")
  }

  internal val `lambda$-1538034101`: @Composable RowScope.() -> Unit = {
    Text(text = "Save Customer")
  }

  internal val `lambda$1277603548`: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }

  internal val `lambda$-416720969`: @Composable () -> Unit = {
    Text(text = "Add Customer")
  }

  internal val `lambda$-589271802`: @Composable () -> Unit = {
    Text(text = "Customer Name")
  }

  internal val `lambda$-232245969`: @Composable () -> Unit = {
    Text(text = "Mobile Number")
  }

  internal val `lambda$-2016518869`: @Composable RowScope.() -> Unit = {
    Text(text = "← Back")
  }

  internal val `lambda$-422919404`: @Composable RowScope.() -> Unit = {
    Text(text = "Refresh")
  }

  internal val `lambda$1863410412`: @Composable RowScope.() -> Unit = {
    Text(text = "Close")
  }

  internal val `lambda$-487141887`: @Composable RowScope.() -> Unit = {
    Text(
      text = "← Back",
      color = Color.White,
      style = MaterialTheme.typography.titleMedium,
    )
  }

  internal val `lambda$407078142`: @Composable RowScope.() -> Unit = {
    Text("CUSTOMER APP")
  }

  internal val `lambda$1971287975`: @Composable RowScope.() -> Unit = {
    Text("LOG OUT")
  }

  /**
   * The 22.dp padding and 8.dp spacing apply inside the caller's container. The colors are the
   * onPrimary family, so they stay readable only over a primary-colored background.
   */
  internal val `lambda$1757525617`: @Composable ColumnScope.() -> Unit = {
    Column(Modifier.fillMaxWidth().padding(22.dp), Arrangement.spacedBy(8.dp)) {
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
  internal val `lambda$-875406474`: @Composable ColumnScope.() -> Unit = {
    Column(Modifier.fillMaxSize().padding(16.dp), Arrangement.SpaceBetween) {
      Text(text = "ORDERS", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
      Text(text = "↗", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.headlineLarge)
      Text(text = "View and update orders", style = MaterialTheme.typography.bodySmall)
    }
  }

  /**
   * Same layout as the orders tile, so the two tiles line up when shown side by side at equal
   * size.
   */
  internal val `lambda$2640095`: @Composable ColumnScope.() -> Unit = {
    Column(Modifier.fillMaxSize().padding(16.dp), Arrangement.SpaceBetween) {
      Text(text = "KHATABOOK", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
      Text(text = "₹", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.headlineLarge)
      Text(text = "Customer ledgers and entries", style = MaterialTheme.typography.bodySmall)
    }
  }

  internal val `lambda$-335813993`: @Composable () -> Unit = {
    Text("⌂")
  }

  internal val `lambda$955985690`: @Composable () -> Unit = {
    Text(text = "Home")
  }

  internal val `lambda$1552613312`: @Composable () -> Unit = {
    Text("▤")
  }

  internal val `lambda$1726560131`: @Composable () -> Unit = {
    Text(text = "Orders")
  }

  internal val `lambda$-1447935137`: @Composable () -> Unit = {
    Text("₹")
  }

  internal val `lambda$-1273988318`: @Composable () -> Unit = {
    Text(text = "KhataBook")
  }

  internal val `lambda$-131616772`: @Composable RowScope.() -> Unit = {
    Text(text = "← Back to Shop")
  }

  internal val `lambda$1269839897`: @Composable () -> Unit = {
    Text(text = "WordPress Email or Username")
  }

  internal val `lambda$867942544`: @Composable () -> Unit = {
    Text(text = "Password")
  }

  internal val `lambda$1008275310`: @Composable RowScope.() -> Unit = {
    Text(text = "Logout", color = Color.White)
  }

  internal val `lambda$-1341521610`: @Composable RowScope.() -> Unit = {
    Text(
      text = "↻ Refresh",
      color = Color.White,
      style = MaterialTheme.typography.labelLarge,
    )
  }

  internal val `lambda$238315481`: @Composable () -> Unit = {
    Text("⌂")
  }

  internal val `lambda$-629609060`: @Composable () -> Unit = {
    Text(text = "Home")
  }

  internal val `lambda$-1331033918`: @Composable () -> Unit = {
    Text("♙")
  }

  internal val `lambda$2112104901`: @Composable () -> Unit = {
    Text(text = "KhataBook")
  }

  internal val `lambda$-1572731231`: @Composable () -> Unit = {
    Text("▤")
  }

  internal val `lambda$1870407588`: @Composable () -> Unit = {
    Text(text = "Orders")
  }

  internal val `lambda$930529957`: @Composable RowScope.() -> Unit = {
    Text(text = "Close")
  }

  internal val `lambda$-2141422356`: @Composable () -> Unit = {
    Text(text = "Cashbook summary")
  }

  /**
   * The Box centres the arrow inside whatever size the caller gives this slot. The 0xFF alpha byte
   * makes the colour fully opaque.
   */
  internal val `lambda$1743791029`: @Composable () -> Unit = {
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
  internal val `lambda$652225516`: @Composable () -> Unit = {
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
  internal val `lambda$-1457948497`: @Composable () -> Unit = {
    Text(text = "Search order, name or mobile", style = MaterialTheme.typography.bodySmall, maxLines = 1)
  }

  internal val `lambda$-556880562`: @Composable () -> Unit = {
    Text("⌕", style = MaterialTheme.typography.titleMedium)
  }

  internal val `lambda$196741525`: @Composable RowScope.() -> Unit = {
    Text(text = "Clear", style = MaterialTheme.typography.labelSmall)
  }

  /**
   * The padding is on the Text itself, so the clickable or tinted area around it grows by 11.dp
   * sideways and 5.dp vertically. White text depends on a darker surface behind it.
   */
  internal val `lambda$1681976491`: @Composable () -> Unit = {
    Text(text = "Track", modifier = Modifier.padding(horizontal = 11.dp, vertical = 5.dp), color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
  }

  internal val `lambda$1088912731`: @Composable RowScope.() -> Unit = {
    Text(text = "Close")
  }

  internal val `lambda$1928123911`: @Composable () -> Unit = {
    Text(text = "Change order status")
  }

  /**
   * Bold labelLarge variant of the "YOU GAVE" label, kept separate from the plain one so that one
   * stays plain.
   */
  internal val `lambda$-334515154`: @Composable RowScope.() -> Unit = {
    Text(text = "YOU GAVE  ₹", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
  }

  internal val `lambda$796458711`: @Composable RowScope.() -> Unit = {
    Text(text = "YOU GOT  ₹", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
  }

  internal val `lambda$-894437703`: @Composable RowScope.() -> Unit = {
    Text(text = "SAVE ENTRY")
  }

  internal val `lambda$-473640182`: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }

  /**
   * The currency sign in the label is the only unit hint shown for the amount field.
   */
  internal val `lambda$1150342836`: @Composable () -> Unit = {
    Text(text = "Amount (₹)")
  }

  internal val `lambda$939596957`: @Composable () -> Unit = {
    Text(text = "Note (optional)")
  }

  /**
   * The label only states the expected format. Nothing here checks what is typed.
   */
  internal val `lambda$-1244678980`: @Composable () -> Unit = {
    Text(text = "Date (YYYY-MM-DD)")
  }
}
