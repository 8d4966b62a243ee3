/*
 * Builds one checkbox per choice at construction and stacks them in the layout's container; the
 * checkboxes themselves hold the only state, read back through checkBoxes. Each toggle hides the
 * keyboard, clears the error tint and reports the change. getValue turns the checked boxes into
 * choice ids, isValid needs at least one when the field is required, and showError and clearError
 * swap the button tint of every box.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.widget.CompoundButtonCompat
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.organization.model.dynamicfields.PairParam
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.hideSoftKeyboard
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.AdditionalFieldType
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.BaseExtraView
import kotlinx.android.synthetic.main.extra_multi_checkbox_view_layout.view.*

/**
 * One checkbox per choice; any number of them may be checked.
 */
@SuppressLint("ViewConstructor")
class ExtraMultiCheckBoxView(
    title: String?,
    required: Boolean,
    chooses: List<PairParam>,
    context: Context
) : BaseExtraView<List<Int>>(title, required, context = context) {

    init {
        extra_multi_checkbox_hint.text = getRequiredHint()
        chooses.forEach {
            val checkBox = AppCompatCheckBox(getContext())
            checkBox.text = it.name
            // The tag carries the choice id, which getValue reads back.
            checkBox.tag = it.id
            // The boxes are built in code, so generateViewId gives each one an id that does not
            // clash with resource ids.
            checkBox.id = LinearLayout.generateViewId()
            checkBox.setTextColor(ContextCompat.getColor(context, R.color.marine))
            // Long choice names wrap to at most two lines within the fixed row height.
            checkBox.maxLines = 2
            CompoundButtonCompat.setButtonTintList(checkBox, ContextCompat.getColorStateList(
                context, R.color.compound_button_tint))
            // Both checking and unchecking clear the error tint before the new value is reported.
            checkBox.setOnCheckedChangeListener { _, _ ->
                (context as AppCompatActivity).hideSoftKeyboard()
                clearError()
                onValueChanged()
            }
            // Rows take the full width and a fixed height of CHECK_BOX_HEIGHT dp converted to
            // pixels.
            extra_multi_checkbox_view.addView(checkBox, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, convertDpToPixel(CHECK_BOX_HEIGHT)))
        }
    }

    override val contentView get() = R.layout.extra_multi_checkbox_view_layout

    override fun getFieldType() = AdditionalFieldType.MULTI_CHECKBOX

    /**
     * The ids of the checked choices in list order, or null while none is checked.
     */
    override fun getValue(): List<Int>? = checkBoxes()
        .filter { it.isChecked }
        .map { it.tag as Int }
        .ifEmpty { null }

    // With choices of ids 4 and 9 and only 9 checked, getValue gives [9]; with none checked it is
    // null, so a required field fails.
    override fun isValid(): Boolean = !isRequired() || getValue() != null

    // Only the button tint turns to the error colour; the label keeps its colour.
    override fun showError() {
        checkBoxes().forEach {
            CompoundButtonCompat.setButtonTintList(it,
                ContextCompat.getColorStateList(context, R.color.compound_button_error_tint))
        }
    }

    fun clearError() {
        checkBoxes().forEach {
            CompoundButtonCompat.setButtonTintList(it,
                ContextCompat.getColorStateList(context, R.color.compound_button_tint))
        }
    }

    // Every child of the container is cast to a checkbox, so the container must hold only the
    // boxes added in init.
    private fun checkBoxes() = extra_multi_checkbox_view.children.map { it as AppCompatCheckBox }.toList()

    companion object {
        // Row height in dp, converted to pixels for each checkbox.
        private const val CHECK_BOX_HEIGHT = 38f
    }
}
