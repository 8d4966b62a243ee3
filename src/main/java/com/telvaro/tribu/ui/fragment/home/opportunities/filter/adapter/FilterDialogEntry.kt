/*
 * One filter row; the adapter flips isChecked in place.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.filter.adapter

data class FilterDialogEntry(val title: String, var isChecked: Boolean)
