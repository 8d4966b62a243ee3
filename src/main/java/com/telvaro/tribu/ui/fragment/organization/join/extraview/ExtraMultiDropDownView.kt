/*
 * A multi-select dropdown field built on ExtendedSpinner and AdapterTagSpinnerItem. init turns the
 * choices into unchecked SelectionModel rows, puts a hint row at position 0 and gives the adapter
 * a callback that runs onSelectionChanged. getValue and isValid read the selection state from the
 * adapter. Spinner open and close events rotate the arrow and show or hide the hint label.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.core.model.room.organization.model.dynamicfields.PairParam
import com.telvaro.tribu.core.util.hideSoftKeyboard
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.AdapterTagSpinnerItem
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.AdditionalFieldType
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.BaseExtraView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.SelectionModel
import com.telvaro.tribu.ui.view.ExtendedSpinner
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.animateHint

@SuppressLint("ViewConstructor")
class ExtraMultiDropDownView(
    fieldLabel: String?,
    fieldIsRequired: Boolean,
    chooses: List<PairParam>,
    context: Context
) : BaseExtraView<List<Int>>(fieldLabel, fieldIsRequired, context = context),
    ExtendedSpinner.OnSpinnerEventsListener {

    /**
     * Holds the selection state that getValue, isValid and the summary text all read.
     */
    private var multiSelectionSpinnerAdapter: AdapterTagSpinnerItem

    override val contentView: Int
        get() = R.layout.extra_multi_dropdown_view_layout

    init {
        // The !! operators throw if any choice has no name or id.
        val spinnerListWithoutHint: MutableList<SelectionModel> = chooses.map { SelectionModel(it.name!!, it.id!!, false) }.toMutableList()
        // The hint row sits at index 0 with id -1, so three choices produce a list of four rows.
        spinnerListWithoutHint.add(0, SelectionModel(getRequiredHint(), -1, false))
        val spinnerList = spinnerListWithoutHint.toList()
        multiSelectionSpinnerAdapter = AdapterTagSpinnerItem(
            this.context,
            0,
            spinnerList,
            findViewById<ExtendedSpinner>(R.id.extra_multi_dropdown_view_spinner)
        ) {
            // The adapter invokes this whenever the checked set changes.
            onSelectionChanged()
        }

        findViewById<ExtendedSpinner>(R.id.extra_multi_dropdown_view_spinner).adapter = multiSelectionSpinnerAdapter

        findViewById<ExtendedTextView>(R.id.extra_multi_dropdown_text_view_hint).text = getRequiredHint()

        // Without this, onSpinnerOpened and onSpinnerClosed would never fire.
        findViewById<ExtendedSpinner>(R.id.extra_multi_dropdown_view_spinner).setSpinnerEventsListener(this)
    }

    override fun getFieldType(): AdditionalFieldType = AdditionalFieldType.MULTI_DROPDOWN

    /**
     * Clears the error tint and notifies the base class, then updates the summary from
     * selectedCount.
     */
    private fun onSelectionChanged() {
        (context as AppCompatActivity).hideSoftKeyboard()

        clearError()

        onValueChanged()

        if (multiSelectionSpinnerAdapter.selectedCount > 0) {
            findViewById<CardView>(R.id.extra_multi_dropdown_view_spinner_selected_text_container).visibility = View.VISIBLE
            // The count is passed twice: once to pick the plural form and once as the format
            // argument, so 2 selected yields the plural text for 2.
            findViewById<ExtendedTextView>(R.id.extra_multi_dropdown_view_spinner_selected_text).text = resources.getQuantityString(R.plurals.additional_fields_selected_items, multiSelectionSpinnerAdapter.selectedCount,multiSelectionSpinnerAdapter.selectedCount)
        } else {
            // With nothing selected, the summary card is hidden and the hint goes through
            // animateHint.
            findViewById<CardView>(R.id.extra_multi_dropdown_view_spinner_selected_text_container).visibility = View.GONE
            findViewById<ExtendedTextView>(R.id.extra_multi_dropdown_text_view_hint).animateHint(null)
        }
    }

    override fun getValue(): List<Int>? {
        // An empty selection is reported as null rather than as an empty list.
        return multiSelectionSpinnerAdapter.selectedList.ifEmpty { null }
    }

    override fun isValid(): Boolean {
        // An optional field is always valid; a required one needs at least one checked item.
        return !isRequired() || multiSelectionSpinnerAdapter.selectedCount > 0
    }

    override fun showError() {
        // The tomato tint and the hint color are reverted by clearError, which sets a null tint
        // and dark_grey.
        ViewCompat.setBackgroundTintList(
            findViewById<FrameLayout>(R.id.extra_multi_dropdown_view_spinner_container),
            ContextCompat.getColorStateList(context, R.color.tomato)
        )

        findViewById<ExtendedTextView>(R.id.extra_multi_dropdown_text_view_hint).setTextColor(ContextCompat.getColor(context, R.color.tomato))
    }

    fun clearError() {
        ViewCompat.setBackgroundTintList(findViewById<FrameLayout>(R.id.extra_multi_dropdown_view_spinner_container), null)

        findViewById<ExtendedTextView>(R.id.extra_multi_dropdown_text_view_hint).setTextColor(ContextCompat.getColor(context, R.color.dark_grey))
    }

    override fun onSpinnerOpened(spinner: AppCompatSpinner?) {
        (context as AppCompatActivity).hideSoftKeyboard()
        findViewById<AppCompatImageView>(R.id.extra_multi_dropdown_view_spinner_arrow).rotation = 180f
        // The hint is hidden while the list is open; onSpinnerClosed shows it again only when at
        // least one item is selected.
        findViewById<ExtendedTextView>(R.id.extra_multi_dropdown_text_view_hint).visibility = View.GONE
    }

    override fun onSpinnerClosed(spinner: AppCompatSpinner?) {
        findViewById<AppCompatImageView>(R.id.extra_multi_dropdown_view_spinner_arrow).rotation = 0f
        if (multiSelectionSpinnerAdapter.selectedCount > 0) {
            findViewById<ExtendedTextView>(R.id.extra_multi_dropdown_text_view_hint).visibility = View.VISIBLE
        }
    }
}
