/*
 * Maps a list index to the content type of that item.
 */
package com.drademex.app

class CustomerItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
