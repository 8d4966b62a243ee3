/*
 * Gson-mapped web socket token reply; key may be null, and user defaults to zero.
 */
package com.telvaro.tribu.core.api.auth.model

data class WebSocketTokenResponse(var key: String? = null, private var user: Int = 0)
