/*
 * Shows a single-choice question as a radio group with one button per PairParam, and each button
 * is tagged with that choice's id. Checking a button hides the keyboard, puts back the normal tint
 * and calls onValueChanged, so the base view hears of every change. getValue reads the id back
 * from the checked button's tag. isValid asks the group whether anything is checked. showError and
 * clearError swap the tint on all buttons together.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.RadioGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.widget.CompoundButtonCompat

import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.organization.model.dynamicfields.PairParam
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.hideSoftKeyboard
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.AdditionalFieldType
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.BaseExtraView
import com.telvaro.tribu.ui.view.ExtendedTextView
import kotlinx.android.synthetic.main.extra_single_checkbox_view_layout.view.*

@SuppressLint("ViewConstructor")
class ExtraSingleCheckBoxView(
    title: String?,
    _required: Boolean,
    chooses: MutableList<PairParam>,
    context: Context
) : BaseExtraView<List<Int>>(title, _required, context = context) {

    init {
        extra_single_radiogroup_hint.text = getRequiredHint()
        // One params object is shared by every button: full width, and a height of
        // RADIO_BUTTON_HEIGHT dp converted to pixels.
        val layoutParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
            convertDpToPixel(RADIO_BUTTON_HEIGHT))
        chooses.forEach {
            val checkBox = AppCompatRadioButton(getContext())
            checkBox.text = it.name
            // The tag carries the choice id that getValue returns; the text is only for display.
            checkBox.tag = it.id
            // A unique view id lets the group track the checked button through
            // checkedRadioButtonId, which isValid reads.
            checkBox.id = LinearLayout.generateViewId()
            checkBox.setTextColor(ContextCompat.getColor(context, R.color.marine))
            checkBox.maxLines = 2
            CompoundButtonCompat.setButtonTintList(checkBox, ContextCompat.getColorStateList(
                context, R.color.compound_button_tint))
            extra_single_radiogroup_view.addView(checkBox, layoutParams)
        }

        // Fires on any change of the checked button, so a single tap both removes the red error
        // tint and reports the new value.
        extra_single_radiogroup_view.setOnCheckedChangeListener { _, _ ->
            (context as AppCompatActivity).hideSoftKeyboard()
            clearError()
            onValueChanged()
        }
    }

    override val contentView get() = R.layout.extra_single_checkbox_view_layout

    override fun getFieldType() = AdditionalFieldType.SINGLE_CHECKBOX

    override fun getValue(): List<Int>? {
            // At most one button in the group is checked, so the first checked child gives the
            // answer; with none checked the result is null rather than an empty list.
            val value =  extra_single_radiogroup_view.children
                .firstOrNull { (it as AppCompatRadioButton).isChecked }
                ?.tag
            return value?.let { listOf(it as Int) }
        }

    // The group reports -1 when no button is checked, so a required field fails until a choice is
    // made.
    override fun isValid() =
        !isRequired() || extra_single_radiogroup_view.checkedRadioButtonId != -1

    override fun showError() {
        extra_single_radiogroup_view.children
            .forEach {
                CompoundButtonCompat.setButtonTintList(it as AppCompatRadioButton,
                    ContextCompat.getColorStateList(context, R.color.compound_button_error_tint))
            }
    }

    fun clearError() {
        extra_single_radiogroup_view.children
            .forEach {
                CompoundButtonCompat.setButtonTintList(it as AppCompatRadioButton,
                    ContextCompat.getColorStateList(context, R.color.compound_button_tint))
            }
    }

    companion object {
        private const val RADIO_BUTTON_HEIGHT = 38f
    }
}
