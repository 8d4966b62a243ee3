/*
 * Shows a single-choice question as a spinner whose first row is the required hint and whose later
 * rows are the choice names, so spinner position p stands for chooses[p - 1]. Selecting a row
 * stores the matching PairParam in selection, clears the error look for real choices and calls
 * onValueChanged. getValue and isValid both read only selection. Opening and closing the spinner
 * hides the keyboard, animates the floating hint and flips the arrow. When preselect is set, the
 * init block ends by moving the spinner to the row whose choice id matches selectedId.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.organization.model.dynamicfields.PairParam
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.getScreenSize
import com.telvaro.tribu.core.util.hideSoftKeyboard
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.AdditionalFieldType
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.BaseExtraView
import com.telvaro.tribu.ui.view.ExtendedSpinner
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.animateHint
import kotlinx.android.synthetic.main.extra_single_dropdown_view_layout.view.*

@SuppressLint("ViewConstructor")
class ExtraSingleDropDownView(
    title: String?,
    _required: Boolean,
    var chooses: MutableList<PairParam>,
    selectedId: String?,
    preselect: Boolean,
    context: Context) :
    BaseExtraView<List<Int>>(title, _required, context = context),
    ExtendedSpinner.OnSpinnerEventsListener {

    var selection: PairParam?= null

    init {
        // Runs before any row is picked, so the base view is first told of a null value.
        onValueChanged()
        val items = chooses.map { it.name }.toMutableList()
        val defaultTitle = getRequiredHint()
        // The hint goes in at index 0 and pushes every choice name one place down; for two choices
        // the rows are hint, first, second.
        items.add(0, defaultTitle)
        // Spinner adapter
        val adapter = object : ArrayAdapter<String?>(getContext(),
            R.layout.single_drop_down_list_item, R.id.popup_list_item_title, items.toTypedArray()) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // A fresh row is inflated on each call and convertView is not reused; the title is
                // kept to one line with 32 dp of end padding.
                var view: View = LayoutInflater.from(context).inflate(R.layout.popup_list_item, null, false)
                view.findViewById<ExtendedTextView>(R.id.popup_list_item_title).maxLines = 1
                view.findViewById<ExtendedTextView>(R.id.popup_list_item_title).setPaddingRelative(
                    view.findViewById<ExtendedTextView>(R.id.popup_list_item_title).paddingStart,
                    view.findViewById<ExtendedTextView>(R.id.popup_list_item_title).paddingTop,
                    convertDpToPixel(32f),
                    view.findViewById<ExtendedTextView>(R.id.popup_list_item_title).paddingBottom)
                view.findViewById<ExtendedTextView>(R.id.popup_list_item_title).text = items[position]
                return view
            }

            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                val view = super.getDropDownView(position, convertView, parent) as TextView
                val layoutParams = view.layoutParams
                // Each drop-down row is sized to the spinner's current width, whatever
                // dropDownWidth the spinner was given.
                layoutParams.width = extra_dropdown_view_spinner.width 
                
                view.layoutParams = layoutParams
                // Rows use the same colour rule as the collapsed view, so the hint row stays grey
                // in the list.
                getTextColorForPosition(view, position)
                return view
            }
        }

        extra_dropdown_text_view_hint.text = getRequiredHint()
        extra_dropdown_view_spinner.setSpinnerEventsListener(this)
        // The popup is set to the screen width less 52 dp, measured once when the view is built.
        extra_dropdown_view_spinner.dropDownWidth = context.getScreenSize().x - convertDpToPixel(52f)
        extra_dropdown_view_spinner.adapter = adapter
        extra_dropdown_view_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                (context as AppCompatActivity).hideSoftKeyboard()
                getTextColorForPosition(view as TextView, position)
                // Picking the hint row counts as no answer and leaves any error look in place.
                val selectedPair = if (position == 0) {
                    null
                } else {
                    clearError()
                    // The choice is found by position, one behind the spinner because of the
                    // hint.
                    chooses.getOrNull(position - 1)
                }
                selection = selectedPair
                onValueChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // no action required
            }
        }
        // The string "-1" counts as no preselected id. If no choice id matches selectedId as text,
        // indexOfFirst gives -1 and the +1 lands on the hint row. With ids 5 and 7 and selectedId
        // "7", index 1 becomes position 2.
        if (preselect && selectedId != null && selectedId != "-1") {
            // Spinner position 0 holds the hint, so choices start at 1
            extra_dropdown_view_spinner.setSelection(
                chooses.indexOfFirst { it.id.toString() == selectedId } + 1)
        }
    }

    override val contentView get() = R.layout.extra_single_dropdown_view_layout

    override fun getFieldType() = AdditionalFieldType.SINGLE_DROPDOWN

    // Position 0 is the hint and is drawn dark grey; any real choice is drawn dark blue.
    internal fun getTextColorForPosition(view: TextView, position: Int) {
        if (position == 0) {
            view.setTextColor(ContextCompat.getColor(context, R.color.dark_grey))
        } else {
            view.setTextColor(ContextCompat.getColor(context, R.color.dark_blue))
        }
    }

    // Wraps the selected id in a one-element list, or gives null while only the hint is selected.
    override fun getValue(): List<Int>? = selection?.id?.let { listOf(it) }

    override fun isValid() = !isRequired() || selection != null

    override fun showError() {
        ViewCompat.setBackgroundTintList(extra_dropdown_view_spinner_container,
            ContextCompat.getColorStateList(context, R.color.tomato))
        extra_dropdown_text_view_hint.setTextColor(ContextCompat.getColor(context, R.color.tomato))
    }

    fun clearError() {
        // A null tint list removes the red tint that showError put on the container.
        ViewCompat.setBackgroundTintList(extra_dropdown_view_spinner_container, null)
        extra_dropdown_text_view_hint.setTextColor(ContextCompat.getColor(context, R.color.dark_grey))
    }

    override fun onSpinnerOpened(spinner: AppCompatSpinner) {
        (context as AppCompatActivity).hideSoftKeyboard()
        // The hint text is cleared while the list is open; on close it is animated back with the
        // chosen name, or with null when nothing is chosen.
        extra_dropdown_text_view_hint.animateHint(null)
        extra_dropdown_view_spinner_arrow.rotation = MOVE_TOP
    }

    override fun onSpinnerClosed(spinner: AppCompatSpinner) {
        extra_dropdown_text_view_hint.animateHint(selection?.name)
        extra_dropdown_view_spinner_arrow.rotation = MOVE_NORMAL
    }

    companion object {
        private const val MOVE_TOP = 180f
        private const val MOVE_NORMAL = 0f
    }
}
