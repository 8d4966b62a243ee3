/*
 * Subclassing TypeToken keeps List<Int>? available at runtime for Gson's fromJson.
 */
package com.telvaro.tribu.core.model.room

import com.google.gson.reflect.TypeToken

class IntListTypeToken : TypeToken<List<Int>?>()
