/*
 * Drives a form for creating an opportunity: it reads the fields on demand, reports taps and
 * edits, and marks fields that fail validation. The injected presenter is reached through the view
 * interface. The click methods hand back unsubscribed Observables, while the listener methods
 * subscribe at once and return Disposables that the caller must keep and dispose. Errors are shown
 * by tinting a field's background with the error colour, and the text-change listeners remove that
 * tint as soon as the user edits. The phone code lives only in a label's text: choosing a country
 * in the picker writes it there, and getPhoneCode reads it back for validation.
 */
package com.telvaro.tribu.ui.fragment.opportunity.create

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.navigation.fragment.findNavController

import com.google.android.libraries.places.api.Places
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.jakewharton.rxbinding3.widget.textChanges
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.login.phone.countrypicker.Country
import com.telvaro.tribu.ui.fragment.login.phone.countrypicker.CountryCodeDialog
import com.telvaro.tribu.ui.fragment.organization.join.adapter.PlacesAutoCompleteAdapter
import com.telvaro.tribu.ui.view.clearTint
import com.telvaro.tribu.ui.view.tintDrawable
import com.telvaro.tribu.ui.view.WindowBehavior

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_create_opportunity.*

import org.koin.android.ext.android.inject

class CreateOpportunityFragment : BaseFragment(), CreateOpportunityFragmentView {

    /**
     * Koin resolves the presenter lazily on first access, so it is not looked up until a view
     * method or the base class first uses it.
     */
    val mPresenter: ICreateOpportunityFragmentPresenter by inject()

    /**
     * The base class expects the generic presenter type, so the injected instance is cast; its
     * generic arguments are not checked at runtime.
     */
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    companion object {

        // builds the arguments bundle holding the organization
        fun newInstance(organization: Organization): Bundle {
            // Only the arguments are returned, not a fragment, so the caller passes this Bundle to
            // navigation; whatever reads it must use the same "organization" key.
            val arguments = Bundle().apply {
                putParcelable("organization", organization)
            }

            return arguments
        }
    }

    /**
     * With resize mode the window shrinks when the soft keyboard opens, so the lower form fields
     * can still be scrolled into view.
     */
    override fun onSetupWindowBehavior() = WindowBehavior.Builder().adjustSoftInput(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE).build()

    override fun layoutId(): Int = R.layout.fragment_create_opportunity

