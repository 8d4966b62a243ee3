/*
 * Keeps remembered form values in Kotpref-backed preferences: emails, ids and addresses as
 * Gson-serialized string lists, one gender object and a nullable birthday string.
 */
package com.telvaro.tribu.core.preference

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.gsonpref.gsonPref
import com.telvaro.tribu.core.model.ExtendedGender

object AutofillPreference: KotprefModel() {

    var emailFillList by gsonPref<List<String>>(emptyList())
    var idFillList by gsonPref<List<String>>(emptyList())
    var addressFillList by gsonPref<List<String>>(emptyList())
    /**
     * Reads return ExtendedGender(-1, "") until a value has been saved.
     */
    var extendedGenderFill by gsonPref<ExtendedGender>(ExtendedGender(-1, ""))
    var birthdayFill by nullableStringPref()

}
