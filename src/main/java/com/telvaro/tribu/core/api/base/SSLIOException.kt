package com.telvaro.tribu.core.api.base

import java.io.IOException

/**
 * An SSL failure seen by the OkHttp interceptor, rethrown as an IOException so that it reaches
 * the request's error callback with a message that can be shown to the user.
 */
class SSLIOException(message: String) : IOException(message)
