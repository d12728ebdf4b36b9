/*
 * Draws one clickable category tile per grid index: a white circular surface holding the icon
 * content, with the label below it. The click handler, CategoryTileClick, receives the label, the
 * categories list and all the catalogue state the caller shares (selected category, tab, page
 * number, more-products flag, product list, loading flags, load generation and message), so
 * whatever it changes on a tap lands in state the product screens also read. Tiles are looked up
 * by index into items. ink and blue arrive as Long values and become Colors through toULong.
 */
package com.drademex.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.json.JSONObject

/**
 * Category tile for a grid. entry.first is the label shown under the icon and passed to the click
 * handler, and entry.second feeds the icon content.
 */
class CategoryItemContent(private val items:List<Triple<String,String,Any?>>,private val categories:List<JSONObject>,private val category:androidx.compose.runtime.MutableState<String>,private val tab:androidx.compose.runtime.MutableState<String>,private val productPage:androidx.compose.runtime.MutableState<Int>,private val hasMoreProducts:androidx.compose.runtime.MutableState<Boolean>,private val products:androidx.compose.runtime.MutableState<List<JSONObject>>,private val loadingMoreProducts:androidx.compose.runtime.MutableState<Boolean>,private val productLoadGeneration:androidx.compose.runtime.MutableState<Int>,private val loading:androidx.compose.runtime.MutableState<Boolean>,private val message:androidx.compose.runtime.MutableState<String>,private val ink:Long,private val blue:Long):Function4<LazyGridItemScope,Int,Composer,Int,Unit>{
    /**
     * The handler is remembered by label and categories list, so it is rebuilt only when one of
     * those changes; the state holders are not remember keys.
     */
    private val content:@Composable (LazyGridItemScope,Int)->Unit={_,index->
        val entry=items[index]
        val onClick=remember(entry.first,categories){CategoryTileClick(entry.first,category,tab,productPage,hasMoreProducts,products,loadingMoreProducts,productLoadGeneration,loading,message,categories)}
        Column(Modifier.fillMaxWidth().clickable(onClick=onClick).padding(8.dp),horizontalAlignment=Alignment.CenterHorizontally){
            // RoundedCornerShape(50) means 50 percent corners, which turns the 68dp surface into a
            // circle.
            Surface(Modifier.size(68.dp),shape=RoundedCornerShape(50),color=Color.White,shadowElevation=2.dp){
                // CategoryTileIcon is built from entry.second and blue and invoked at once with
                // the current composer and change flags of 0, so it draws inside the Surface.
                CategoryTileIcon(entry.second,blue).invoke(currentComposer,0)
            }
            // ink holds the packed Color value
            Text(entry.first,Modifier.padding(top=6.dp),color=Color(ink.toULong()))
        }
    }

    // A compiled composable lambda takes the composer and its change flags as trailing arguments
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope:LazyGridItemScope,index:Int,composer:Composer,changed:Int){
        (content as ComposableLambda)(scope,index,composer,changed)
    }
}
