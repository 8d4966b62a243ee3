package com.telvaro.tribu.core

import java.net.URI
import java.util.Locale

class Config
{
    object Credentials {
        val ADMIN_NAME_PATTERN      = String.format(Locale.US,"^(?![ ]+)(([^\\x00-\\x7F]|[a-zA-Z \\'\\\"])(?![ ]{2,})){%s,}+",2)
        /**
         * Locale.US keeps the counts as ASCII digits; {8,} needs a letter or underscore and a
         * digit.
         */
        private val PASSWORD_PATTERN        = String.format(Locale.US,"^(?=.*[^\\W\\d])(?=.*\\d)[.\\S]{%s,}$",8)
        private val ADMIN_PASSWORD_PATTERN  = String.format(Locale.US,"[0-9]{%s,%s}",8,9)
    }
}

/**
 * The URL the app calls for [url], a URL the code names. When the system property "tribu.server"
 * is set (e.g. "http://127.0.0.1:41234"), the same URL on that server: its scheme, host and port
 * replace the given ones (wss becomes ws when the setting is http); path and query stay.
 * Without the property the given URL is returned as it is.
 */
fun serverUrl(url: String): String {
    val server = System.getProperty("tribu.server")?.takeIf { it.isNotBlank() } ?: return url
    val base = URI(server)
    val given = URI(url)
    val secure = base.scheme.equals("https", ignoreCase = true)
    val scheme = if (given.scheme.startsWith("ws")) (if (secure) "wss" else "ws") else base.scheme
    return scheme + "://" + base.rawAuthority + given.rawPath.orEmpty() +
            (given.rawQuery?.let { "?$it" } ?: if (url.endsWith("?")) "?" else "")
}
