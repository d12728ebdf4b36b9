/*
 * Key function that returns null for every item it is given.
 */
package com.drademex.app

internal object LedgerItemDefaultKey : (Any?) -> Nothing? {
    public override fun invoke(item: Any?): Nothing? {
        return null
    }
}
