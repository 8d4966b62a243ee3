/*
 * Immutable option holding display text, an id and whether it is selected.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview.base

data class SelectionModel(
    val text: String,
    val id: Int,
    val selected: Boolean
)
