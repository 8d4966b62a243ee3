/*
 * Runs the screen where a user joins an organization. On view creation it reads the organization
 * from the fragment arguments, loads its group tree and its personal and additional form fields,
 * and prefills the personal fields from the stored user plus values saved after earlier joins.
 * When Join is tapped it checks the group choice and both field blocks, uploads file fields to S3
 * under random names, then submits plain and file fields together and routes to a pending or
 * success screen. It can also map a 400 error body back onto the email or birthday field.
 * groupsList holds the flattened group tree, which onGroupSelected and completeJoinToOrganization
 * search by id. onViewCreated must run before anything else because it sets the lateinit
 * organization, settings, uploader and S3 client.
 */
package com.telvaro.tribu.ui.fragment.organization.join

import androidx.fragment.app.Fragment
import com.amazonaws.services.s3.AmazonS3
import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import com.telvaro.general.R
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.chat.MultiUploaderS3
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.AwaitReferalPush
import com.telvaro.tribu.core.model.ExtendedGender
import com.telvaro.tribu.core.model.FileFieldModel
import com.telvaro.tribu.core.model.JoinGroup
import com.telvaro.tribu.core.model.JoinOrgAddressFieldModel
import com.telvaro.tribu.core.model.JoinOrgInfoField
import com.telvaro.tribu.core.model.OrganizationSettings
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.organization.model.Group
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.model.room.profile.ProfileDisk
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.preference.AutofillPreference
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.AdditionalFieldType
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.BaseExtraView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.DefaultFieldType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * The same CompositeDisposable goes both to the base presenter and to the field views built in
 * loadJoinInfo, so their subscriptions share its lifetime.
 */
