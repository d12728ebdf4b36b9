/*
 * Checks a token by sending it to GET /auth/check through apiRequest.
 */
package com.drademex.app

import org.json.JSONObject

fun checkAuthToken(initialToken: String): JSONObject {
    return apiRequest("GET", "/auth/check", initialToken)
}
