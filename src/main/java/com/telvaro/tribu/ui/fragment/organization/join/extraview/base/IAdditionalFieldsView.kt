/*
 * The contract every additional-field view meets for reading its value, validating it, showing
 * errors and reporting its type.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview.base

interface IAdditionalFieldsView<T> {
    fun showError()
    fun getValue(): T
    fun isValid(): Boolean
    fun getFieldType(): AdditionalFieldType
    fun getDefaultFieldType(): DefaultFieldType? = null
}
