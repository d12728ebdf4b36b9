/*
 * Converts a per-item grid span function into an index-based one, passing the scope through
 * unchanged and applying it to items[index].
 */
package com.drademex.app

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class CategoryItemSpan(private val span:Function2<LazyGridItemSpanScope,Any,GridItemSpan>,private val items:List<Any>):Function2<LazyGridItemSpanScope,Int,GridItemSpan>{override fun invoke(scope:LazyGridItemSpanScope,index:Int):GridItemSpan=span(scope,items[index])}
