/*
 * Maps the numeric type ids of additional join fields to enum constants; the ids do not follow
 * declaration order, and AUTOCOMPLETE uses -1.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview.base

enum class AdditionalFieldType(val id: Int) {
    SHORT_TEXT(0),
    LONG_TEXT(1),
    NUMBER(2),
    SINGLE_DROPDOWN(5),
    MULTI_DROPDOWN(6),
    SINGLE_CHECKBOX(3),
    MULTI_CHECKBOX(4),
    FILE(7),
    TERMS_OF_USE(8),
    DATE(9),
    ADDRESS(10),
    AUTOCOMPLETE(-1);

    companion object {
        /**
         * Linear scan that returns the first constant whose id matches; a null input or an unknown
         * id gives null.
         */
        fun from(integer: Int?): AdditionalFieldType? {
            AdditionalFieldType.values().forEach {
                if(integer != null && it.id == integer) {
                    return it
                }
            }

            return null
        }
    }
}
