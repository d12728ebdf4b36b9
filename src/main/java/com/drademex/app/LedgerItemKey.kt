/*
 * Maps a list index to the key the wrapped function gives that item.
 */
package com.drademex.app

internal class LedgerItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
   public override fun invoke(index: Int): Any {
      return key(items[index])
   }
}
