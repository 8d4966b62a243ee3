package com.telvaro.tribu.core.util

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import com.chibatching.kotpref.KotprefModel
import kotlin.reflect.KProperty0

/**
 * A LiveData of one preference of this model: it holds the current value while observed and
 * follows every change of that preference (kotpref stores each one under its property name).
 */
fun <T> KotprefModel.asLiveData(property: KProperty0<T>): LiveData<T> {
    val prefs = preferences
    return object : LiveData<T>(), SharedPreferences.OnSharedPreferenceChangeListener {

        override fun onActive() {
            value = property.get()
            prefs.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onInactive() {
            prefs.unregisterOnSharedPreferenceChangeListener(this)
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            if (key == property.name) postValue(property.get())
        }
    }
}