    override fun createRouter(): Any {
        // The router has one action, which navigates to the success screen through a nav-graph
        // action; this works only while the fragment is hosted by a graph that defines that
        // action.
        return object : CreateOpportunityFragmentRouter {
            override fun showCreateOpportunitySuccess() {
                findNavController().navigate(R.id.action_createOpportunityFragment_to_createOpportunitySuccessFragment)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment creation and before onViewCreated installs the address adapter,
        // using the API key from string resources.
        Places.initialize(requireContext(), getString(R.string.google_maps_key))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // set drop down background and adapter
        create_opportunity_address.setDropDownBackgroundResource(R.drawable.dialog_white_rounded_bg_green_border)
        // The adapter supplies the drop-down suggestions for the address field.
        create_opportunity_address.setAdapter(PlacesAutoCompleteAdapter(requireContext()))
    }

    private fun showCountryPickerDialog() {
        // The presenter is told about the chosen country before the label is updated, so both hold
        // the same selection.
        CountryCodeDialog(requireContext()) { selectedCountry ->
            mPresenter.setSelectedCountry(selectedCountry)
            onCountrySelected(selectedCountry)
        }.show()
    }

    private fun onCountrySelected(country: Country?) {
        // A null country leaves the label unchanged; a phoneCode of 44 shows "+44", and
        // getPhoneCode later returns that text, plus sign included.
        country?.let {
            create_opportunity_phone_code.text = "+${country.phoneCode}"
        }
    }

    override fun onCloseClick(): Observable<Unit> = create_opportunity_close.clicks()

    override fun onCreateClick(): Observable<Unit> = create_opportunity_create_btn.clicks()

    override fun groupsRadioClick(): Disposable {
        // RxBinding's checkedChanges emits the current checked id on subscription, so the labels
        // are set as soon as this is called. Choosing "yes" adds " *" to the contact label and
        // hints. Any other id, including -1 for no selection, restores the plain texts and removes
        // error tints left by earlier validation.
        return create_opportunity_groups_radio_group.checkedChanges().subscribe { checkedId ->
            if (checkedId == R.id.create_opportunity_groups_yes) {
                create_opportunity_contact_person.text = "${getString(R.string.create_vo_contact_label_text)} *"
                create_opportunity_contact_name.hint = "${getString(R.string.create_vo_first_name_placeholder)} *"
                create_opportunity_contact_surname.hint = "${getString(R.string.create_vo_last_name_placeholder)} *"
                create_opportunity_phone.hint = "${getString(R.string.auth_signup_phone_number_placeholder)} *"
            } else {
                create_opportunity_contact_person.text = getString(R.string.create_vo_contact_label_text)
                create_opportunity_contact_name.hint = getString(R.string.create_vo_first_name_placeholder)
                create_opportunity_contact_surname.hint = getString(R.string.create_vo_last_name_placeholder)
                create_opportunity_phone.hint = getString(R.string.auth_signup_phone_number_placeholder)

                create_opportunity_contact_surname.background.clearTint()
                create_opportunity_contact_name.background.clearTint()
                create_opportunity_phone.background.clearTint()
            }
        }
    }

    override fun isSuitableForGroups(): Boolean? {
       // Returns three states so the caller can tell an unanswered question (null) apart from an
       // explicit "no" (false).
       return if (create_opportunity_groups_yes.isChecked) {
            true
        } else if (create_opportunity_groups_no.isChecked) {
            false
        } else {
            null
        }
    }

    override fun onTitleChanged(): Disposable {
        // textChanges also emits the current text on subscription, so any error tint is cleared
        // both then and on every later edit.
        return create_opportunity_title.textChanges().subscribe {
            create_opportunity_title.background.clearTint()
        }
    }

    override fun onDescriptionChanged(): Disposable {
        return create_opportunity_description.textChanges().subscribe {
            create_opportunity_description.background.clearTint()
        }
    }

    override fun onQuotaChanged(): Disposable {
        return create_opportunity_quota_number.textChanges().subscribe {
            create_opportunity_quota_number.background.clearTint()
        }
    }

    override fun onAddressChanged(): Disposable {
        return create_opportunity_address.textChanges().subscribe {
            create_opportunity_address.background.clearTint()
        }
    }

    override fun onQuotaChecked(): Disposable {
        // INVISIBLE keeps the space these views occupy, so the layout below does not shift when
        // the switch is toggled; the initial emission sets visibility to match the switch straight
        // away.
        return create_opportunity_quota_switch.checkedChanges().subscribe { isChecked ->
            if (isChecked) {
                create_opportunity_quota_users.visibility = View.VISIBLE
                create_opportunity_quota_number.visibility = View.VISIBLE
            } else {
                create_opportunity_quota_users.visibility = View.INVISIBLE
                create_opportunity_quota_number.visibility = View.INVISIBLE
            }
        }
    }

    override fun onAddressClearClick(): Disposable {
        return create_opportunity_address_clear.clicks().subscribe {
            // Setting empty text also fires the address textChanges listener, which clears any
            // error tint on the field.
            create_opportunity_address.setText("")
        }
    }

    override fun onCodeClick(): Disposable {
        return create_opportunity_phone_code.clicks().subscribe {
            // The picker dialog is only opened from here; the country code has no other input.
            showCountryPickerDialog()
        }
    }

    override fun onNameClearClick(): Disposable {
        return create_opportunity_contact_name_clear.clicks().subscribe {
            // The emptied text reaches onNameChanged, which then hides this clear button.
            create_opportunity_contact_name.setText("")
        }
    }

    override fun onSurnameClearClick(): Disposable {
        return create_opportunity_contact_surname_clear.clicks().subscribe {
            create_opportunity_contact_surname.setText("")
        }
    }

    override fun onPhoneChanged(): Disposable {
        return create_opportunity_phone.textChanges().subscribe {
            // Each edit validates the current number together with the code label's text, so
            // picking a different country changes the result only on the next edit of the number.
            if (mPresenter.isPhoneValid(getPhone(), getPhoneCode())) {
                create_opportunity_phone.showCorrect()
            } else {
                create_opportunity_phone.clearState()
            }
        }
    }

    override fun onNameChanged(): Disposable {
        return create_opportunity_contact_name.textChanges().subscribe {
            create_opportunity_contact_name.background.clearTint()
            // The clear button is shown only while the field has text; GONE also frees its layout
            // space.
            create_opportunity_contact_name_clear.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun onSurnameChanged(): Disposable {
        return create_opportunity_contact_surname.textChanges().subscribe {
            create_opportunity_contact_surname.background.clearTint()
            create_opportunity_contact_surname_clear.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun getTitle(): String = create_opportunity_title.text.toString()

    override fun getDescription(): String = create_opportunity_description.text.toString()

    override fun getAddress(): String = create_opportunity_address.text.toString()

    override fun getName(): String = create_opportunity_contact_name.text.toString()

    override fun getSurname(): String = create_opportunity_contact_surname.text.toString()

    override fun getPhone(): String = create_opportunity_phone.text.toString()

    override fun getPhoneCode(): String = create_opportunity_phone_code.text.toString()

    /**
     * Only the number field is checked; the code label always holds text once a country is chosen.
     */
    override fun isPhoneEntered(): Boolean = getPhone().isNotEmpty()

    /**
     * Empty or non-numeric text gives null: "12" gives 12, "" and "1a" give null, and a value
     * above Int.MAX_VALUE also gives null.
     */
    override fun getQuota(): Int? = create_opportunity_quota_number.text.toString().toIntOrNull()

    /**
     * The switch can be on while getQuota is null, so callers need both values.
     */
    override fun isQuotaChecked(): Boolean = create_opportunity_quota_switch.isChecked

    override fun showTitleError() {
        // Each show*Error method tints its field with the error colour, and that field's change
        // listener removes the tint on the next edit.
        create_opportunity_title.background.tintDrawable(requireContext(), R.color.error_text_color)
    }

    override fun showDescriptionError() {
        create_opportunity_description.background.tintDrawable(requireContext(), R.color.error_text_color)
    }

    override fun showPhoneError() {
        // Unlike the other fields, the phone field's listener does not clear this tint; it only
        // calls showCorrect or clearState.
        create_opportunity_phone.background.tintDrawable(requireContext(), R.color.error_text_color)
    }

    override fun showNameError() {
        create_opportunity_contact_name.background.tintDrawable(requireContext(), R.color.error_text_color)
    }

    override fun showSurnameError() {
        create_opportunity_contact_surname.background.tintDrawable(requireContext(), R.color.error_text_color)
    }

    override fun showQuotaError() {
        create_opportunity_quota_number.background.tintDrawable(requireContext(), R.color.error_text_color)
    }

    override fun onDestroyView() {
    // Does nothing beyond the base class; the Disposables returned by the listener methods belong
    // to the caller.
    super.onDestroyView()
}
}
