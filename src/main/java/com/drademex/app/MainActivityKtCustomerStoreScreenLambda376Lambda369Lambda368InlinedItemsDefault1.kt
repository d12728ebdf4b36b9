package com.drademex.app

/**
 * Returns null for every item, so no item gets an explicit key.
 */
object MainActivityKtCustomerStoreScreenLambda376Lambda369Lambda368InlinedItemsDefault1:Function1<Any?,Nothing?>{override fun invoke(item:Any?):Nothing?=null}
