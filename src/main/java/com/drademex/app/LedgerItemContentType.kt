/*
 * Maps a list index to the content type the wrapped function gives that item.
 */
package com.drademex.app

internal class LedgerItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
   public override fun invoke(index: Int): Any? {
      return contentType(items[index])
   }
}
