package com.telvaro.tribu.ui.fragment.organization.join.extraview

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.jakewharton.rxbinding3.widget.textChanges
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.organization.model.dynamicfields.PairParam
import com.telvaro.tribu.core.util.hideSoftKeyboard
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.AdditionalFieldType
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.BaseExtraView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.DefaultFieldType
import com.telvaro.tribu.ui.view.animateHint
import kotlinx.android.synthetic.main.extra_autocomplete_view_layout.view.*

/**
 * The gender field of the personal block: one choice picked from a list, starting with the saved
 * or profile gender (given by name) when it is one of the choices.
 */
@SuppressLint("ViewConstructor", "CheckResult")
class ExtraAutocompleteView(
    hint: String?,
    isRequired: Boolean,
    private val chooses: List<PairParam>,
    defaultValue: String?,
    context: Context
) : BaseExtraView<List<Int>>(hint, isRequired, context = context) {

    private var selection: PairParam? = null

    init {
        extra_autocomplete_text_view_hint.text = getRequiredHint()
        extra_autocomplete_text_view.hint = getRequiredHint()
        val adapter = ArrayAdapter(context, R.layout.popup_list_item, R.id.popup_list_item_title,
            chooses.mapNotNull { it.name })
        extra_autocomplete_text_view.setDropDownBackgroundResource(R.drawable.dialog_white_rounded_bg_green_border)
        extra_autocomplete_text_view.setAdapter(adapter)
        // The whole list opens on a tap, whatever is already chosen.
        extra_autocomplete_text_view.setFilterByNothing(true)
        extra_autocomplete_text_view.setOnClickListener {
            (context as AppCompatActivity).hideSoftKeyboard()
            adapter.filter.filter(null) { extra_autocomplete_text_view.showDropDown() }
        }
        chooses.firstOrNull { it.name != null && it.name == defaultValue }?.let {
            extra_autocomplete_text_view.setText(it.name, false)
        }
        extra_autocomplete_text_view
            .textChanges()
            .subscribe { text ->
                // The choice is the one whose name the field shows, so picking a row or prefilling
                // selects it and clearing the text drops it.
                selection = chooses.firstOrNull { it.name == text.toString() }
                onValueChanged()
                extra_autocomplete_text_view_hint.animateHint(text)
                clearError()
                if (selection != null) extra_autocomplete_text_view.showCorrect(false)
            }
    }

    override val contentView get() = R.layout.extra_autocomplete_view_layout

    override fun getFieldType() = AdditionalFieldType.AUTOCOMPLETE

    override fun getDefaultFieldType(): DefaultFieldType = DefaultFieldType.GENDER

    override fun getSelections(): List<PairParam> = chooses

    /**
     * The chosen id as a one-element list, or null while nothing is chosen.
     */
    override fun getValue(): List<Int>? = selection?.id?.let { listOf(it) }

    override fun isValid(): Boolean = !isRequired() || selection != null

    override fun showError() {
        extra_autocomplete_text_view.clearState()
        extra_autocomplete_text_view.showError(false)
        extra_autocomplete_text_view_hint.setTextColor(ContextCompat.getColor(context, R.color.tomato))
    }

    fun clearError() {
        extra_autocomplete_text_view.clearState()
        extra_autocomplete_text_view_hint.setTextColor(ContextCompat.getColor(context, R.color.dark_grey))
    }
}
