/*
 * Runs an edit-profile screen. It fills the view from a locally observed current user, loads admin
 * roles and the gender list from the profile interactor, and validates and submits edits.
 * onViewCreated wires every subscription, and genders must arrive before gender text can be
 * matched. The selected gender id, picked photo, birthday and admin flag are written by these
 * observers and read when saving. Saving runs a chain of early-return checks, then updates on the
 * io scheduler and handles the result on the main thread, while deletion chains delete, log out
 * and a MainActivity restart.
 */
package com.telvaro.tribu.ui.fragment.home.profile.edit

import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telvaro.general.R
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.ExtendedGender
import com.telvaro.tribu.core.model.room.profile.ProfileDisk
import com.telvaro.tribu.core.model.room.profile.model.Profile
import com.telvaro.tribu.core.processing.text.Validator
import com.telvaro.tribu.core.processing.text.Validators
import com.telvaro.tribu.core.util.EventsDateFormatProvider
import com.telvaro.tribu.core.util.FileUtils
import com.telvaro.tribu.core.util.datePicker
import com.telvaro.tribu.ui.activity.main.MainActivity
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.view.birthdayFormat

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import org.joda.time.LocalDate
import org.joda.time.LocalTime

class EditProfileFragmentPresenter(
    disposable: CompositeDisposable,
    private val iProfileInteractor: IProfileInteractor,
    private val profileDisk: ProfileDisk,
    private val iAnalyticsInteractor: IAnalyticsInteractor,
) : BaseFragmentPresenter<EditProfileFragmentView, Any>(disposable), IEditProfileFragmentPresenter {

    private val firstNameValidator: Validator<CharSequence, String> = Validator(
        Validators.firstOrLastNameChecker(2, 30, "")
    )

    private val lastNameValidator: Validator<CharSequence, String> = Validator(
        Validators.firstOrLastNameChecker(2, 30, "")
    )

    private val emailValidator: Validator<CharSequence, String> = Validator(Validators.emailChecker(""))
    /**
     * Assigned only in the genders success handler; saveUserProfile and checkValidFields check
     * isInitialized before reading it.
     */
    private lateinit var availableGenders: List<ExtendedGender>
    /**
     * -1 means no gender chosen; the update call turns it into null through takeIf.
     */
    private var selectedGenderId: Int = -1
    private var profilePhoto: Uri? = null
    /**
     * Set both from the stored profile and from the date picker; null means no birthday is chosen
     * and skips the age check.
     */
    private var birthdayDate: LocalDate? = null
    private var isAdmin: Boolean = false
    /**
     * These three flags only gate early returns in saveUserProfile; the email and birthday ones
     * stop saving without showing any error.
     */
    private var addressRequired: Boolean = false
    private var emailRequired: Boolean = false
    private var birthdayRequired: Boolean = false

    override fun onViewCreated() {
        super.onViewCreated()
        // Observing with viewLifecycleOwner ties updates to the fragment's view lifecycle; each
        // emission re-applies every field through showUserInfo, replacing what is on screen.
        profileDisk.getCurrentUser().observe((view as Fragment).viewLifecycleOwner, Observer { profile ->
            if (view == null || profile == null) return@Observer
            showUserInfo(profile)
        })
        // Result and errors are ignored here; the screen is filled only by the observer above.
        addSubscription(iProfileInteractor.profile.subscribe({}, {}))

        addSubscription(iProfileInteractor.userRoles().subscribe({
            // Admin if any of the three role lists is non-empty, so a user with only groupAdmin
            // entries counts; a null body leaves every list null and gives false.
            isAdmin = !it.body()?.roles?.organizationAdmin.isNullOrEmpty() ||
                    !it.body()?.roles?.groupAdmin.isNullOrEmpty() ||
                    !it.body()?.roles?.opportunityAdmin.isNullOrEmpty()
        }, {}))

        addSubscription(iProfileInteractor.genders.subscribe({
            // A null body gives an empty list, so the adapter receives an empty array rather than
            // failing.
            availableGenders = it.body() ?: emptyList()
            view?.setGendersAdapter(availableGenders.map { gender -> gender.name }.toTypedArray())
        }, {}))

        view?.let { view ->
            addSubscriptions(
                view.addressChanges(),
                view.emailChanges(),
                view.nameChanges(),
                view.surnameChanges(),
                view.genderChanges()
            )

            addSubscription(view.backClick().subscribe { doBackPress() })
            addSubscription(view.photoClick().subscribe { view.showPhotoPicker() })
            addSubscription(view.saveClick().subscribe {
                saveUserProfile()
            })
            addSubscription(view.deleteAccountClick().subscribe {
                iAnalyticsInteractor.sendEvent("delete_button_click")
                // Qualified because the lambda parameter named view shadows the presenter's view
                // property.
                this@EditProfileFragmentPresenter.view?.showDeleteAccountDialog(isAdmin)
            })

            // The picker opens on the stored birthday if there is one, otherwise on today, and
            // maxDate of now blocks future dates.
            addSubscription(view.dateOfBirthClicks().flatMap {
                activity?.datePicker(
                    Calendar.getInstance().apply { birthdayDate?.run { time = toDate() } },
                    maxDate = LocalDate.now().toDateTime(LocalTime.now()).millis
                )
            }.map {
                // Converting to LocalDate drops the time, so the age check compares whole days.
                val date = LocalDate.fromDateFields(it)
                birthdayDate = date
                it.birthdayFormat()
            }.subscribe { formatted ->
                view.setBirthdayDate(formatted, false)
            })
        }
    }

    private fun saveUserProfile() {
        // A case-insensitive match re-selects the gender from the typed text so selectedGenderId
        // follows it; the check below then needs an exact, case-sensitive match.
        if (::availableGenders.isInitialized && view?.genderText.isNullOrEmpty().not()) {
            availableGenders.firstOrNull { it.name.equals(view?.genderText ?: "", ignoreCase = true) }?.let {
                onGenderSelected(view?.genderText)
            }
        }
        if (view?.genderText.isNullOrBlank().not() && ::availableGenders.isInitialized && availableGenders.firstOrNull { it.name == view?.genderText } == null) {
            view?.showGenderError()
            return
        }

        if (addressRequired && view?.address.isNullOrEmpty()) {
            view?.showAddressError()
            return
        }

        if (emailRequired && view?.email.isNullOrEmpty()) {
            return
        }

        if (birthdayRequired && birthdayDate == null) {
            return
        }

        // Users younger than 13 years are rejected
        if (birthdayDate != null && birthdayDate!!.isAfter(LocalDate.now().minusYears(13))) {
            val error = context.resources.getString(R.string.edit_profile_volunteer_age_error)
            view?.showError(error)
            view?.showBirthError()
            return
        }

        // Left null for empty input; the checks below already treat empty text as an error on its
        // own.
        val firstNameValid = if (view?.name.isNullOrEmpty()) null else firstNameValidator.validate(view!!.name)
        val lastNameValid = if (view?.surname.isNullOrEmpty()) null else lastNameValidator.validate(view!!.surname)
        // Name and surname errors accumulate so both can show at once, while an email error
        // returns immediately.
        var invalidFields = false

        if (view?.name.isNullOrEmpty() || firstNameValid?.isValid == false) {
            view?.showNameError()
            invalidFields = true
        }
        if (view?.surname.isNullOrEmpty() || lastNameValid?.isValid == false) {
            view?.showSurnameError()
            invalidFields = true
        }

        if (isEmailValid().not()) {
            view?.showEmailError()
            return
        }

        if (invalidFields) return

        view?.showLoading()
        // Birthday is sent as yyyy-MM-dd or an empty string, and a photo is copied to a temp file
        // only when one was picked.
        addSubscription(iProfileInteractor.updateProfile(
            view?.name,
            view?.surname,
            birthdayDate?.toString("yyyy-MM-dd").orEmpty(),
            view?.address,
            selectedGenderId.takeIf { it != -1 },
            null,
            view?.email,
            null,
            profilePhoto?.normalizeScheme()?.let { FileUtils.createTempFileFromUri(context, it) },
            false
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                view?.hideLoading()
                if (response.isSuccessful) doBackPress()
                else {
                    // The error body must be a JSON object holding an error object; only an email
                    // message is shown, so other server errors end silently after hiding loading.
                    val error = Gson().fromJson(response.errorBody()?.string(), JsonObject::class.java).get("error").asJsonObject
                    if (error.has("email")) view?.showError(error.get("email").asString)
                }
            }, {
                view?.hideLoading()
                view?.showError(it.toString())
            }))
    }

    /**
     * Matches gender names ignoring case; first needs a match to exist.
     */
    override fun onGenderSelected(sequence: CharSequence?) = onGenderSelected(availableGenders.first { it.name.equals(sequence.toString(), true) })

    private fun showUserInfo(profile: Profile?) {
        if (profile == null) return
        onGenderSelected(profile.extendedGender)
        view?.loadProfileImage(profile.image)
        view?.setUserName(profile.firstName)
        view?.setUserSurname(profile.lastName)
        view?.setUserEmail(profile.email)
        // Parsing the stored string also sets birthdayDate, so a later save keeps the existing
        // birthday; a null birthday passes null to the view.
        view?.setBirthdayDate(profile.birthday?.run {
            val format = EventsDateFormatProvider.sdfDate
            birthdayDate = LocalDate.fromDateFields(format.parse(this))
            EventsDateFormatProvider.sdfDate.parse(this)?.let {
                it.birthdayFormat()
            }
        }, true)
        view?.setUserAddress(profile.address)
    }

    /**
     * Empty email counts as valid, but a null email makes the second clause compare null with
     * false and fail; any address containing two consecutive dots is rejected.
     */
    fun isEmailValid() = (view?.email.isNullOrEmpty() || emailValidator.validate(view!!.email)!!.isValid) && (view?.email?.contains("..") == false)

    /**
     * Does nothing until genders have loaded; unlike saveUserProfile it flags fields without
     * blocking and always re-enables the save button.
     */
    override fun checkValidFields() {
        if (!::availableGenders.isInitialized) return

        if (view?.name.isNullOrEmpty() || !isNameValid(view!!.name)) view?.showNameError()
        if (view?.surname.isNullOrEmpty() || !isLastNameValid(view!!.surname)) view?.showSurnameError()
        if (!isEmailValid()) view?.showEmailError()

        if (!view?.genderText.isNullOrBlank()) availableGenders.firstOrNull { it.name == view?.genderText }

        // A prefix match lets partly typed gender text such as the start of a listed name pass
        // without an error.
        if (!view?.genderText.isNullOrBlank() && availableGenders.none { it.name.startsWith(view?.genderText ?: "", true) }) view?.showGenderError()

        view?.setSaveButtonState(true)
    }

    override fun onPhotoPicked(photo: Uri) {
        profilePhoto = photo
    }

    /**
     * Log out starts only after deletion succeeds; on success the activity is replaced by a fresh
     * MainActivity with the transition animation turned off.
     */
    override fun deleteAccount() {
        iAnalyticsInteractor.sendEvent("click_confirm_deletion")
        view?.showLoading()

        addSubscription(iProfileInteractor.deleteAccount().subscribe({
            addSubscription(iProfileInteractor.logOut().subscribe({
                view?.hideLoading()
                Toast.makeText(context, R.string.account_deleted_info_message, Toast.LENGTH_SHORT).show()
                (view as Fragment).requireActivity().run {
                    this.startActivity(Intent(this, MainActivity::class.java))
                    this.finish()
                    this.overridePendingTransition(0, 0)
                }
            }, {
                view?.hideLoading()
                view?.showError(it.toString())
            }))
        }, {
            view?.showError(it.toString())
            view?.hideLoading()
        }))
    }

    /**
     * A null gender leaves the current selection and text unchanged.
     */
    fun onGenderSelected(gender: ExtendedGender?) {
        gender?.let {
            selectedGenderId = it.id
            view?.setGender(it.name)
        }
    }

    /**
     * Resets to -1 so the next update sends no gender id.
     */
    override fun clearGenderSelection() {
        selectedGenderId = -1
    }

    fun isNameValid(text: String): Boolean = firstNameValidator.validate(text)?.isValid == true

    fun isLastNameValid(text: String): Boolean = lastNameValidator.validate(text)?.isValid == true
}
