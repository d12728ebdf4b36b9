/*
 * Orders pairs by their Int first value, largest first, ignoring second.
 */
package com.drademex.app

import kotlin.Pair

class SortedByDescendingPairComparator<T> : java.util.Comparator<Pair<Int, T?>> {
    override fun compare(a: Pair<Int, T?>, b: Pair<Int, T?>): Int = compareValues(b.first, a.first)
}
