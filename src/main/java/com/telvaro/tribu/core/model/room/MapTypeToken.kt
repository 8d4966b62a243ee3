/*
 * Subclassing TypeToken keeps the nullable map type available at runtime for Gson.
 */
package com.telvaro.tribu.core.model.room

import com.google.gson.reflect.TypeToken

class MapTypeToken : TypeToken<Map<Any?, Any?>?>()
