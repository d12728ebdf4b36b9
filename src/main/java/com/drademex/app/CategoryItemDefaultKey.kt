/*
 * A key function that returns null for any item, including null.
 */
package com.drademex.app

object CategoryItemDefaultKey:Function1<Any?,Nothing?>{override fun invoke(item:Any?):Nothing?=null}
