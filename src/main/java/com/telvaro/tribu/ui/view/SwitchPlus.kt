/*
 * A Material switch whose thumb is tinted by checked state, with a fixed grey track. The tints are
 * applied once, from the constructor.
 */
package com.telvaro.tribu.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.google.android.material.switchmaterial.SwitchMaterial
import com.telvaro.general.R

class SwitchPlus(context: Context?, attributeSet: AttributeSet?): SwitchMaterial(context!!, attributeSet) {
    init {
        changeColor()
    }

    private fun changeColor() {
        // ColorStateList uses the first state set that matches, so the unchecked entry comes first
        // and pairs with the first color in each array.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        val thumbColors = intArrayOf(
            ContextCompat.getColor(context, R.color.unchecked_switch_color),
            ContextCompat.getColor(context, R.color.hospital_green))
        val thumbStates = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        // Both entries are the same color, so the track does not change when the switch is
        // toggled.
        val trackColors = intArrayOf(
            Color.parseColor("#b0afaf"),
                    Color.parseColor("#b0afaf")
            )
        thumbTintList = ColorStateList(states, thumbColors)
        trackTintList = ColorStateList(thumbStates, trackColors)
    }
}
