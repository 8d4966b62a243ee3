/*
 * Base Android layout for one additional field on the join form. It inflates the subclass's layout
 * into itself, mirrors the context's RTL setting, builds the hint text and forwards value changes
 * to a listener. Subclasses supply the layout, value, type and error display, and
 * showError(Boolean) records the API error flag before calling their showError().
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.telvaro.tribu.core.model.room.organization.model.dynamicfields.PairParam
import com.telvaro.tribu.core.util.isRTL

abstract class BaseExtraView<T : Any>(
    private val hint: String?,
    private val required: Boolean,
    private val validateEmail: Boolean = false,
    private val validateIsraeliId: Boolean = false,
    context: Context?
) : LinearLayout(context), IAdditionalFieldsView<T?> {
    protected lateinit var changeListener: (Any?) -> Unit

    abstract val contentView: Int

    abstract override fun getValue(): T?

    init {
        // contentView is read here, during superclass construction and before subclass
        // initializers run, so subclasses must return it without relying on their own fields.
        LayoutInflater.from(context).inflate(contentView, this, true)

        val isRTLLayout = context?.isRTL() == true
        layoutDirection = if (isRTLLayout) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        textDirection = if (isRTLLayout) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
    }

    protected var hasApiError: Boolean = false

    open fun showError(hasApiError: Boolean) {
        this.hasApiError = hasApiError
        showError()
    }

    open fun getSimpleHint(): String? {
        return hint
    }

    open fun getRequiredHint(): String {
        return if (isRequired()) {
            "${getSimpleHint()}*\u200E"
        } else {
            "${getSimpleHint()}\u200E"
        }
    }

    open fun isRequired(): Boolean {
        return required
    }

    open fun isValidating(): Boolean {
        return validateEmail || validateIsraeliId
    }

    /**
     * Expects tag to hold an Int; any other tag, or none, makes the cast throw.
     */
    open fun getFieldId(): Int = tag as Int

    open fun setOnValueChangeListener(onValue: (Any?) -> Unit) {
        changeListener = onValue
    }

    fun onValueChanged() {
        // Skips notification until a listener is set, because reading an unset lateinit
        // changeListener would throw.
        if (::changeListener.isInitialized)
            changeListener.invoke(getValue())
    }

    abstract override fun getFieldType(): AdditionalFieldType

    open fun getSelections(): List<PairParam> = emptyList()
}
