/*
 * Provides a date form field: a text view that opens a date picker when tapped and keeps the
 * chosen date as a Joda LocalDate. The stored date, not the displayed text, drives isValid and
 * getValue. Each text change clears any API error and error styling, then marks the field correct
 * when it is valid. As a default birthday field it can start with a preset value.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview

import android.annotation.SuppressLint
import android.content.Context
import androidx.core.content.ContextCompat
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.telvaro.general.R
import com.telvaro.tribu.core.util.datePicker
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.AdditionalFieldType
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.BaseExtraView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.DefaultFieldType
import com.telvaro.tribu.ui.view.animateHint
import com.telvaro.tribu.ui.view.birthdayFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.extra_date_view_layout.view.*
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

@SuppressLint( "ViewConstructor", "CheckResult")
class ExtraDateView(
    hint: String?,
    isRequired: Boolean,
    defaultValue: String?,
    private val defaultField: Boolean,
    context: Context
) :
    BaseExtraView<String>(hint, isRequired, false, false, context) {

    /**
     * Null until a date is picked or a default value parses.
     */
    private var pickedDate: LocalDate? = null


    init {
        extra_date_view_hint.text = getRequiredHint()
        extra_date_view.hint = getRequiredHint()
        if (defaultField && !defaultValue.isNullOrEmpty()) {
            extra_date_view.text = defaultValue
            try {
                // For example, "05.03.2000" becomes 5 March 2000. If the format does not match,
                // the text still shows the default but the date stays null, so a required field
                // stays invalid.
                pickedDate = LocalDate.parse(defaultValue, DateTimeFormat.forPattern("dd.MM.yyyy"))
            } catch (e: IllegalArgumentException){
                e.printStackTrace()
            }
        }
        extra_date_view
            .clicks()
            .flatMap { context.datePicker(Calendar.getInstance()) }
            .map {
                // Set before the text changes, so the text listener's isValid check already sees
                // the new date.
                pickedDate = LocalDate.fromDateFields(it)
                it.birthdayFormat()
            }
            .subscribe { setBirthdayDate(it) }
        extra_date_view
            .textChanges()
            .subscribe {
                // Any change to the text drops an earlier server-side error before the field is
                // checked again.
                hasApiError = false
                onValueChanged()
                extra_date_view_hint.animateHint(it)
                extra_date_view.clearState()
                clearError()
                // Empty text gets no correct marker, and no error is shown either.
                if (it.isEmpty()) return@subscribe
                if (isValid()) {
                    extra_date_view.showCorrect()

                }
            }

    }

    override val contentView get() = R.layout.extra_date_view_layout

    override fun getFieldType(): AdditionalFieldType {
        return AdditionalFieldType.DATE
    }

    override fun getDefaultFieldType(): DefaultFieldType? {
        return if (defaultField)
            DefaultFieldType.BIRTHDAY
        else
            null
    }

    private fun setBirthdayDate(date: String) {
        extra_date_view.text = date
    }

    override fun getValue(): String? {
        // Sent as ISO-style text, for example 5 March 2000 becomes "2000-03-05"; null when no date
        // is held.
        return pickedDate?.let { DateTimeFormat.forPattern("yyyy-MM-dd").print(it) }
    }

    override fun isValid(): Boolean {
        if (hasApiError) return false
        // An optional field is valid even with no date.
        return !isRequired() || pickedDate != null
    }

    override fun showError() {
        extra_date_view.clearState()
        extra_date_view.showError(false)
        // Turns the hint red as well as the field, and clearError turns it back to grey.
        extra_date_view_hint.setTextColor(ContextCompat.getColor(context, R.color.tomato))
    }

    fun clearError(){
        extra_date_view.clearState()
        extra_date_view_hint.setTextColor(ContextCompat.getColor(context, R.color.dark_grey))
    }
}
