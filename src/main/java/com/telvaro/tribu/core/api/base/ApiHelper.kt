package com.telvaro.tribu.core.api.base

/**
 * Helpers for the request headers.
 */
object ApiHelper {

    private const val TOKEN_PREFIX = "Token "

    /**
     * The backend expects "Authorization: Token <key>". A stored token that already has the
     * prefix is sent as is.
     */
    @JvmStatic
    fun prepareAuthToken(token: String): String {
        val trimmed = token.trim()
        return if (trimmed.startsWith(TOKEN_PREFIX)) trimmed else TOKEN_PREFIX + trimmed
    }
}
