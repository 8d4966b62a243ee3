/*
 * Runs the opportunity detail screen. When the view is created it clears the stored referral
 * fields, reads the opportunity and the starting action state from the fragment arguments, fills
 * the view, and wires each view click stream to an intent, a router call or an interactor request.
 * The screenState field decides what the main button does, whether contact details are hidden and
 * whether the add-to-calendar button appears. Network results come back through subscriptions
 * registered with addSubscription and reach the view only through getView()?, so a detached view
 * simply drops them. onViewCreated must run first, because it assigns the lateinit opportunity and
 * screenState that every other method reads.
 */
package com.telvaro.tribu.ui.fragment.opportunity.info

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.format.DateFormat
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hwangjr.rxbus.RxBus
import com.telvaro.general.R
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.analytics.model.AnalyticsEvent
import com.telvaro.tribu.core.api.chat.IChatInteractor
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.opportunity.model.OpportunityContact
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.translate.ITranslateInteractor
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.OpportunityStatus
import com.telvaro.tribu.core.model.ScheduleType
import com.telvaro.tribu.core.model.ScheduleType.CONTINUES
import com.telvaro.tribu.core.model.ScheduleType.SINGLE
import com.telvaro.tribu.core.model.UserStatus.JOINED
import com.telvaro.tribu.core.model.UserStatus.PENDING
import com.telvaro.tribu.core.model.event.OpportunityLeftEvent
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.model.room.opportunity.OpportunityInfoModel
import com.telvaro.tribu.core.model.room.opportunity.OpportunitySearchModel
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.preference.PersistencePreference
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.core.util.DateTimeHelper
import com.telvaro.tribu.core.util.addSingleEventToCalendar
import com.telvaro.tribu.core.util.fromHtml
import com.telvaro.tribu.core.util.getCurrentTimeZoneOffset
import com.telvaro.tribu.core.util.getNormalizedSchedule
import com.telvaro.tribu.core.util.getOpportunityShareLink
import com.telvaro.tribu.core.util.getTimeZoneOffsetForUser
import com.telvaro.tribu.core.util.showShareDialog
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.fragment.opportunity.info.OpportunityInfoFragmentPresenter.OpportunityInfoAction.CANCEL
import com.telvaro.tribu.ui.fragment.opportunity.info.OpportunityInfoFragmentPresenter.OpportunityInfoAction.JOIN
import com.telvaro.tribu.ui.fragment.opportunity.info.OpportunityInfoFragmentPresenter.OpportunityInfoAction.LEAVE
import com.telvaro.tribu.ui.view.applyCustomParams
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.OpportunityScheduleItemView

import io.intercom.android.sdk.Intercom
import io.reactivex.disposables.CompositeDisposable

import java.text.DateFormatSymbols
import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.ISODateTimeFormat

import timber.log.Timber

/**
 * The CompositeDisposable goes to the base presenter, which owns every subscription added through
 * addSubscription. The five interactors cover opportunities, chat, analytics, translation and
 * organization settings.
 */
