/*
 * Presenter for an organization details screen: it takes the organization from the fragment
 * arguments or loads it by id, fills the view, and then checks the user's own organizations to
 * decide whether to offer join, cancel or leave. The join click reads currentOrganization, which
 * is set only when the own-organizations request returns. A matching pending or joined entry opens
 * a dialog. Otherwise showJoinOrgScreen loads settings, additional fields and groups in turn. It
 * then either joins the single deepest group directly or opens the join page. The organization,
 * currentOrganization and the referral id captured at construction are shared by these steps.
 */
package com.telvaro.tribu.ui.fragment.organization.info

import android.os.Handler
import android.os.Looper

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telvaro.general.R
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.chat.IChatInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.model.AwaitReferalPush
import com.telvaro.tribu.core.model.JoinGroup
import com.telvaro.tribu.core.model.OrganizationJoinBody
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.organization.model.Group
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.preference.PersistencePreference
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class OrganizationInfoFragmentPresenter(disposable: CompositeDisposable,
                                        private val iOrganizationInteractor: IOrganizationInteractor,
                                        private val iAnalyticsInteractor: IAnalyticsInteractor,
                                        private val iChatInteractor: IChatInteractor)
    : BaseFragmentPresenter<OrganizationInfoFragmentView, OrganizationInfoFragmentRouter>(disposable), IOrganizationInfoFragmentPresenter {


    lateinit var organization: Organization
    private lateinit var currentOrganization: Organization
    /**
     * Read when the presenter is built, so it keeps the referral organization id even though
     * onViewCreated clears the preference straight after.
     */
    private val referalOrgId = ApplicationPreferences.referralOrganizationId

    override fun onViewCreated() {
        super.onViewCreated()
        // Clearing the stored referral means later screens no longer see it, while this presenter
        // still uses the copy in referalOrgId.
        ApplicationPreferences.referralOrganizationId = ""
        // A full Organization parcelable skips the network; otherwise the screen fetches it by the
        // "organization_id" argument.
        if (arguments.containsKey("organization")) {
            organization = arguments.getParcelable("organization")!!
            prepareDate()
            return
        }
        view?.showLoading()
        val orgId = arguments.getInt("organization_id")
        addSubscription(iOrganizationInteractor.getOrganization(orgId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    organization = it.body()!!
                    if (organization.isMunicipality) {
                        getView()?.hideLoading()
                        doBackPress()
                        return@Consumer
                    }
                    prepareDate()
                    getView()?.hideLoading()
                }, Consumer {
                    view?.hideLoading()
                    doBackPress()
       }))
    }

    private fun prepareDate() {
        view?.apply {
            addSubscription(onJoinClick().subscribe {
                // The ids match only when the user's own list contained this organization, so the
                // click becomes a cancel or leave dialog instead of a join.
                if (currentOrganization.id == organization.id) {
                    when (currentOrganization.status) {
                        UserStatus.PENDING -> {
                            iAnalyticsInteractor.sendEvent("cancel_org_request")
                            getView()?.showCancelDialog(currentOrganization.getFullName())
                        }
                        UserStatus.JOINED -> {
                            iAnalyticsInteractor.sendEvent("leave_from_org")
                            getView()?.showLeaveDialog(currentOrganization.getFullName())
                        }
                        else -> {}
                    }
                    return@subscribe
                } else if (referalOrgId?.isNotEmpty() == true) {
                    // Only the part before the first "." is compared, so a stored id of "42.7"
                    // counts as a referral join only when organization.id is 42.
                    showJoinOrgScreen(referalOrgId.substringBefore(".").toInt() == organization.id)
                } else {
                    showJoinOrgScreen(false)
                }
            })
            addSubscription(onBackClick().subscribe { doBackPress() })
            addSubscription(onReadMoreClick().subscribe { expandSubtitle() })
            // onLinesCount reports the subtitle's line count; the read-more button appears only
            // above two lines.
            addSubscription(onLinesCount().subscribe({
                if (it > 2) {
                    showReadMoreButton()
                }
            }, { Timber.e(it) }))
            showOrgImage(this)
            setTitle(organization.getFullName())
            setSubtitle(organization.description ?: "")

            // takeIf on the view only gates the call: a null or blank phone, email or location
            // leaves that field unset.
            takeIf { !organization.phoneNumber.isNullOrBlank() }?.let {
                setPhone(organization.phoneNumber!!)
            }
            takeIf { !organization.email.isNullOrBlank() }?.let {
                setEmail(organization.email!!)
            }

            takeIf { !organization.location.isNullOrBlank() }?.let {
                setLocation(organization.location!!)
            }
            if (organization.hasLocation()) {
                // The map is posted to the main looper 400 ms later instead of being drawn inline
                // with the rest of the setup.
                Handler(Looper.getMainLooper()).postDelayed({
                    showMap(LatLng(organization.latitude!!, organization.longitude!!))
                }, 400)
            }
        }

        addSubscription(iOrganizationInteractor.ownOrganizations
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Picks this organization from the user's own list; a null body or no match
                    // falls back to a default Organization().
                    currentOrganization = it.body()?.find { it.id == organization.id }
                            ?: Organization()
                    // PENDING shows the cancel button and JOINED the leave button; any other
                    // status shows none of the three.
                    if (currentOrganization.id == organization.id) {
                        when (currentOrganization.status) {
                            UserStatus.PENDING -> getView()?.showCancelButton()
                            UserStatus.JOINED -> getView()?.showLeaveButton()
                            else -> {}
                        }
                    }
                    else if (currentOrganization.isHidden || currentOrganization.id == -1) {
                        getView()?.showJoinButton()
                    }
                }, {
                    Timber.e(it)
                    // On failure the default Organization() is used, so a join click takes the
                    // join path instead of a dialog.
                    currentOrganization = Organization()
                }))
        // Admins are requested 200 ms after the rest of the screen setup.
        Handler(Looper.getMainLooper()).postDelayed({ loadAdmins() }, 200)
    }

    override fun leaveOrganization() {
        view?.showLoading()
        iOrganizationInteractor.load(iOrganizationInteractor.leaveOrganization(organization.id),
                {
                    // Drops the left organization's id from the saved search filter and stores the
                    // filter back; a null id array stays null.
                    PersistencePreference.getSearchOpportunityFilter().apply {
                        organizationIds = organizationIds?.filter { it != organization.id }
                                ?.toIntArray()
                        PersistencePreference.setSearchOpportunityFilter(this)
                    }
                    view?.hideLoading()
                    // currentOrganization still holds the status from before the request:
                    // cancelling a pending request just goes back, leaving a joined organization
                    // opens the leave screen.
                    when (currentOrganization.status) {
                        UserStatus.PENDING -> doBackPress()
                        UserStatus.JOINED -> router?.showLeaveScreen()
                        else -> {}
                    }
                }, {
            view?.hideLoading()
            view?.showError(it.toString())
        })
    }

    override fun logLeaveDiscard() {
        iAnalyticsInteractor.sendEvent("leave_org_discard")
    }

    override fun logCancelDiscard() {
        iAnalyticsInteractor.sendEvent("cancel_org_request_discard")
    }

    private fun loadAdmins() {
        addSubscription(iOrganizationInteractor.getAdmins(organization.id)
                .subscribe({
                    // An empty admins result leaves the view as it is, and errors are ignored.
                    if (!it.isEmpty()) {
                        view?.setAdmins(it.data)
                    }
                }, {}))
    }

    private fun showOrgImage(view: OrganizationInfoFragmentView) {
        // The same placeholder drawable is shown while loading and when the image fails.
        GlideApp.with(context)
                .load(ImageUrlProcessor.addTypeToUrl(organization.image, 1))
                .placeholder(R.drawable.org_screen_placeholder)
                .error(R.drawable.org_screen_placeholder)
                .into(view.imageView)
    }

    /**
     * Follows chains of single subgroups: for A with only child B, and B without subgroups, the
     * result is false, so A counts as having no branching.
     */
    private fun hasNestedGroups(group: Group): Boolean {
        return if(group.hasNestedGroups() && group.subGroups?.size == 1) {
            hasNestedGroups(group.subGroups!!.first())
        } else {
            group.hasNestedGroups()
        }
    }

    /**
     * Settings are stored on the organization first. If the fields are non-null and no default or
     * custom field is visible, groups are fetched, filtered by the referral VO id when one is
     * stored. One group without branching is joined directly; every other case opens the join
     * page.
     */
    private fun showJoinOrgScreen(referalJoin: Boolean) {
        view?.showLoading()
        iOrganizationInteractor.load(
                iOrganizationInteractor.getOrganizationSettings(organization.id),
                { settings ->
                    organization.settings = settings
                    iOrganizationInteractor.load(
                            iOrganizationInteractor.getAdditionalFields(organization.id),
                            { fields ->
                                if (fields != null && fields.defaultFields?.none { it.isVisible } == true
                                        && fields.customFields.none { it.isVisible }) {
                                    // A null defaultFields list makes the check false, so the join
                                    // page opens instead of loading groups.
                                    iOrganizationInteractor.load(
                                            iOrganizationInteractor.getGroups(organization.id,
                                                    ApplicationPreferences.referralVoId.takeIf { it.isNotEmpty() }?.toInt()),
                                            { groups ->
                                                if(groups != null) {
                                                    // Together with hasNestedGroups, getLastGroup
                                                    // descends the single-child chain to the one leaf
                                                    // group, which is then joined.
                                                    if (groups.data.size == 1 && !hasNestedGroups(groups.data.first())) {
                                                        val group = groups.data.firstOrNull()
                                                        if (group == null) {
                                                            view?.showError(groups.toString())
                                                            view?.hideLoading()
                                                        } else {
                                                            joinOrganization(getLastGroup(groups.data.first()), referalJoin)
                                                        }
                                                    } else {
                                                        showJoinPage(referalJoin)
                                                    }
                                                } else {
                                                    // A null groups result only hides loading and leaves
                                                    // the user on this screen.
                                                    view?.hideLoading()
                                                }
                                            }
                                    )

                                } else {
                                    showJoinPage(referalJoin)
                                }
                            }
                    )
                }, { error ->
            view?.hideLoading()
            view?.showError(error.toString())
        }
        )
    }

    /**
     * Always descends through the first subgroup until it reaches a group with no nested groups.
     */
    private fun getLastGroup(group: Group): Group {
        return if (group.hasNestedGroups()) {
            getLastGroup(group.subGroups!!.first())
        } else {
            group
        }
    }

    private fun joinOrganization(group: Group, referalJoin: Boolean) {
        addSubscription(iOrganizationInteractor.joinOrganization(organization.id, group.id, OrganizationJoinBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response ->
                    addSubscription(iOrganizationInteractor.ownOrganizations.subscribe({}, {}))
                    view?.hideLoading()
                    if (response.isSuccessful.not()) {
                        // On an HTTP error the body is parsed as JSON and its "error" member is
                        // shown; without one, the response's status message is shown.
                        val error = response.errorBody()?.string()
                                ?.let { Gson().fromJson(it, JsonObject::class.java)?.get("error") }
                        view?.showError(error?.toString() ?: response.message())
                        return@Consumer
                    }
                    // The three referral values are cleared as one bulk edit: an exception cancels
                    // the edit and is rethrown, otherwise it is committed with a blocking write.
                    ApplicationPreferences.beginBulkEdit()
                    try {
                        ApplicationPreferences.referralOrganizationId = ""
                        ApplicationPreferences.referralGroupId = ""
                        ApplicationPreferences.referralPhone = ""
                    } catch (e: Exception) {
                        ApplicationPreferences.cancelBulkEdit()
                        throw e
                    }
                    ApplicationPreferences.blockingCommitBulkEdit()
                    iAnalyticsInteractor.sendEvent("sent_join_org_request", organizationId = organization.id)
                    val joinGroup = response.body() as JoinGroup?
                    if (joinGroup?.status == UserStatus.PENDING) {
                        if (referalJoin && ApplicationPreferences.referralVoIsPrivate) {
                            if (ApplicationPreferences.referralVoId?.isNotEmpty() == true) {
                                ApplicationPreferences.awaitReferalOrgJoinPush = AwaitReferalPush(organization.id, ApplicationPreferences.referralVoId.toInt())
                            }
                            router?.showReferalPendingScreen()
                        } else {
                            router?.showPendingScreen()
                        }
                    } else {
                        // Any status other than PENDING, including a null body, is treated as
                        // success, and the flag tells the success screen whether this was a
                        // private-VO referral.
                        router?.showSuccessScreen(referalJoin && ApplicationPreferences.referralVoIsPrivate)
                    }
                }, Consumer {
                    view?.hideLoading()
                    view?.showError(it.toString())
                }))
    }

    private fun showJoinPage(referalJoin: Boolean) {
        view?.hideLoading()
        // The organization passed on already carries the settings loaded in showJoinOrgScreen.
        router?.showJoinOrganizationPage(organization, referalJoin)
    }
}
