/*
 * Converts a per-item key function into an index-based one by reading items[index].
 */
package com.drademex.app

class ProductRowItemKey(private val key:Function1<Any,Any>,private val items:List<Any>):Function1<Int,Any?>{override fun invoke(index:Int):Any?=key(items[index])}
