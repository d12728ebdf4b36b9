/*
 * Draws one cart row for a lazy list: the row index selects a JSON item and its quantity, which
 * are shown inside a white card along with the shared cart state.
 */
package com.drademex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.graphics.Color
import org.json.JSONObject

/**
 * Has the four-argument shape of a compiled composable item lambda, so a caller passes scope,
 * index, composer and change flags.
 */
class CartListItemContent(private val items:List<Pair<JSONObject,Int>>,private val blue:Long,private val cart:androidx.compose.runtime.MutableState<Map<Int,Pair<JSONObject,Int>>>):Function4<LazyItemScope,Int,Composer,Int,Unit>{
    /**
     * The index must lie within items, and blue holds packed color bits that Color reads through
     * toULong.
     */
    private val content:@Composable (LazyItemScope,Int)->Unit={_,index->val pr=items[index];Card(colors=CardDefaults.cardColors(containerColor=Color.White)){CartItemContent(pr.first,pr.second,Color(blue.toULong()),cart)}}
    // A compiled composable lambda takes the composer and its change flags as trailing arguments
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope:LazyItemScope,index:Int,composer:Composer,changed:Int){(content as ComposableLambda)(scope,index,composer,changed)}
}
