/*
 * One organization row; pending rows get grey text and a pending icon.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.filter.adapter

data class OrganizationDialogEntry(val title: String, val pending: Boolean, var isChecked: Boolean)