class OpportunityInfoFragmentPresenter(
    disposable: CompositeDisposable,
    private val iOpportunityInteractor: IOpportunityInteractor,
    private val iChatInteractor: IChatInteractor,
    private val iAnalyticsInteractor: IAnalyticsInteractor,
    private val iTranslateInteractor: ITranslateInteractor,
    private val iOrganizationInteractor: IOrganizationInteractor
) :
    BaseFragmentPresenter<OpportunityInfoFragmentView, OpportunityInfoFragmentRouter>(disposable),
    IOpportunityInfoFragmentPresenter {

    /**
     * Filled asynchronously by the getOpportunityShareLink callback in onViewCreated. Until that
     * callback runs it stays empty, and an add-to-calendar click in that window passes the empty
     * string.
     */
    private var shareLink: String = ""
    /**
     * Holds the current expanded state of the schedule list. loadSchedule stores its argument
     * here, so each expand click passes the negation and the list toggles.
     */
    private var scheduleExpanded: Boolean = false

    /**
     * True while the view shows the untranslated title and subtitle. A translate click either
     * restores the originals or fetches translations, depending on this flag.
     */
    private var isOriginalText = true
    /**
     * Assigned only by loadContact after a successful response. The phone and email click handlers
     * read it, and getOrganizationSettings reuses it instead of fetching the contact again.
     */
    lateinit var opportunityContact: OpportunityContact
    /**
     * Assigned from the admin response in loadAdmins, including when that response is empty.
     */
    lateinit var opportunityAdmins: List<AdminProfileModel>
    /**
     * Taken from the "OPPORTUNITY" argument, or an empty OpportunityInfoModel when the argument is
     * missing. onViewCreated casts it to either OpportunityInfoModel or OpportunitySearchModel to
     * read its organization.
     */
    lateinit var opportunity: BaseOpportunityModel
    /**
     * The action the main button offers. It starts from the "VO_STATE" argument and becomes CANCEL
     * when the user is pending. handleActionClick, getOrganizationSettings and loadSchedule all
     * branch on it.
     */
    lateinit var screenState: OpportunityInfoAction
    /**
     * Stays 0 when the opportunity has no organization. It is sent with analytics, join and leave
     * requests, the settings request and the organization screen.
     */
    private var organizationId = 0

    /**
     * The order matters: referral fields are cleared, then state is read, then the view is bound.
     * organizationId is set before the settings request, and admins, translation wiring, the
     * schedule and the report link follow.
     */
    override fun onViewCreated() {
        super.onViewCreated()
        // The five referral fields are reset as one batch. If any assignment throws, the batch is
        // cancelled and the exception rethrown, so no partial change is committed.
        ApplicationPreferences.run {
            beginBulkEdit()
            try {
                referralGroupId = ""
                referralOrganizationId = ""
                referralPhone = ""
                referralVoId = ""
                referralVoIsPrivate = false
            } catch (e: Exception) {
                cancelBulkEdit()
                throw e
            }
            commitBulkEdit()
        }
        // A missing state argument defaults to JOIN.
        screenState =
            arguments.getSerializable("VO_STATE") as OpportunityInfoAction? ?: JOIN
        opportunity =
            arguments.getParcelable("OPPORTUNITY") ?: OpportunityInfoModel()
        // Everything in this block runs only when a view is attached. Otherwise organizationId
        // stays 0 and no click streams are subscribed.
        getView()?.run {
            showPinned(opportunity.isPinned == true)
            // A pending user overrides the passed state. This happens before setAction below, so
            // the button shows the cancel variant.
            if (opportunity.userPending)
                screenState = CANCEL

            // The share button appears only when publicType is exactly true; null counts as false.
            showShareButton(opportunity.publicType == true)

            addSubscription(onBackClick().subscribe {
                doBackPress()
            })

            // Join and leave clicks both go to handleActionClick, so what the button does depends
            // only on screenState at click time.
            addSubscription(onJoinClick().subscribe {
                handleActionClick()
            })
            addSubscription(onLeaveClick().subscribe {
                handleActionClick()
            })

            // ACTION_DIAL opens the dialer with the contact's number filled in; nothing is called
            // directly. The number comes from the contact stored by loadContact.
            addSubscription(onPhoneClick().subscribe {
                context.startActivity(
                    Intent(
                        Intent.ACTION_DIAL,
                        Uri.fromParts("tel", opportunityContact.phoneNumber, null)
                    )
                )
            })

            addSubscription(onReadMoreClick().subscribe {
                getView()?.expandSubtitle()
            })

            addSubscription(
                onLocationClick().subscribe {
                    // A coordinate of exactly 0.0 is treated as missing, and the click then does
                    // nothing.
                    if (opportunity.latitude != 0.0 && opportunity.longitude != 0.0) {
                        // For example, latitude 32.1, longitude 34.8 and location "Park" give
                        // "geo:32.1,34.8?q=Park".
                        val geoUri = "geo:" + opportunity.latitude + "," + opportunity.longitude + "?q=" + opportunity.location
                        val intent =
                            Intent(Intent.ACTION_VIEW, Uri.parse(geoUri))
                        val packageManager = context.packageManager
                        // Lists every activity that can handle the geo intent. GET_RESOLVED_FILTER
                        // also returns the filter each one matched.
                        val activities =
                            packageManager.queryIntentActivities(
                                intent,
                                PackageManager.GET_RESOLVED_FILTER
                            )
                        val isIntentSafe = activities.isNotEmpty()
                        if (isIntentSafe) {
                            // Only navigation apps are offered
                            val mapApps = ArrayList<ResolveInfo>()
                            // Keeps only activities whose package name contains one of three fixed
                            // fragments. The dialog gets the filtered list, which can be empty
                            // even when handlers were found.
                            activities.forEach {
                                val packageName = it.activityInfo.packageName
                                if (packageName.contains("com.waze")
                                    || packageName.contains("com.tranzmate")
                                    || packageName.contains("com.google.android.apps.maps")
                                ) {
                                    mapApps.add(it)
                                }
                            }
                            getView()?.showListDialog(
                                mapApps,
                                Uri.parse(geoUri)
                            )
                        }
                    }
                }
            )
            // Opens a chooser with an empty title over a mailto intent for the contact's email.
            addSubscription(onEmailClick().subscribe {
                context.startActivity(
                    Intent.createChooser(
                        Intent(
                            Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", opportunityContact.email, null)
                        ), ""
                    )
                )
            })

            setTitle(opportunity.name)
            setSubtitle(opportunity.description)

            // Receives the subtitle's line count. The read-more button appears only above two
            // lines: three lines shows it, two do not. Errors are logged.
            addSubscription(onLinesCount().subscribe(
                {
                    if (it > 2)
                        getView()?.showReadMoreButton()
                },
                {
                    Timber.e(it)
                }
            ))

            // Clicks on the organization name do nothing when the opportunity is parented by a
            // municipality.
            addSubscription(onOrgNameClicks().subscribe {
                if (!opportunity.isParentedByMunicipality)
                    router?.openOrganization(organizationId)
            })

            // The share link is built asynchronously from id, name, image and description; a null
            // description is sent as "".
            getOpportunityShareLink(
                context,
                SimpleOpportunity(
                    opportunity.id, opportunity.name, opportunity.description ?: "", opportunity.image
                )
            ) {
                shareLink = it
            }

            // A flexible or multiple schedule with allDays exactly false opens the router's
            // calendar screen and stops. Every other case adds one event directly with the current
            // shareLink, including allDays null or true and single or continuous schedules.
            addSubscription(onAddToCalendarClicks().subscribe {
                if (opportunity.scheduleType == ScheduleType.FLEXIBLE || opportunity.scheduleType == ScheduleType.MULTIPLE) {
                    if (opportunity.allDays == false) {
                        router?.openAddToCalendar(opportunity)
                        return@subscribe
                    }
                }
                addSingleEventToCalendar(
                    context,
                    opportunity,
                    shareLink
                )

            })

            // The two model types keep the organization in different fields. Only the search
            // model's image is passed through addTypeToUrl with type 0. organizationId is assigned
            // here because getOrganizationSettings, called just below, reads it.
            if (opportunity is OpportunityInfoModel) {
                setOrgName(
                    (opportunity as OpportunityInfoModel).parentOrganization?.name
                )
                setOrgImage(
                    (opportunity as OpportunityInfoModel).parentOrganization?.image
                )
                organizationId =
                    (opportunity as OpportunityInfoModel).parentOrganization?.id
                        ?: 0
            } else {
                setOrgName(
                    (opportunity as OpportunitySearchModel).organization?.name
                )
                setOrgImage(
                    ImageUrlProcessor.addTypeToUrl(
                        (opportunity as OpportunitySearchModel).organization?.image,
                        0
                    )
                )
                organizationId =
                    (opportunity as OpportunitySearchModel).organization?.id
                        ?: 0
            }
            getOrganizationSettings()

            // Uses screenState after the pending override above.
            setAction(screenState)
            setDistance(opportunity.distance)
            setImage(opportunity.image)
            setSpotsLeft(
                opportunity.availablePositions
            )
            // The virtual and expired labels are independent, so both can show.
            if (opportunity.isVirtual)
                getView()?.showVirtualLabel()

            if (opportunity.opportunityStatus == OpportunityStatus.EXPIRED)
                getView()?.showExpiredLabel()

            // The location text is set at once. The map is set 300 ms later on the main looper.
            // Inside run, this is the view, so the qualified this reads the presenter's
            // opportunity.
            opportunity.location?.takeIf { it.isNotEmpty() }?.let {
                setLocation(opportunity.location)
                Handler(Looper.getMainLooper()).postDelayed({
                    setMap(
                        LatLng(
                            this@OpportunityInfoFragmentPresenter.opportunity.latitude,
                            this@OpportunityInfoFragmentPresenter.opportunity.longitude
                        )
                    )
                }, 300)
            }
        }

        // Admins load 200 ms later, outside the view block, so the request is made even when no
        // view was attached here.
        Handler(Looper.getMainLooper()).postDelayed({
            loadAdmins()
        }, 200)

        addSubscription(getView()?.onExpandScheduleClicks()?.subscribe {
            loadSchedule(!scheduleExpanded)
        })

        // The translate button shows when the selected language differs from either the name or
        // the description language. "iw" is mapped to "he" first so both codes count as the same
        // language. For example, selected "he" with name "iw" and description "he" hides the
        // button.
        getView()?.showTranslateButton(
            PersistencePreference.selectedLanguageCode != (if (opportunity.nameLanguage == "iw") "he" else opportunity.nameLanguage)
                    || PersistencePreference.selectedLanguageCode != (if (opportunity.descriptionLanguage == "iw") "he" else opportunity.descriptionLanguage)
        )
        addSubscription(
            getView()
                ?.onTranslateClicks()
                ?.subscribe {
                    // Restoring the originals needs no request: the flag flips back and the stored
                    // name and description are shown again.
                    if (isOriginalText.not()) {
                        isOriginalText = true
                        getView()?.apply {
                            setTranslationLoading(false)
                            setTranslateButtonText(isOriginalText)
                            setTitle(opportunity.name)
                            setSubtitle(opportunity.description)
                        }
                    } else {
                        getView()?.setTranslationLoading(true)
                        iAnalyticsInteractor.sendEvent(
                            "translate_vo",
                            organizationId = organizationId,
                            entityId = opportunity.id
                        )
                        // The description is translated first, then flatMap requests the name
                        // translation. Each doOnNext updates its text, falling back to the
                        // original when no translation comes back. The flag becomes false only
                        // once the name result reaches subscribe; an error only clears the loading
                        // state.
                        addSubscription(
                            iTranslateInteractor.translateText(
                                opportunity.description ?: "",
                                opportunity.descriptionLanguage
                            )
                                .doOnNext {
                                    it.body()?.let {
                                        getView()?.setSubtitle(
                                            it.data?.translations?.firstOrNull()?.translatedText
                                                ?: opportunity.description
                                        )
                                    }
                                }
                                .flatMap {
                                    iTranslateInteractor.translateText(
                                        opportunity.name,
                                        opportunity.nameLanguage
                                    )
                                }.doOnNext {
                                    it.body()?.let {
                                        getView()?.setTitle(
                                            it.data?.translations?.firstOrNull()?.translatedText
                                                ?: opportunity.name
                                        )
                                    }
                                }
                                .subscribe({
                                    isOriginalText = false
                                    getView()?.apply {
                                        setTranslationLoading(false)
                                        setTranslateButtonText(isOriginalText)
                                    }
                                }, {
                                    getView()?.setTranslationLoading(false)
                                })
                        )
                    }
                }
        )

        loadSchedule(scheduleExpanded)
        createReportLink()
    }

    /**
     * Builds the report text from an HTML string. The range of its first underline span becomes a
     * clickable span that sends an analytics event and opens the support messenger.
     */
    private fun createReportLink() {
        val text = context.getString(R.string.report_vo_title)
        val spannableText = fromHtml(text)
        val simpleText = SpannableStringBuilder(spannableText)
        val underlineSpans = simpleText.getSpans(0, simpleText.length, UnderlineSpan::class.java)
        val span = underlineSpans[0]
        var spanStart = simpleText.getSpanStart(span)
        var spanEnd = simpleText.getSpanEnd(span)
        simpleText.setSpan(
            object : ClickableSpan() {
                override fun onClick(spannableText: View) {
                    iAnalyticsInteractor.sendEvent(
                        "support_button_vo_page",
                        entityId = opportunity.id
                    )
                    // Makes the text view redraw after the click.
                    spannableText.postInvalidate()
                    showReportBot()
                }

                // Only linkColor is set and super is not called, so ClickableSpan's own recoloring
                // and underline are not applied. The underline comes from the HTML span that
                // remains in the text.
                override fun updateDrawState(ds: TextPaint) {
                    ds.linkColor = ContextCompat.getColor(context, R.color.dark_grey)
                }
            },
            spanStart,
            spanEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The link is built every time but handed to the view only when the opportunity is not
        // expired.
        if (opportunity.opportunityStatus != OpportunityStatus.EXPIRED) {
            getView()?.setReportLink(simpleText)
        }
    }

    /**
     * Fetches the organization's settings to decide on contact display. Contacts are hidden only
     * in the JOIN or CANCEL state when hideContactInfo is true, so a joined user (LEAVE) always
     * sees them. The contact is fetched once and then reused. A missing contact id skips all of
     * this, and errors are ignored.
     */
    private fun getOrganizationSettings() {
        addSubscription(
            iOrganizationInteractor.getOrganizationSettings(organizationId)
                .subscribe(
                    { response ->
                        response.body()?.let { organizationSettings ->
                            val hideContacts =
                                (screenState == JOIN || screenState == CANCEL) &&
                                        organizationSettings.hideContactInfo == true

                            opportunity.contact?.let {
                                if (! ::opportunityContact.isInitialized) {
                                    loadContact(it, hideContacts)
                                } else {
                                    getView()?.run {
                                        setEmail(opportunityContact.email)
                                        setPhone(opportunityContact.phoneNumber.toString())
                                        setContact(opportunityContact.firstName + " " + opportunityContact.lastName)
                                        hideContactInfo(hideContacts)
                                    }
                                }
                            }
                        }
                    },
                    {}
                ))
    }

    /**
     * Errors are ignored. The view gets the admin list only when the response is not empty.
     */
    private fun loadAdmins() {
        addSubscription(
            iOpportunityInteractor.getAdmins(opportunity.id)
                .subscribe(
                    { data ->
                        opportunityAdmins = data.data
                        if (!data.isEmpty()) {
                            getView()?.setAdmins(data.data)
                        }
                    },
                    {}
                )
        )
    }

    /**
     * JOIN joins at once. CANCEL and LEAVE only open a confirmation dialog on the view.
     */
    private fun handleActionClick() {
        when (screenState) {
            JOIN -> {
                joinOpportunity()
            }

            CANCEL -> {
                getView()?.showCancelDialog()
            }

            LEAVE -> {
                getView()?.showLeaveDialog()
            }
        }
    }

    /**
     * Shows loading and sends the leave request. On a successful response it navigates back. One
     * second later it posts OpportunityLeftEvent on RxBus from the Timer's own thread, not the
     * main thread. A thrown error shows its text.
     */
    override fun leaveOpportunity() {
        getView()?.showLoading()
        addSubscription(
            iOpportunityInteractor.leaveOpportunity(
                opportunity,
                organizationId
            )
                .subscribe(
                    {
                        getView()?.hideLoading()
                        // A refused leave stays on this screen with an error.
                        if (!it.isSuccessful) {
                            getView()?.showError(context.getString(R.string.error_something_went_wrong))
                            return@subscribe
                        }
                        doBackPress()
                        Timer().schedule(object : TimerTask() {
                            override fun run() {
                                RxBus.get().post(OpportunityLeftEvent(opportunity, organizationId))
                            }
                        }, 1000)
                    },
                    {
                        getView()?.hideLoading()
                        getView()?.showError(it.toString())
                    }
                )
        )
    }

    /**
     * Chatting with your own profile shows an error without any request. Otherwise the chat is
     * opened only when the response has a body, and loading is hidden in every outcome.
     */
    override fun onChatWithAdminClick(profileId: Int) {
        if (profileId == ApplicationPreferences.currentProfileId) {
            getView()?.showError(context.getString(R.string.personal_room_with_one_user_error))
            return
        }
        getView()?.showLoading()
        addSubscription(
            iChatInteractor.createPersonalChat(profileId)
                .subscribe({ response ->
                    response.body()?.let {
                        router?.openChatWithAdmin(response.body()!!)
                    }
                    getView()?.hideLoading()
                },
                    {
                        getView()?.hideLoading()
                    })
        )
    }

    override fun onAdminProfileClick(it: AdminProfileModel) {
        router?.openAdminProfile(it)
    }


    /**
     * Only reports the click on the inactive share icon; no sharing happens.
     */
    override fun onOpportunityShareDisabledClicked() {
        RxBus.get()
            .post(
                AnalyticsEvent(
                    eventName = "share_inactiveicon_vopage",
                    opportunityId = opportunity.id,
                    userId = ApplicationPreferences.currentProfileId
                )
            )
    }

    /**
     * Reports the click, then keeps loading visible until the share dialog's callback runs.
     */
    override fun onOpportunityShareClicked() {
        RxBus.get()
            .post(
                AnalyticsEvent(
                    eventName = "share_icon_vopage",
                    opportunityId = opportunity.id,
                    userId = ApplicationPreferences.currentProfileId
                )
            )
        getView()?.showLoading()
        context.showShareDialog(
            opportunity
        ) {
            getView()?.hideLoading()
        }
    }

    /**
     * Expired opportunities and those with availablePositions exactly 0 stop with a toast; null
     * positions pass. Consents are fetched next. With no consents, or all approved, the join
     * request is sent; otherwise the consent screen opens with the list. The join request's error
     * branch shows the thrown error's text.
     */
    private fun joinOpportunity() {

        if (opportunity.opportunityStatus == OpportunityStatus.EXPIRED) {
            Toast.makeText(context, R.string.vo_expired_popup_title, Toast.LENGTH_SHORT).show()
            return
        }
        if (opportunity.availablePositions != null && opportunity.availablePositions == 0) {
            Toast.makeText(context, R.string.vo_full_popup_title, Toast.LENGTH_SHORT).show()
            return
        }

        getView()?.showLoading()
        addSubscription(
            iOpportunityInteractor.getConsents(opportunity.id)
                .subscribe(
                    { response ->
                        if (response.body().isNullOrEmpty() ||
                            response.body()?.all { it.approved } == true
                        ) {
                            addSubscription(
                                iOpportunityInteractor.joinOpportunity(
                                    opportunity.id,
                                    organizationId
                                )
                                    .subscribe(
                                        { response ->
                                            getView()?.hideLoading()
                                            // A 403 carries a JSON error body whose "detail"
                                            // string is shown as the message, e.g. {"detail":"Not
                                            // allowed"} shows "Not allowed".
                                            if (response.code() == 403) {
                                                val messageText = Gson().fromJson(
                                                    response.errorBody()?.string(),
                                                    JsonObject::class.java
                                                ).get("detail").asString
                                                getView()?.showError(
                                                    messageText
                                                )
                                                return@subscribe
                                            }
                                            // The router receives the returned user status only
                                            // when the response has a body.
                                            response.body()?.let {
                                                router?.showUserJoined(opportunity, it.status)
                                            }
                                            // JOINED maps to LEAVE, and PENDING, any other status
                                            // or a null body map to CANCEL. The value is written
                                            // to the "VO_STATE" argument, which onViewCreated
                                            // reads. screenState and the button are not changed
                                            // here.
                                            val state =
                                                when (response.body()?.status) {
                                                    JOINED -> LEAVE
                                                    PENDING -> CANCEL
                                                    else -> CANCEL
                                                }
                                            arguments.putSerializable(
                                                "VO_STATE",
                                                state
                                            )
                                        },
                                        {
                                            getView()?.hideLoading()
                                            getView()?.showError(it.toString())
                                        }
                                    )
                            )
                        } else {
                            router?.showConsentScreen(
                                opportunity,
                                response.body()!!
                            )
                            getView()?.hideLoading()
                        }
                    },
                    {
                        getView()?.hideLoading()
                        getView()?.showError(it.toString())
                    }
                )
        )
    }

    /**
     * Stores the fetched contact, then fills email, phone and "first last" name on the view and
     * applies the hide flag. Errors are ignored.
     */
    private fun loadContact(contactId: Int, hideContacts: Boolean) {
        addSubscription(
            iOpportunityInteractor.getContact(contactId)
                .subscribe(
                    { response ->
                        response.body()?.let {
                            this.opportunityContact = it
                            getView()?.run {
                                setEmail(opportunityContact.email)
                                setPhone(opportunityContact.phoneNumber.toString())
                                setContact(opportunityContact.firstName + " " + opportunityContact.lastName)
                                hideContactInfo(hideContacts)
                            }
                        }
                    },
                    {}
                ))
    }

    /**
     * The layout is inflated without a parent. The dialog is created before applyCustomParams, and
     * the confirm button cancels it.
     */
    override fun showPinInfoDialog() {
        val pinDialogLayout = LayoutInflater.from(
            context
        )
            .inflate(R.layout.pinned_opportunity_dialog_layout, null)
        val pinDialog = AppCompatDialog(context, R.style.DefaultAlertDialogStyle).apply {
            setContentView(pinDialogLayout)
            create()
            applyCustomParams()
        }
        pinDialogLayout.findViewById<ExtendedButton>(R.id.pinned_opportunity_info_confirm_btn)
            .setOnClickListener {
                pinDialog.cancel()
            }
        pinDialog.show()
    }

    private fun showReportBot() {
        Intercom.client().displayMessenger()
    }

    /**
     * Rebuilds the whole schedule section from a cleared view. An empty time zone name becomes
     * null, and forID(null) gives the default zone. A 24-hour device uses "HH" without a marker;
     * otherwise "hh" plus " a".
     */
    @SuppressLint("ResourceType")
    fun loadSchedule(expanded: Boolean) {
        val timeZone = opportunity.timeZoneName.takeUnless { it.isEmpty() }
        val dateTimeZone = DateTimeZone.forID(timeZone)
        val amPmKeyword =
            if (DateFormat.is24HourFormat(context)) "" else " a"
        val hourKeyword = if (DateFormat.is24HourFormat(context)) "HH" else "hh"
        scheduleExpanded = expanded
        getView()?.clearScheduleView()
        // The collapsed limit counts time slots, not days. For example, Monday with 3 slots and
        // Tuesday with 5 gives a count of 8: the first 7 slots show and showExpanded gets (true,
        // 1).
        val daysToShowCount = if (expanded) {
            Int.MAX_VALUE
        } else {
            7
        }

        // An empty or null end date means now. Otherwise it is parsed and moved to the
        // opportunity's zone. The result feeds the expiration text, whose prefix is bold.
        val scheduleEndDate =
            if (opportunity.endDate?.isEmpty() == true || opportunity.endDate == null) {
                DateTime()
            } else {
                ISODateTimeFormat.dateTimeParser()
                    .parseDateTime(opportunity.endDate)
                    .withZone(dateTimeZone)
            }
        val expirationDateStartString = context.getString(R.string.opportunity_info_expiration_date)
        val sb = SpannableStringBuilder(
            expirationDateStartString + " " + DateTimeFormat.forPattern(DateTimeHelper.DATE_FORMAT)
                .withLocale(Locale.US)
                .print(scheduleEndDate)
        )
        sb.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            expirationDateStartString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The time zone note appears only when the opportunity's zone differs from the device
        // default, and it shows the device's current offset.
        if (DateTimeZone.getDefault().id != dateTimeZone.id) {
            getView()?.setTimezone(getCurrentTimeZoneOffset())
        }
        // Add-to-calendar appears only for a non-all-day opportunity that the user has joined
        // (LEAVE) and that is not expired.
        if (opportunity.allDays == false)
            if (screenState == LEAVE) {
                if (this.opportunity.opportunityStatus != OpportunityStatus.EXPIRED) {
                    getView()?.showAddToCalendar()
                }
            }
        // US short weekday names are used to match the day names in the schedule data.
        val dfs = DateFormatSymbols(Locale.US)
        val shortDays = dfs.shortWeekdays
        when (opportunity.scheduleType) {
            // Shows Start and End rows. U+202A is a left-to-right embedding, so the date and time
            // keep their order in right-to-left layouts. Both dates are parsed without a zone and
            // shifted by the hours (first) and minutes (second) from getTimeZoneOffsetForUser.
            CONTINUES, SINGLE -> {
                val formatter =
                    DateTimeFormat.forPattern("\u202A" + DateTimeHelper.DATE_FORMAT + " - " + hourKeyword + ":mm" + amPmKeyword)
                        .withLocale(Locale.US)
                val scheduleStartDate =
                    if (opportunity.startDate?.isEmpty() == true || opportunity.startDate == null) {
                        DateTime()
                    } else {
                        ISODateTimeFormat.dateTimeParser()
                            .parseDateTime(opportunity.startDate)
                    }
                val eventStartWithOffset =
                    dateTimeZone.getTimeZoneOffsetForUser(scheduleStartDate).let {
                        scheduleStartDate.plusHours(it.first).plusMinutes(it.second)
                    }
                val scheduleEndDate =
                    if (opportunity.endDate?.isEmpty() == true || opportunity.endDate == null) {
                        DateTime()
                    } else {
                        ISODateTimeFormat.dateTimeParser().parseDateTime(opportunity.endDate)
                    }
                val eventEndWithOffset =
                    dateTimeZone.getTimeZoneOffsetForUser(scheduleEndDate).let {
                        scheduleEndDate.plusHours(it.first).plusMinutes(it.second)
                    }

                getView()?.addScheduleView(
                    OpportunityScheduleItemView(context).apply {
                        setDay(context.getString(R.string.opportunity_info_schedule_start))

                        setSchedule(formatter.print(eventStartWithOffset))
                    }
                )

                getView()?.addScheduleView(OpportunityScheduleItemView(context).apply {
                    setDay(context.getString(R.string.opportunity_info_schedule_end))
                    setSchedule(formatter.print(eventEndWithOffset))

                })

            }

            // allDays true shows only the flexible-time text. Otherwise slots are normalized with
            // the offset taken at the current moment, then grouped by day in first-seen order.
            ScheduleType.FLEXIBLE, ScheduleType.MULTIPLE -> {

                val formatter =
                    DateTimeFormat.forPattern("$hourKeyword:mm$amPmKeyword").withLocale(Locale.US)
                if (opportunity.allDays == true) {
                    getView()?.setSchedule(
                        SpannableStringBuilder(
                            context.getString(R.string.opportunity_info_flexible_time)
                        )
                    )
                } else {
                    // An empty or null schedule returns here, before showExpirationDate, so no
                    // expiration text is shown either.
                    val schedule = opportunity.schedule.takeIf {
                        it?.isNotEmpty() == true
                    } ?: return
                    val currentTime = DateTime.now()
                    val timeOffset = dateTimeZone.getTimeZoneOffsetForUser(currentTime)
                    val withOffset = getNormalizedSchedule(
                        schedule = opportunity.schedule!!,
                        timeOffset
                    )
                    var count = 0
                    withOffset.groupBy { it.day }.forEach { (day, schedule) ->
                        var text = day
                        if (text.isNotEmpty()) {
                            // Capitalizes the first letter, "mon" to "Mon", to match the US names.
                            // shortWeekdays is indexed by Calendar day with index 0 empty, so
                            // "Mon" gives index 2, which then selects the device-locale name.
                            text = text[0].let { if (it.isLowerCase()) it.titlecase(Locale.US) else it.toString() } + text.substring(
                                1
                            )
                        }
                        // Schedule days come as US short names; show them in the device locale
                        val dayIndex = shortDays.indexOf(text)
                        val dfs = DateFormatSymbols()
                        text = dfs.shortWeekdays[dayIndex]
                        var scheduleTitle = ""
                        // Each slot's start and end are parsed as HH:mm:ss local times and printed
                        // in the device's hour style. Slots under the limit are joined with
                        // newlines, and count grows for every slot, shown or not.
                        schedule.forEachIndexed { i, entity ->
                            val startFormatterFrom =
                                DateTimeFormat.forPattern("HH:mm:ss").withZone(dateTimeZone)
                            val scheduleStartDate = startFormatterFrom.parseLocalTime(
                                entity.startTime
                            )
                            val scheduleEndDate =
                                startFormatterFrom.parseLocalTime(entity.endTime)
                            val localSchedule =
                                "\u202A" + formatter.print(scheduleStartDate) + " - " + formatter.print(
                                    scheduleEndDate
                                )
                            if (count < daysToShowCount)
                                scheduleTitle += if (i > 0) "\n$localSchedule" else "$localSchedule"
                            count++
                        }
                        // A day whose slots all lie beyond the limit ends with an empty title and
                        // gets no row.
                        if (scheduleTitle.isNotEmpty())
                            getView()?.addScheduleView(OpportunityScheduleItemView(context).apply {
                                setDay(text)
                                setSchedule(scheduleTitle)
                            }
                            )

                    }
                    // Runs when slots exceed the limit or the list is expanded. The first argument
                    // tells the view whether to offer expanding; collapsed with 10 slots it passes
                    // (true, 3).
                    if (count > daysToShowCount || expanded) {
                        getView()?.showExpanded(
                            expanded.not(), (count - daysToShowCount)
                        )
                    }
                }

                // Only flexible and multiple schedules reach the expiration text.
                getView()?.showExpirationDate(sb)
            }
            else -> {

            }
        }
    }

    /**
     * Each state carries the resource ids setAction uses for the button's label, text color and
     * background. LEAVE and CANCEL share color and background and differ only in label.
     */
    enum class OpportunityInfoAction(val text: Int, val textColor: Int, val buttonBackground: Int) {
        JOIN(
            R.string.opportunity_info_join,
            R.color.tribu_button_text_selector,
            R.drawable.blue_button_bg
        ),
        LEAVE(
            R.string.join_opportunity_action_button_leave,
            R.color.blue_blue,
            R.drawable.blue_stroke_button_bg_1dp
        ),
        CANCEL(
            R.string.join_opportunity_action_button_cancel,
            R.color.blue_blue,
            R.drawable.blue_stroke_button_bg_1dp
        )
    }

}
