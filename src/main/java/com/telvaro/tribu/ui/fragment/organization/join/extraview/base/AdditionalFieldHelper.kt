/*
 * Maps an AdditionalFieldModel's type id to a concrete BaseExtraView. Two tables are used. When
 * default fields are enabled, only four types produce a view, each pre-filled from defaultFields
 * under a fixed key and passed a true flag. Otherwise each listed type gets a view with no
 * pre-fill and a false flag. Any unmatched type gives null. A created view receives a generated
 * view id and is tagged with the model's id, which links it back to its field.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview.base

import android.content.Context
import android.view.View
import com.anggrayudi.storage.SimpleStorageHelper
import com.telvaro.tribu.core.model.room.organization.model.dynamicfields.AdditionalFieldModel
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.organization.join.extraview.ExtraAddressView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.ExtraAutocompleteView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.ExtraDateView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.ExtraFileView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.ExtraLongTextView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.ExtraMultiCheckBoxView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.ExtraMultiDropDownView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.ExtraNumberView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.ExtraShortTextView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.ExtraSingleCheckBoxView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.ExtraSingleDropDownView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.ExtraTermsOfUseView
import io.reactivex.disposables.CompositeDisposable

fun AdditionalFieldModel.getAdditionalViewForType(context: Context,
                                                  disposables: CompositeDisposable,
                                                  defaultFields: Map<DefaultFieldType, List<String>>?,
                                                  defaultFieldsEnabled: Boolean,
                                                  activeFragment: BaseFragment,
                                                  viewId: Int?,
                                                  storageHelper: SimpleStorageHelper): BaseExtraView<*>? {
    var view: BaseExtraView<*>? = null

    // In default mode, LONG_TEXT, NUMBER, MULTI_DROPDOWN, TERMS_OF_USE, checkbox and FILE types
    // fall to the empty else branch and give null.
    if (defaultFieldsEnabled) {
        when (AdditionalFieldType.from(this.type.id)) {
            AdditionalFieldType.SINGLE_DROPDOWN -> {
                // In default mode a single dropdown becomes an autocomplete view pre-filled with
                // the first GENDER value, if any.
                view = ExtraAutocompleteView(this.name, isRequired, this.choices,
                    defaultFields?.get(DefaultFieldType.GENDER)?.firstOrNull(),
                    context)
            }
            AdditionalFieldType.DATE -> {
                view = ExtraDateView(this.name, isRequired,
                    defaultFields?.get(DefaultFieldType.BIRTHDAY)?.firstOrNull(), true, context)
            }
            AdditionalFieldType.SHORT_TEXT -> {
                when {
                    // Email-only validation gives a short text field with EMAIL defaults. Id-only
                    // validation gives a number field with id validation. When both or neither
                    // flag is set, the field is short text without email validation and with ID
                    // defaults.
                    emailValidation && !israelIdValidation -> {
                        view = ExtraShortTextView(this.name, isRequired, emailValidation,
                            defaultFields?.get(DefaultFieldType.EMAIL), true, context)
                    }
                    !emailValidation && israelIdValidation -> {
                        view = ExtraNumberView(this.name, isRequired, true,
                            defaultFields?.get(DefaultFieldType.ID), true, context)
                    }
                    else -> {
                        view = ExtraShortTextView(this.name, isRequired, false,
                            defaultFields?.get(DefaultFieldType.ID), true, context)
                    }
                }
            }
            AdditionalFieldType.ADDRESS -> {
                view = ExtraAddressView(this.name, isRequired, defaultFields?.get(DefaultFieldType.ADDRESS),
                    true, context)
            }
            else -> {}
        }
    } else {
        // In non-default mode each view receives null defaults and false for the flag passed to
        // the default branch.
        when (AdditionalFieldType.from(this.type.id)) {
            AdditionalFieldType.SHORT_TEXT -> {
                view = ExtraShortTextView(this.name, isRequired, emailValidation, null, false, context)
            }
            AdditionalFieldType.LONG_TEXT -> view = ExtraLongTextView(this.name, isRequired, context = context)
            AdditionalFieldType.NUMBER -> {
                view = ExtraNumberView(this.name, isRequired, israelIdValidation, null, false, context)
            }
            AdditionalFieldType.SINGLE_DROPDOWN -> {
                view = ExtraSingleDropDownView(this.name, isRequired, this.choices, null, false, context)
            }
            AdditionalFieldType.DATE -> view = ExtraDateView(this.name, isRequired, null, false, context)
            AdditionalFieldType.MULTI_DROPDOWN -> {
                view = ExtraMultiDropDownView(this.name, isRequired, this.choices, context)
            }
            AdditionalFieldType.ADDRESS -> {
                view = ExtraAddressView(this.name, isRequired, null, false, context)
            }
            AdditionalFieldType.TERMS_OF_USE -> {
                // The policy URL is passed only to the terms view, which opens it when its label
                // is tapped.
                view = ExtraTermsOfUseView(this.name, isRequired, policyUrl, context)
            }
            AdditionalFieldType.SINGLE_CHECKBOX -> {
                view = ExtraSingleCheckBoxView(this.name, isRequired, this.choices, context)
            }
            AdditionalFieldType.MULTI_CHECKBOX -> {
                view = ExtraMultiCheckBoxView(this.name, isRequired, this.choices, context)
            }
            AdditionalFieldType.FILE -> {
                // Only the file view receives the disposables, fragment, view id and storage
                // helper.
                view = ExtraFileView(this.name, isRequired, disposables, activeFragment, viewId, storageHelper, context)
            }
            else -> {}
        }
    }

    view?.apply {
        // Gives each created view its own id at runtime.
        this.id = View.generateViewId()
        // The model's id is stored as the tag, so a caller can find the field a view belongs to.
        this.tag = this@getAdditionalViewForType.id
    }

    return view
}