class JoinOrganizationFragmentPresenter(
     private val disposable: CompositeDisposable,
     private val iOrganizationInteractor: IOrganizationInteractor,
     private val iProfileInteractor: IProfileInteractor,
     private val iAnalyticsInteractor: IAnalyticsInteractor,
     private val profileDisk: ProfileDisk
) : BaseFragmentPresenter<JoinOrganizationFragmentView, JoinOrganizationFragmentRouter>(disposable),
    IJoinOrganizationFragmentPresenter {

    /**
     * Set in onViewCreated; reading organization, organizationSettings, uploaderS3 or s3Client
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var organization: Organization
    private lateinit var organizationSettings: OrganizationSettings
    private lateinit var uploaderS3: MultiUploaderS3
    /**
     * Holds groups from every nesting level, filled by populateGroupList; it is only appended to,
     * so any group id shown in the picker can be found here.
     */
    private var groupsList = mutableListOf<Group>()
    /**
     * Stays null until the user picks a group that exists in groupsList, and goes back to null
     * when an unknown id is picked.
     */
    private var group: Group? = null
    private lateinit var s3Client: AmazonS3
    /**
     * Read from the arguments; together with ApplicationPreferences.referralVoIsPrivate it picks
     * the referral variant of the pending and success screens.
     */
    private var referalJoin: Boolean = false

    /**
     * Recomputed on every join attempt from the current validity of each block's views.
     */
    private var hasPersonalError = false
    private var hasAdditionalError = false

    override fun onViewCreated() {
        super.onViewCreated()
        uploaderS3 = MultiUploaderS3()
        // The client is built once from the credentials in ApplicationPreferences and handed to
        // every upload in joinOrg.
        s3Client = uploaderS3.s3ClientInitialization(ApplicationPreferences.awsAccessKeyId, ApplicationPreferences.awsSecretAccessKey)
        // The fragment must be started with an "organization" parcelable whose settings are
        // non-null; otherwise the !! throws a NullPointerException here.
        organization = arguments.getParcelable<Organization>("organization")!!
        referalJoin = arguments.getBoolean("referal_join")
        organizationSettings = organization.settings!!
        view?.setTitle(organization.getFullName())
        organizeView(organizationSettings)
        // loadGroups runs before the click subscriptions, so a Join tap made while groups are
        // still loading sees an empty groupsList and raises no group error.
        loadGroups()

        view?.run {
            addSubscription(onBackClick().subscribe { doBackPress() })
            addSubscription(onJoinClick().subscribe { joinOrg() })
        }

        addSubscription(iProfileInteractor.getProfile()
            .subscribe({
            }, {

            }))
        loadJoinInfo()

    }

    override fun onStart() {
        // The presenter receives RxBus events only between onStart and onStop.
        RxBus.get().register(this)
        super.onStart()
    }

    override fun onStop() {
        RxBus.get().unregister(this)

        super.onStop()
    }

    private fun loadJoinInfo() {
        view?.showLoading()
        // Only the success callback is given; everything below runs when the additional-fields
        // result is non-null.
        iOrganizationInteractor.load(iOrganizationInteractor.getAdditionalFields(organization.id), { additionalFields ->
            if (additionalFields != null) {
                // Additional fields are placed first, so the validateAdditionalInfo call inside
                // the observer sees them.
                view?.setAdditionInfo(additionalFields.customFields, disposable, organization.id)

                // The observer is tied to the fragment view's lifecycle, so the view must be a
                // Fragment. The personal block is rebuilt and revalidated every time the stored
                // current user emits.
                profileDisk.getCurrentUser().observe((view as Fragment).viewLifecycleOwner) {
                    if (view == null) return@observe
                    if (it == null) return@observe
                    val autofillMap = mutableMapOf<DefaultFieldType, List<String>>()
                    // Saved entries are reversed so the most recently saved comes first, because
                    // saveUserInput appends. The profile value is then put at index 0, and
                    // distinct keeps the first occurrence. Example: saved [a@x, b@x] with profile
                    // b@x gives [b@x, b@x, a@x], then [b@x, a@x].
                    val additionalEmails = AutofillPreference.emailFillList.reversed().toMutableList().apply {
                        val profileEmail = it.email
                        if (profileEmail != null) {
                            add(0, profileEmail)
                        }
                    }
                    autofillMap[DefaultFieldType.EMAIL] = additionalEmails.distinct()
                    val additionalIds = AutofillPreference.idFillList.reversed().toMutableList().apply {
                        val israelId = it.israelId
                        if (israelId != null) {
                            add(0, israelId)
                        }
                    }
                    autofillMap[DefaultFieldType.ID] = additionalIds.distinct()
                    // Addresses follow the same order as emails, and blank strings are dropped
                    // before distinct.
                    val additionalAddresses = AutofillPreference.addressFillList.reversed().toMutableList().apply {
                        val address = it.address
                        if (address != null) {
                            add(0, address)
                        }
                    }.filter { it.isNotEmpty() }
                    autofillMap[DefaultFieldType.ADDRESS] = additionalAddresses.distinct()
                    // Stored birthday is converted to the display format; fall back to the display format if it is already in it
                    val dateType = AutofillPreference.birthdayFill?.let { date ->
                        try {
                            // Example: "1990-05-17" becomes "17.05.1990". If the stored value does
                            // not match yyyy-MM-dd, the fallback parses it as dd.MM.yyyy. If that
                            // also fails, the IllegalArgumentException leaves the observer.
                            LocalDate.parse(date, DateTimeFormat.forPattern("yyyy-MM-dd")).toString(DateTimeFormat.forPattern("dd.MM.yyyy"))
                        } catch (e: IllegalArgumentException) {
                            LocalDate.parse(date, DateTimeFormat.forPattern("dd.MM.yyyy")).toString(DateTimeFormat.forPattern("dd.MM.yyyy"))
                        }
                    }
                    // When no birthday is stored, dateType is null and toString yields "null",
                    // which the filter below removes. The profile birthday is expected in
                    // yyyy-MM-dd form, or its parse throws.
                    val additionalBirthdays = mutableListOf<String>(dateType.toString()).apply {
                        val birthday = it.birthday
                        if (birthday != null) {
                            add(0, LocalDate.parse(birthday, DateTimeFormat.forPattern("yyyy-MM-dd")).toString(DateTimeFormat.forPattern("dd.MM.yyyy")))
                        }
                    }.filter { !it.isNullOrEmpty() && it != "null" }
                    autofillMap[DefaultFieldType.BIRTHDAY] = additionalBirthdays.distinct()
                    // The stored gender's name comes after the profile gender's name, and empty
                    // names are filtered out.
                    val genderType = AutofillPreference.extendedGenderFill.name
                    val additionalGender = mutableListOf<String>(genderType).apply {
                        val extendedGender = it.extendedGender
                        if (extendedGender != null) {
                            add(0, extendedGender.name)
                        }
                    }.filter { it.isNotEmpty() }
                    autofillMap[DefaultFieldType.GENDER] = additionalGender.distinct()

                    view?.setPersonalInfo(additionalFields.defaultFields, disposable, autofillMap)
                    // Both quiet validators run after prefilling, so blocks whose fields are
                    // already valid are marked correct; neither shows an error.
                    validatePersonalInfo()
                    validateAdditionalInfo()
                }
                // The loading indicator is hidden right after the observer is registered, not
                // after the observer first fires.
                view?.hideLoading()
            }
        })


    }

    private fun loadGroups() {
        // Without a stored referral group id, the whole group list is loaded, narrowed by
        // referralVoId when that is set (toInt throws NumberFormatException on non-numeric text).
        // Otherwise only the referral group is loaded.
        if (ApplicationPreferences.referralGroupId.isEmpty()) {
            view?.showLoading()

            iOrganizationInteractor.load(iOrganizationInteractor.getGroups(organization.id, if (ApplicationPreferences.referralVoId.isNotEmpty()) ApplicationPreferences.referralVoId.toInt() else null), {
                if (it != null) {
                    populateGroupList(it.data)
                    addGroups(it.data)
                    // Join is enabled only when the groups result is non-empty.
                    view?.enableJoinButton(!it.isEmpty())
                    view?.hideLoading()
                }
            })
        } else {
            loadReferralGroup(ApplicationPreferences.referralGroupId)
            // The id is cleared as soon as the request starts, so it is used once. If
            // loadReferralGroup fails, its fallback call to loadGroups then takes the full-list
            // branch.
            ApplicationPreferences.referralGroupId = ""
        }
    }

    /**
     * The quiet validators only clear errors and mark a block correct when every view is valid;
     * they never show an error.
     */
    override fun validateAdditionalInfo() {
        if (view?.additionalBlockViews?.all { it.isValid() } == true) {
            view?.clearAdditionalBlockError()
            view?.showAdditionalBlockCorrect()
        }
    }

    override fun validatePersonalInfo() {
        if (view?.personalBlockViews?.all { it.isValid() } == true) {
            view?.clearPersonalBlockError()
            view?.showPersonalBlockCorrect()
        }
    }

    /**
     * Like validateAdditionalInfo, but when some view is invalid it also shows the block-level
     * error text.
     */
    override fun validateAdditionalInfoWithError() {
        if (view?.additionalBlockViews?.all { it.isValid() } == true) {
            view?.clearAdditionalBlockError()
            view?.showAdditionalBlockCorrect()
        } else {
            if (view?.additionalBlockViews?.any { !it.isValid() } == true) {
                view?.showAdditionalBlockError(R.string.join_org_screen_additional_info_error)
            }
        }
    }

    override fun validatePersonalInfoWithError() {
        if (view?.personalBlockViews?.all { it.isValid() } == true) {
            view?.clearPersonalBlockError()
            view?.showPersonalBlockCorrect()
        } else {
            if (view?.personalBlockViews?.any { !it.isValid() } == true) {
                view?.showPersonalBlockError(R.string.join_org_screen_personal_info_error)
            }
        }
    }

    /**
     * The lookup uses the flattened list, so a group at any depth matches. Lower levels are
     * dropped before subgroups are added: picking a new level-1 group removes deeper selectors and
     * then shows only that group's children.
     */
    override fun onGroupSelected(groupId: Int, level: Int) {
        groupsList.firstOrNull { it.id == groupId }.also {
            group = it
            if (it != null) {
                view?.dropAllLowerGroups(level)
                view?.setGroupExpandableViewTitle(it.name)

                if (it.hasNestedGroups()) {
                    view?.addGroups(it.subGroups)
                }
            } else {
                view?.dropAllLowerGroups(level)

            }
        }
    }

    private fun loadReferralGroup(id: String) {
        // The referral id must be numeric; toInt throws otherwise. The error callback falls back
        // to the full group list.
        iOrganizationInteractor.load(iOrganizationInteractor.getGroup(organization.id, id.toInt()), {
            if (it != null) {
                populateGroupList(listOf(it))
                addGroups(listOf(it))
                view?.enableJoinButton(true)
            }
        }, {
            loadGroups()
        })
    }

    private fun joinOrg() {
        // apply returns its receiver, so the Boolean stays groupsList.isNotEmpty() and the group
        // error is shown as a side effect. Because && short-circuits, the error shows only when
        // the view reports no selection. With a null view this is false.
        val isGroupError = view?.isGroupSelected() == false && groupsList.isNotEmpty().apply { if (this) view?.showGroupChooseError() }

        // The quiet validators run first so valid blocks lose stale errors. The flags below then
        // decide whether to submit.
        validatePersonalInfo()
        validateAdditionalInfo()
        hasPersonalError = view?.personalBlockViews?.any { !it.isValid() } == true
        hasAdditionalError = view?.additionalBlockViews?.any { !it.isValid() } == true

        if (!isGroupError && !hasPersonalError && !hasAdditionalError) {
            view?.hideKeyboard()
            view?.showLoading()

            val list = mutableListOf<BaseExtraView<*>>()
            list.addAll(view?.personalBlockViews ?: listOf())
            list.addAll(view?.additionalBlockViews ?: listOf())
            // Plain fields are every non-FILE view's id and value, personal ones first and then
            // additional ones.
            val fields = list
                    .filter { it.getFieldType() != AdditionalFieldType.FILE }
                    .map { JoinOrgInfoField(it.getFieldId(), it.getValue()) }

            // Maps each chosen file to its upload name and field id. Example: photo.jpg for field
            // 7 becomes (uuid + ".jpg", 7). File views with a null value are skipped.
            val listImages = mutableMapOf<File, Pair<String, Int>>()
            val list2 = mutableListOf<BaseExtraView<*>>()
            list2.addAll(view?.personalBlockViews ?: listOf())
            list2.addAll(view?.additionalBlockViews ?: listOf())
            list2
                    .filter { it.getFieldType() == AdditionalFieldType.FILE }
                    .filter { it.getValue() != null }
                    .map { Pair(it.getValue() as File, it.getFieldId()) }
                    .forEach {
                        val file = UUID.randomUUID().toString() + "." + it.first.extension
                        listImages[it.first] = Pair(file, it.second)
                    }

            // After all uploads succeed, each file field is sent as the uploaded name plus the
            // original name without extension, e.g. "photo".
            addSubscription(uploaderS3.uploadMultiple(listImages, null, context, s3Client)
                    .subscribe({
                        val list = mutableListOf<JoinOrgInfoField>()
                        listImages.forEach {
                            list.add(JoinOrgInfoField(it.value.second, FileFieldModel(it.value.first, it.key.nameWithoutExtension)))
                        }

                        completeJoinToOrganization(list, fields)

                    }, {
                        view?.run { hideLoading();showError(it.toString()) }
                    }))
        } else {
            // Each invalid field shows its own error, and each failing block shows its summary.
            // The group error was already shown while isGroupError was computed.
            view?.personalBlockViews?.forEach { if (!it.isValid()) it.showError() }
            view?.additionalBlockViews?.forEach { if (!it.isValid()) it.showError() }

            if (hasPersonalError) view?.showPersonalBlockError(R.string.join_org_screen_personal_info_error)
            if (hasAdditionalError) view?.showAdditionalBlockError(R.string.join_org_screen_additional_info_error)
        }
    }

    private fun completeJoinToOrganization(listImages: MutableList<JoinOrgInfoField>, fields: List<JoinOrgInfoField>) {
        // Without a chosen group, the first entry of the flattened list is used, which is the
        // first top-level group. first() throws NoSuchElementException when groupsList is empty.
        addSubscription(iOrganizationInteractor.joinOrganization(organization.id, group?.id
                                                                                ?: groupsList.first().id, fields + listImages)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ response ->
                                               view?.hideLoading()
                                               // A 400 body is parsed as JoinGroup. Only email and
                                               // birthday errors are matched to views, and email
                                               // wins when both are present. Other field errors
                                               // still show the personal block error, with an empty
                                               // message.
                                               if (response.code() == 400) {
                                                   val string = response.errorBody()?.string()
                                                   val joinGroupModel = Gson().fromJson(string, JoinGroup::class.java)
                                                   val fieldsList = joinGroupModel?.errorInformation?.infoField

                                                   if (!fieldsList.isNullOrEmpty()) {
                                                       val list = view?.personalBlockViews?.filter { it.getDefaultFieldType() != null }
                                                       val emailView = list?.find { it.getDefaultFieldType() == DefaultFieldType.EMAIL }
                                                       val birthdayView = list?.find { it.getDefaultFieldType() == DefaultFieldType.BIRTHDAY }
                                                       val emailError = fieldsList.find { it.id == emailView?.getFieldId() }
                                                       val birthdayError = fieldsList.find { it.id == birthdayView?.getFieldId() }
                                                       var errorText = ""
                                                       if (emailError != null) {
                                                           emailView?.showError(true)
                                                           errorText = "${emailError.error}\n"
                                                       } else if (birthdayError != null) {
                                                           birthdayView?.showError(true)
                                                           errorText = "${birthdayError.error}\n"
                                                       }
                                                       view?.showPersonalBlockError(R.string.join_org_screen_personal_info_error)
                                                       view?.showError(errorText)
                                                   }
                                               } else if (response.code() == 200) {
                                                   // On 200, the entered values are saved for autofill
                                                   // and the user's organizations are refreshed. The
                                                   // referral preferences are then cleared in one bulk
                                                   // edit that is committed blocking, or cancelled and
                                                   // rethrown if a setter fails.
                                                   saveUserInput()
                                                   addSubscription(iOrganizationInteractor.getOwnOrganizations()
                                                                           .subscribe({
                                                                                      }, {

                                                                                      }))
                                                   ApplicationPreferences.run {
                                                       beginBulkEdit()
                                                       try {
                                                           referralOrganizationId = ""
                                                           referralGroupId = ""
                                                           referralPhone = ""
                                                       } catch (e: Exception) {
                                                           cancelBulkEdit()
                                                           throw e
                                                       }
                                                       blockingCommitBulkEdit()
                                                   }
                                                   view?.run {
                                                       if (additionalBlockViews?.isNotEmpty() == true) {
                                                           // The analytics event is sent only when the form had
                                                           // additional fields.
                                                           iAnalyticsInteractor.sendEvent(
                                                                   "dynamic_fields_complete_form",
                                                                   organizationId = organization.id
                                                           )
                                                       }
                                                   }
                                                   val orgResponse: JoinGroup? = response.body()
                                                   var isReferalFilter = false
                                                   // A PENDING status leads to a pending screen. For a
                                                   // private referral join it leads to the referral
                                                   // pending screen, and an AwaitReferalPush is first
                                                   // stored when a referral VO id is present.
                                                   if (orgResponse?.status == UserStatus.PENDING) {
                                                       if (referalJoin && ApplicationPreferences.referralVoIsPrivate) {
                                                           if (ApplicationPreferences.referralVoId.isNotEmpty() || isReferalFilter) {
                                                               ApplicationPreferences.awaitReferalOrgJoinPush = AwaitReferalPush(organization.id, ApplicationPreferences.referralVoId.toInt())
                                                           }
                                                           router?.showReferalPendingScreen()
                                                       } else {
                                                           router?.showPendingScreen()
                                                       }
                                                   } else {
                                                       // Any other status in a 200 response leads to the
                                                       // success screen, flagged for private referral
                                                       // joins.
                                                       router?.showSuccessScreen(referalJoin && ApplicationPreferences.referralVoIsPrivate || isReferalFilter)
                                                   }
                                               } else {
                                                   // Any code other than 200 or 400 shows a generic
                                                   // message; loading was already hidden at the top of
                                                   // the callback.
                                                   view?.showError(context.getString(R.string.error_something_went_wrong))
                                               }
                                           }, {
                                               view?.run { hideLoading();showError(it.toString()) }
                                           }))
    }

    /**
     * Email, id and address are appended to their lists only when new and non-empty, which keeps
     * the lists free of duplicates. Birthday and gender are written only when none is stored yet,
     * and gender id -1 counts as none. The casts expect String for email, id and birthday,
     * JoinOrgAddressFieldModel for address, and a list of Int for gender.
     */
    private fun saveUserInput() {
        AutofillPreference.apply {
            beginBulkEdit()
            try {
                val email = view?.personalBlockViews?.find { it.getDefaultFieldType() == DefaultFieldType.EMAIL }
                if (!emailFillList.contains(email?.getValue()) && !(email?.getValue() as String?).isNullOrEmpty()) {
                    val emailList = emailFillList.toMutableList()
                    emailList.add(email?.getValue() as String)
                    emailFillList = emailList
                }
                val id = view?.personalBlockViews?.find { it.getDefaultFieldType() == DefaultFieldType.ID }
                if (!idFillList.contains(id?.getValue()) && !(id?.getValue() as String?).isNullOrEmpty()) {
                    val idList = idFillList.toMutableList()
                    idList.add(id?.getValue() as String)
                    idFillList = idList
                }
                val address = view?.personalBlockViews?.find { it.getDefaultFieldType() == DefaultFieldType.ADDRESS }
                if (!addressFillList.contains((address?.getValue() as JoinOrgAddressFieldModel?)?.address) && !(address?.getValue() as JoinOrgAddressFieldModel?)?.address.isNullOrEmpty()) {
                    val addressList = addressFillList.toMutableList()
                    addressList.add((address?.getValue() as JoinOrgAddressFieldModel?)?.address ?: "")
                    addressFillList = addressList
                }
                if (birthdayFill.isNullOrEmpty()) {
                    val birthday = view?.personalBlockViews?.find { it.getDefaultFieldType() == DefaultFieldType.BIRTHDAY }
                    birthdayFill = birthday?.getValue() as String?
                }
                if (extendedGenderFill.id == -1) {
                    val gender = view?.personalBlockViews?.find { it.getDefaultFieldType() == DefaultFieldType.GENDER }
                    // The stored gender is the selection whose id equals the first selected id;
                    // with no selection nothing is written.
                    gender?.getSelections()?.find { it.id == (gender.getValue() as MutableList<Int>?)?.firstOrNull() }?.let {
                        this.extendedGenderFill = ExtendedGender(it.id!!, it.name!!)
                    }
                }
            } catch (e: Exception) {
                cancelBulkEdit()
                throw e
            }
            commitBulkEdit()
        }
    }

    /**
     * Adds all siblings first, then recurses into each one's subgroups. Example: A with children
     * A1 and A2, followed by B, gives [A, B, A1, A2]. Null or empty input adds nothing.
     */
    private fun populateGroupList(list: List<Group>?) {
        if (list == null || list.isEmpty()) return

        groupsList.addAll(list)

        list.forEach {
            if (it.hasNestedGroups()) {
                populateGroupList(it.subGroups)
            }
        }
    }

    /**
     * Only the given level is sent to the view; deeper levels are added later by onGroupSelected.
     */
    private fun addGroups(list: List<Group>) {
        if (list.isNotEmpty()) {
            view?.addGroups(list)
        }
    }

    /**
     * Only asks the view to check whether the personal block is empty.
     */
    private fun organizeView(organizationSettings: OrganizationSettings) {
        view?.checkIfEmptyPersonalInfo()
    }

}
