/*
 * Backs a form for creating an opportunity for an organization. onViewCreated reads the
 * organization argument, sets a default country, builds a phone parser and subscribes to the
 * view's input, close and create streams. A create click checks every field on the calling thread
 * and shows an error for each one that fails. If all pass, an IO coroutine creates a contact when
 * details were given, detects the title and description languages, creates and shares the
 * opportunity, then switches to Main to route to success or show the error. organization,
 * selectedCountry and phoneUtil are lateinit, so onViewCreated must run before createOpportunity
 * or isPhoneValid.
 */
package com.telvaro.tribu.ui.fragment.opportunity.create

import com.telvaro.general.R
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.opportunity.model.OpportunityContact
import com.telvaro.tribu.core.api.translate.ITranslateInteractor
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.processing.text.Validator
import com.telvaro.tribu.core.processing.text.Validators
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.fragment.login.phone.countrypicker.Country
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

class CreateOpportunityFragmentPresenter(
    disposable: CompositeDisposable,
    private val iOpportunityInteractor: IOpportunityInteractor,
    private val iAnalyticsInteractor: IAnalyticsInteractor,
    private val iTranslateInteractor: ITranslateInteractor
) : BaseFragmentPresenter<CreateOpportunityFragmentView, CreateOpportunityFragmentRouter>(disposable),
    ICreateOpportunityFragmentPresenter {

    /**
     * Assigned only in onViewCreated (selectedCountry also in setSelectedCountry); reading any of
     * these three earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var organization: Organization
    private lateinit var selectedCountry: Country
    private lateinit var phoneUtil: PhoneNumberUtil
    /**
     * One validator instance is shared by the first-name check and the surname-field check in
     * createOpportunity.
     */
    private val nameValidator =
        Validator<CharSequence, String>(Validators.firstOrLastNameChecker(2, 30, ""))

    override fun onViewCreated() {
        super.onViewCreated()
        // The !! throws if the arguments lack an "organization" parcelable.
        organization = arguments.getParcelable("organization")!!
        iAnalyticsInteractor.sendEvent("vo_creation_form_opened", organizationId = organization.id)
        // Default country built from resource strings; setSelectedCountry replaces it, and
        // isPhoneValid passes its iso to the parser as the default region.
        selectedCountry = Country(
            context.getString(R.string.country_israel_code),
            context.getString(R.string.country_israel_number),
            context.getString(R.string.country_israel_name)
        )
        phoneUtil = PhoneNumberUtil.createInstance(context)

        // With no view attached, no subscriptions are added and the form stays inert.
        getView()?.run {
            addSubscriptions(
                onTitleChanged(),
                onDescriptionChanged(),
                onAddressChanged(),
                onAddressClearClick(),
                onQuotaChecked(),
                onQuotaChanged(),
                onNameChanged(),
                onNameClearClick(),
                onSurnameChanged(),
                onSurnameClearClick(),
                onPhoneChanged(),
                onCodeClick(),
                groupsRadioClick()
            )

            addSubscription(onCloseClick().subscribe { doBackPress() })
            addSubscription(onCreateClick().subscribe { createOpportunity() })
        }
    }

    private fun createOpportunity() {
        getView()?.run {
            val title = getTitle()
            val description = getDescription()
            val address = getAddress()
            val firstName = getName()
            val mainPhoneNumber = getSurname()
            // Full number is the view's phoneCode followed by the typed digits, e.g. "+972" and
            // "501234567" give "+972501234567".
            val phoneNumber = "$phoneCode${getPhone()}"
            // An unset quota becomes 0 so the range check below has a number to compare.
            val userCountInGroup = getQuota() ?: 0
            // Every check runs even after an earlier failure, so all invalid fields show their
            // errors at once.
            var hasError = false
            // Title needs 2 to 42 characters: "A" fails, "Ab" passes, 43 characters fail.
            if (title.isEmpty() || title.length < 2 || title.length > 42) {
                showTitleError()
                hasError = true
            }
            if (description.isEmpty() || description.length < 2) {
                showDescriptionError()
                hasError = true
            }
            // The name is optional unless isSuitableForGroups() returns true; a null from it
            // compares unequal to true and counts as not required.
            if ((firstName.isNotEmpty() || isSuitableForGroups() == true) && !isNameValid(firstName)) {
                showNameError()
                hasError = true
            }
            // mainPhoneNumber holds the surname field's text, so this applies the same name rule
            // as above and is later sent as the contact's last name.
            if ((mainPhoneNumber.isNotEmpty() || isSuitableForGroups() == true) && !isNameValid(
                    mainPhoneNumber
                )
            ) {
                showSurnameError()
                hasError = true
            }
            if ((isPhoneEntered() || isSuitableForGroups() == true) && !isPhoneValid(
                    getPhone(),
                    phoneCode
                )
            ) {
                showPhoneError()
                hasError = true
            }
            // The 1 to 1000 range is enforced only when the quota box is checked; unchecked, the
            // quota is sent as 0.
            if (isQuotaChecked()) {
                if (userCountInGroup < 1 || userCountInGroup > 1000) {
                    showQuotaError()
                    hasError = true
                }
            }
            if (!hasError) {
                getView()?.showLoading()
                // Network calls run on an IO dispatcher in a scope created for this submit; UI
                // updates inside switch back to Main.
                CoroutineScope(Dispatchers.IO).launch {
                    createOpportunity(
                        firstName,
                        mainPhoneNumber,
                        phoneNumber,
                        title,
                        description,
                        address,
                        userCountInGroup,
                        isQuotaChecked(),
                        organization
                    )
                }
            }
        }
    }

    /**
     * Runs contact creation, language detection, opportunity creation and sharing in order; any
     * exception, including the thrown HTTP failures, ends in the catch, which hides loading and
     * shows the error.
     */
    private suspend fun createOpportunity(
        firstName: String,
        mainPhoneNumber: String,
        phoneNumber: String,
        title: String,
        description: String,
        address: String?,
        userCountInGroup: Int,
        isQuotaChecked: Boolean,
        organization: Organization
    ) {
        try {
            val contactResponse =
                createContactIfNeed(firstName, mainPhoneNumber, phoneNumber)
            // Throwing here turns a failed HTTP status into the catch path, so no opportunity is
            // created without its contact.
            if (!contactResponse.isSuccessful) throw IllegalStateException("Contact creation failed: ${contactResponse.code()}")
            val titleLanguage = iTranslateInteractor.detectLanguage(title)
            val descriptionLanguage = iTranslateInteractor.detectLanguage(description)
            val response = iOpportunityInteractor.createOpportunity(
                title,
                titleLanguage,
                description,
                descriptionLanguage,
                address,
                if (isQuotaChecked) userCountInGroup else 0,
                organization.id,
                contactResponse.body()?.id,
                getView()?.isSuitableForGroups()
            )
            if (!response.isSuccessful) throw IllegalStateException("Opportunity creation failed: ${response.code()}")
            // Sharing is requested only when the response carries a body.
            response.body()?.let { iOpportunityInteractor.shareOpportunity(it.id) }
            iAnalyticsInteractor.sendEvent(
                "vo_creation_form_submitted",
                organizationId = ApplicationPreferences.currentOrgId,
                opportunityId = response.body()?.id,
                opportunityTitle = response.body()?.name
            )
            withContext(Dispatchers.Main) {
                getView()?.hideLoading()
                router?.showCreateOpportunitySuccess()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                getView()?.hideLoading()
                // e.toString() shows the exception class name together with its message.
                getView()?.showError(e.toString())
            }
        }
    }

    // Without any contact details no contact is created and an empty one is used instead.
    private suspend fun createContactIfNeed(
        firstName: String,
        lastName: String,
        phoneNumber: String
    ): Response<OpportunityContact> {
        // A contact is created if any of first name, last name or phone is present; with no view,
        // isPhoneEntered() is treated as false.
        return if (firstName.isNotEmpty() || lastName.isNotEmpty() || getView()?.isPhoneEntered() == true) {
            iOpportunityInteractor.createOpportunityContact(
                firstName,
                lastName,
                phoneNumber
            )
        } else {
            // Response.success wraps the empty contact with a 200 status, so the caller's
            // isSuccessful check passes.
            Response.success(OpportunityContact())
        }
    }

    private fun isNameValid(name: String): Boolean {
        // The !! assumes validate always returns a result for a String input.
        return nameValidator.validate(name)!!.isValid
    }

    override fun setSelectedCountry(it: Country) {
        selectedCountry = it
    }

    override fun isPhoneValid(phone: String?, phoneCode: String?): Boolean {
        // Rejects missing input and any phone outside 4 to 12 characters before parsing, e.g.
        // "123" fails without reaching the parser.
        if (phone.isNullOrEmpty() || phoneCode.isNullOrEmpty()) return false
        if (phone.length < 4 || phone.length > 12) return false
        val numberProto = try {
            // A NumberParseException becomes false instead of reaching the caller.
            phoneUtil.parse(phoneCode.plus(phone), selectedCountry.iso)
        } catch (e: NumberParseException) {
            return false
        }
        // After a successful parse, the final answer comes from libphonenumber's isValidNumber
        // check.
        return phoneUtil.isValidNumber(numberProto)
    }

    override fun onStop() {
        // The closed event is sent before the base class handles onStop.
        iAnalyticsInteractor.sendEvent("vo_creation_form_closed", organizationId = ApplicationPreferences.currentOrgId)
        super.onStop()
    }
}
