/*
 * A radio button that a second tap can clear when it sits directly inside a RadioGroup.
 */
package com.telvaro.tribu.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatRadioButton

class UncheckableRadioButton(context: Context?, attributeSet: AttributeSet?) :
            AppCompatRadioButton(context, attributeSet) {

            /**
             * Setting this to false brings back the normal radio behavior, where a checked button
             * stays checked.
             */
            var uncheckable = true

            override fun toggle() {
                // If the parent is not a RadioGroup, the safe cast gives null and a checked button
                // is left as it is.
                if (isChecked && uncheckable) {
                    (parent as? RadioGroup)?.clearCheck()
                } else {
                    super.toggle()
                }
            }

            override fun getAccessibilityClassName(): CharSequence {
                return UncheckableRadioButton::class.java.name
            }

}
