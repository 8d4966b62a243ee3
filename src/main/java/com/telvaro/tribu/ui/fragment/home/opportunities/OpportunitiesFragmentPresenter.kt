/*
 * Shows the home list of opportunities grouped by organization. It reads the user's own
 * organizations and adds a public bucket with id -1, sends one search per bucket using the saved
 * filter, sort order and search text, and builds organizationsAdapter once every answer is in: one
 * section per organization, then a paged public section at the end. Search text, filter, sort,
 * changes to the user's organizations, network return and RxBus events all reload the list by
 * clearing organizationsAdapter and calling loadRecommendedOpportunities. Referral ids kept in
 * ApplicationPreferences are routed to an organization page, an opportunity page or a status
 * screen. onViewCreated must run first, because it creates the adapter that every reload clears.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities

import android.annotation.SuppressLint
import android.location.Location
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.thread.EventThread
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.opportunity.model.SearchOpportunityFilter
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.OpportunitySortBy
import com.telvaro.tribu.core.model.OpportunityStatus
import com.telvaro.tribu.core.model.PrivateOpportunityJoinErrorStatus
import com.telvaro.tribu.core.model.PrivateOpportunityStatus
import com.telvaro.tribu.core.model.UserAddress
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.event.CheckReferralEvent
import com.telvaro.tribu.core.model.event.InternetAvailableEvent
import com.telvaro.tribu.core.model.event.OpenNotificationOpportunityEvent
import com.telvaro.tribu.core.model.event.OpportunityLeftEvent
import com.telvaro.tribu.core.model.event.OpportunityStatusChangedEvent
import com.telvaro.tribu.core.model.room.opportunity.OpportunitySearchModel
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.preference.PersistencePreference
import com.telvaro.tribu.core.util.asLiveData
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.getLastKnownLocation
import com.telvaro.tribu.core.util.isLocationEnabled
import com.telvaro.tribu.core.util.showShareDialog
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.AdapterDataItem
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.DataType
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.OpportunityInteractListener
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.OrganizationSection
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.StickyGroupieAdapter
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.private_.PrivateOpportunityAdapter
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.private_.PrivateOpportunityHeaderItem
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.private_.PrivateOpportunityItem
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.publics.RecommendedOpportunityFooterViewHolder
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.publics.RecommendedOpportunityHeaderItem
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.publics.RecommendedOpportunityItem
import com.telvaro.tribu.ui.view.NewsFeedPopupMenu
import com.xwray.groupie.GroupieAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * The presenter is also the click listener passed to every opportunity item it creates, so item
 * clicks come back to onOpportunityClick and onOpportunityShareClick.
 */
class OpportunitiesFragmentPresenter constructor(
    private val disposable: CompositeDisposable,
    private val iOrganizationInteractor: IOrganizationInteractor,
    private val iOpportunityInteractor: IOpportunityInteractor,
    private var iProfileInteractor: IProfileInteractor
) :
    NestedFragmentPresenter<OpportunitiesFragmentView, OpportunitiesFragmentRouter>(disposable),
    IOpportunitiesFragmentPresenter, OpportunityInteractListener {


    /**
     * Built on the first createMenu call and reused on later calls, so feed actions are fetched
     * only once.
     */
    private var menu: NewsFeedPopupMenu? = null
    /**
     * Holds the click subscriptions of the current menu. createMenu disposes and refills this list
     * on each call, so repeated calls do not stack handlers that would open a screen twice.
     */
    private val menuClickSubscriptions = mutableListOf<Disposable>()
    /**
     * Created only on the first onViewCreated and kept when the view is recreated, so loaded
     * sections survive. Any method that clears it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var organizationsAdapter: StickyGroupieAdapter
    /**
     * Counts the user's organizations of any status, not only joined ones. The LiveData observer
     * reloads only when this count changes, for example from 2 to 3, and ignores changes that keep
     * the same size.
     */
    private var joinedOrgCount: Int =
        ApplicationPreferences.userOrganizations.size

    /**
     * The search text of the last load. Debounced input equal to it is ignored, and an empty value
     * means no text search.
     */
    private var searchQuery = ""
    /**
     * Sum of totalAmount over all buckets of the last complete load. onData shows it only while a
     * search or a non-default filter is active.
     */
    private var voCount = 0

    /**
     * The filter is loaded from persistence. checkFilteringOptions and
     * loadOrganizationsOpportunities change its address and coordinates in memory before each
     * search.
     */
    private var filters = PersistencePreference.getSearchOpportunityFilter()
    /**
     * checkFilteringOptions may switch this from DISTANCE to DATE_CREATED in memory when location
     * is off, without saving the switch.
     */
    private var ordering = PersistencePreference.opportunitySortBy
    /**
     * True only after the user picks a sort order; only then is the order passed to the filter
     * screen.
     */
    private var customOrder = PersistencePreference.opportunitySortCustomOrder


    /**
     * Stops a second next-page request for the public section from starting while one is still in
     * flight.
     */
    private var loadingMoreRecommended = false
    /**
     * Set by setUpAdapter only when the public bucket has results. It keeps the next-page URL that
     * loadMoreRecommendedOpportunities follows.
     */
    private var recommendedSection: OrganizationSection? = null

    /**
     * A null order is ignored. Both values are written in one bulk edit; if a write throws, the
     * edit is cancelled and the exception rethrown, so no partial change is committed and no
     * reload runs.
     */
    override fun setOrder(ordering: OpportunitySortBy?) {
        ordering?.let {
            customOrder = true
            this.ordering = it
            PersistencePreference.beginBulkEdit()
            try {
                PersistencePreference.opportunitySortBy = this.ordering
                PersistencePreference.opportunitySortCustomOrder = this.customOrder
            } catch (e: Exception) {
                PersistencePreference.cancelBulkEdit()
                throw e
            }
            PersistencePreference.commitBulkEdit()
            // Clearing is what lets new results appear, because setUpAdapter adds nothing while
            // the adapter still has items.
            organizationsAdapter.clear()
            loadRecommendedOpportunities()
        }
    }


    override fun onViewCreated() {
        super.onViewCreated()
        // On the first call a new adapter is made. When the view is recreated, the kept adapter is
        // reused, the progress bar is hidden and the search row comes back only if sections exist.
        if (::organizationsAdapter.isInitialized.not()) {
            organizationsAdapter = StickyGroupieAdapter()
        } else {
            getView()?.hideProgressBar(true)
            if (organizationsAdapter.itemCount != 0) {
                getView()?.showSearchRow()
            }
        }

        getView()?.setOrganizationsOpportunitiesAdapter(organizationsAdapter)
        checkReferralOrg()
        getView()?.showMapButton(true)

        // The observer is tied to the fragment's view lifecycle, so the view must be a Fragment here.
        ApplicationPreferences
            .asLiveData(ApplicationPreferences::userOrganizations)
            .observe((getView() as Fragment).viewLifecycleOwner,
                Observer {
                    // The title shows the organization name only when exactly one is joined; zero
                    // or several joined show the default logo.
                    val joined = it.filter { org -> org.status == UserStatus.JOINED }
                    if (joined.size == 1) {
                        getView()?.showOrgNameTitle(joined.first().name)
                    } else {
                        getView()?.showDefaultLogo()
                    }
                    // The reload depends on the list size, not the joined count, so a status
                    // change that keeps the size triggers no reload.
                    if (joinedOrgCount != it.size) {
                        joinedOrgCount = it.size
                        getView()?.hideProgressBar(false)
                        organizationsAdapter.clear()
                        loadRecommendedOpportunities()
                    }
                    // The banner asking the user to join is shown only when no organization has
                    // JOINED status.
                    getView()?.showJoinOrgBanner(it.any { org -> org.status == UserStatus.JOINED}.not())
                }
            )

        // The menu and the first load wait for the profile. Errors are ignored, so without a
        // profile emission this path loads nothing.
        addSubscription(
            iProfileInteractor.profile
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        createMenu()
                        loadRecommendedOpportunities()
                    },
                    { /*Ignore*/ })
        )
        getView()?.run {
            addSubscription(onSearchClearClick())

            addSubscription(
                joinOrgClicks().subscribe {
                    router?.showSearchOrganization()
                }
            )

            // The sort order is passed only when the user has chosen one; otherwise null is
            // passed.
            addSubscription(openFilter().
            subscribe { router?.openVoFilter(filters, if(customOrder) ordering else null, true) })

            addSubscription(onMenuClick().subscribe {
                showMenu()
            })

            addSubscription(openMap().subscribe {
                router?.openVoMap(filters, searchQuery)
            })

            // Text is taken one second after typing stops. debounce emits on RxJava's computation
            // scheduler, so observeOn moves the work to the main thread before the adapter is
            // touched.
            addSubscription(searchEvents()
                .debounce(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {

                    // Text that settles back to the current query, such as typing a letter and
                    // deleting it, causes no reload.
                    if (searchQuery != it.toString()) {
                        getView()?.hideProgressBar(false)
                        searchQuery = it.toString()
                        organizationsAdapter.clear()
                        loadRecommendedOpportunities()
                    }
                })
        }
        checkFilterIndicator()
    }

    /**
     * Gets the list from loadOrganizationsOpportunities, with the public bucket (id -1) last. If
     * another load has already filled the adapter, nothing is added and only onData runs.
     */
    private fun setUpAdapter(list: MutableList<AdapterDataItem>) {
        if (organizationsAdapter.itemCount > 0) {
            onData()
            return
        }
        // The public bucket is removed here and handled below. sortedBy is stable, so
        // organizations with results stay in name order before the empty ones: [A(empty), B(3)]
        // becomes [B, A].
        var filteredList = list.filter { it.organization.id != -1 }
            .sortedBy { it.data.isEmpty() }

        // With a search or a non-default filter, organizations whose totalAmount is 0 are dropped.
        if (filters != SearchOpportunityFilter() || searchQuery.isNotEmpty()) {
            filteredList = filteredList.filter { it.data.totalAmount > 0 }
        }
        // With several organizations, each gets a header and a nested PrivateOpportunityAdapter
        // that pages by itself from data.next. noNeeds makes needsAreEmpty true only for the first
        // empty one: [B(3), A(empty), C(empty)] gives B false, A true, C false.
        if (filteredList.size > 1) {
            var noNeeds = true
            filteredList.forEach { it ->
                val needsAreEmpty = noNeeds && it.data.isEmpty()
                if (needsAreEmpty) noNeeds = false
                val header = PrivateOpportunityHeaderItem(
                    it.organization,
                    it.data.totalAmount,
                    false,
                    needsAreEmpty
                )
                val section = OrganizationSection(header)

                val adapter = GroupieAdapter()
                adapter.addAll(it.data.data.map { PrivateOpportunityItem(it, this) })
                section.organizationId = it.organization.id
                section.add(
                    PrivateOpportunityAdapter(
                        adapter,
                        it.data.next,
                        iOpportunityInteractor,
                        this
                    )
                )
                organizationsAdapter.add(section)
            }
        } else if (filteredList.size == 1) {
            val item = filteredList.first()
            val header = PrivateOpportunityHeaderItem(
                item.organization,
                item.data.totalAmount,
                true,
                item.data.isEmpty()
            )
            val section = OrganizationSection(header)
            section.organizationId = item.organization.id
            val data = item.data.data.map { RecommendedOpportunityItem(it, this, true) }
            section.addAll(data)

            organizationsAdapter.add(section)
            loadMorePrivateOpportunities(section, item.data.next)
        }
        // The public bucket is added last, and only when it has items. It gets a header only when
        // the user has joined some organization.
        val recommendedOpportunities =
            list.firstOrNull { it.organization.id == -1 }
        if (recommendedOpportunities?.data?.isEmpty() == false) {

            val isJoined = ApplicationPreferences.userOrganizations
                .any { it.status == UserStatus.JOINED }

            recommendedSection = if (isJoined) {
                OrganizationSection(RecommendedOpportunityHeaderItem())
            } else {
                OrganizationSection()
            }

            recommendedSection?.run {
                // The id -1 and next let loadMoreRecommendedOpportunities find and page this
                // section.
                organizationId = -1
                next = recommendedOpportunities.data.next
                val data =
                    recommendedOpportunities.data.data.map { RecommendedOpportunityItem(it, this@OpportunitiesFragmentPresenter, false) }
                addAll(data)
                organizationsAdapter.add(this)
            }
        }
        onData()
    }

    override fun onStart() {
        super.onStart()
        // Registration runs from onStart until onStop, so bus events are handled only while the
        // fragment is started.
        RxBus.get().register(this)
    }


    /**
     * Leaving an opportunity rebuilds the whole list from scratch.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun opportunityLeftEvent(opportunityLeftEvent: OpportunityLeftEvent) {
        organizationsAdapter.clear()
        getView()?.hideProgressBar(false)
        loadRecommendedOpportunities()
    }

    /**
     * A status change reloads the list the same way as leaving an opportunity.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun opportunityLeftEvent(opportunityStatusEvent: OpportunityStatusChangedEvent) {
        organizationsAdapter.clear()
        getView()?.hideProgressBar(false)
        loadRecommendedOpportunities()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun reloadFragment(internetAvailableEvent: InternetAvailableEvent) {
        // When the connection returns, the referral is checked, the menu is built from the
        // profile and the list is loaded again.
        checkReferralOrg()
        addSubscription(iProfileInteractor.profile.subscribe({ createMenu() }, { /*Ignore*/ }))
        organizationsAdapter.clear()
        getView()?.hideProgressBar(false)
        loadRecommendedOpportunities()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun reloadFragment(openNotificationOpportunityEvent: OpenNotificationOpportunityEvent) {
        throw NullPointerException()
    }

    /**
     * Also called directly with no event. An organization id with no opportunity id opens the
     * organization; two empty ids do nothing; any other case with an opportunity id opens that
     * opportunity.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun checkReferralOrg(event: CheckReferralEvent? = null ){
        when{
            ApplicationPreferences.referralOrganizationId.isNotEmpty() &&
                    ApplicationPreferences.referralVoId.isEmpty() -> {
                loadOrganization()
            }
            ApplicationPreferences.referralOrganizationId.isEmpty() &&
                    ApplicationPreferences.referralVoId.isEmpty() -> {
                return
            }
            else -> {
                loadReferralOpportunity(ApplicationPreferences.referralVoId,
                    ApplicationPreferences.referralVoIsPrivate)
            }
        }
    }

    /**
     * An empty id goes back. Ids must be numeric strings, because toInt throws
     * NumberFormatException on anything else.
     */
    private fun loadReferralOpportunity(voId: String, isPrivate: Boolean){
        if (voId.isEmpty()){
            doBackPress()
            return
        }
        getView()?.hideKeyboard()
        // The organization id is sent only when a referral organization is stored; otherwise the
        // status is asked with null.
        val orgId = if (ApplicationPreferences.referralOrganizationId.isNotEmpty()){
            ApplicationPreferences.referralOrganizationId.toInt()
        } else null
        iOpportunityInteractor.load(
            iOpportunityInteractor.getOpportunityStatus(voId.toInt(), orgId),
            {
                // For private opportunities the first matching case wins. A pending member of an
                // expired opportunity therefore sees PENDING_ORG, not the expiry screen.
                if (isPrivate){
                    when{
                        it?.isOrgUserPending == true -> {
                            getView()?.hideLoading()
                            router?.showPrivateOpportunityStatusScreen(
                                PrivateOpportunityJoinErrorStatus.PENDING_ORG)
                        }
                        // Expired or deleted opportunities go to getOpportunityErrorStatusScreen,
                        // which may still open the page.
                        it?.opportunityStatus == OpportunityStatus.EXPIRED ||
                                it?.opportunityStatus == OpportunityStatus.DELETED -> {
                            getView()?.hideLoading()
                            getOpportunityErrorStatusScreen(it, voId)
                        }
                        it?.isOpportunityActive == false -> {
                            getView()?.hideLoading()
                            router?.showPrivateOpportunityStatusScreen(
                                PrivateOpportunityJoinErrorStatus.INACTIVE)
                        }
                        it?.isOrgUser == true && !it.isUsersGroupAvailable -> {
                            getView()?.hideLoading()
                            router?.showPrivateOpportunityStatusScreen(
                                PrivateOpportunityJoinErrorStatus.WRONG_GROUP)
                        }
                        // A user outside the organization is sent to the private-opportunity
                        // screen. Only the else case loads the page.
                        it?.isOrgUser == false -> {
                            getView()?.hideLoading()
                            router?.showPrivateOpportunityScreen()}
                        else -> {
                            loadOpportunity(voId.toInt())
                        }
                    }
                } else {
                    // Public opportunities are blocked only when deleted or inactive; expired ones
                    // still open.
                    when{
                        it?.opportunityStatus == OpportunityStatus.DELETED -> {
                            getView()?.hideLoading()
                            router?.showPrivateOpportunityStatusScreen(
                                PrivateOpportunityJoinErrorStatus.DELETED)
                        }
                        it?.isOpportunityActive == false -> {
                            getView()?.hideLoading()
                            router?.showPrivateOpportunityStatusScreen(
                                PrivateOpportunityJoinErrorStatus.INACTIVE)
                        }
                        else -> {
                            loadOpportunity(voId.toInt())
                        }
                    }
                }
            },
            {
                // On failure only loading is hidden; the user stays on the list.
                getView()?.hideLoading()
            })
    }

    /**
     * Opens the opportunity page after loading. A null result just hides loading and the keyboard.
     */
    fun loadOpportunity(opportunityId: Int) {
        iOpportunityInteractor.load(
            iOpportunityInteractor.getOpportunity(opportunityId),
            {
                getView()?.hideLoading()
                getView()?.hideKeyboard()
                it?.let { opp ->
                    router?.showOpportunityPage(opp)
                }
            },
            { getView()?.hideLoading() }
        )
    }

    /**
     * Maps a status to a screen. Expired with member and group available opens the page; expired
     * with member but no group gives WRONG_GROUP; expired for non-members gives EXPIRED; deleted
     * and not pending gives DELETED for either membership value; deleted and pending gives
     * PENDING_ORG; anything else gives INACTIVE. A null status shows nothing.
     */
    fun getOpportunityErrorStatusScreen(it: PrivateOpportunityStatus?, voId: String){
        if (it == null) return
        when {
            it.opportunityStatus == OpportunityStatus.EXPIRED &&
                    it.isOrgUser &&
                    it.isUsersGroupAvailable -> {
                loadOpportunity(voId.toInt())
            }
            it.opportunityStatus == OpportunityStatus.EXPIRED &&
                    it.isOrgUser &&
                    !it.isUsersGroupAvailable -> {
                router?.showPrivateOpportunityStatusScreen(
                    PrivateOpportunityJoinErrorStatus.WRONG_GROUP)
            }
            it.opportunityStatus == OpportunityStatus.EXPIRED && !it.isOrgUser -> {
                router?.showPrivateOpportunityStatusScreen(
                    PrivateOpportunityJoinErrorStatus.EXPIRED)
            }
            (it.opportunityStatus == OpportunityStatus.DELETED &&
                    it.isOrgUser || it.opportunityStatus == OpportunityStatus.DELETED &&
                    !it.isOrgUser) && !it.isOrgUserPending -> {
                router?.showPrivateOpportunityStatusScreen(
                    PrivateOpportunityJoinErrorStatus.DELETED)
            }
            it.opportunityStatus == OpportunityStatus.DELETED && it.isOrgUserPending -> {
                router?.showPrivateOpportunityStatusScreen(
                    PrivateOpportunityJoinErrorStatus.PENDING_ORG)
            }
            else -> router?.showPrivateOpportunityStatusScreen(
                PrivateOpportunityJoinErrorStatus.INACTIVE)
        }
    }

    /**
     * The referral organization id is cleared on success and on failure, so later checkReferralOrg
     * calls fall into the empty case and the referral is handled once.
     */
    private fun loadOrganization(){
        if (ApplicationPreferences.referralOrganizationId.isEmpty()){
            return
        }
        iOrganizationInteractor.load(
            iOrganizationInteractor.getOrganization(ApplicationPreferences.referralOrganizationId.toInt()),
            {
                ApplicationPreferences.referralOrganizationId = ""
                getView()?.hideLoading()
                getView()?.hideKeyboard()
                it?.let {org ->
                    router?.showOrganizationPage(org)
                }
            },
            {
                ApplicationPreferences.referralOrganizationId = ""
            })
    }

    fun loadRecommendedOpportunities() {
        // The location, possibly null, is fetched before the organizations, so
        // loadOrganizationsOpportunities can put it into the filter.
        context.getLastKnownLocation() { it ->

            addSubscription(
                iOrganizationInteractor.getOwnOrganizations()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { response ->
                            val organizations = checkFilteringOptions(response.body())

                            if (organizations.isNotEmpty()) {
                                loadOrganizationsOpportunities(organizations, it)
                            } else {
                                voCount = 0
                                organizationsAdapter.clear()
                                onData()
                            }
                        },
                        { getView()?.hideProgressBar(true) }
                    )
            )

            // Runs right after the request is subscribed, before results arrive, because ordering
            // is only changed synchronously in the success path.
            checkFilterIndicator()
        }
    }

    /**
     * Example: audience Any, joined ids [5, 7], filter ids [7] gives [7, -1]. retainAll runs
     * before the public bucket is added, so filter ids never remove it.
     */
    private fun checkFilteringOptions(list: List<Organization>?): List<Organization> {
        val orgs = mutableListOf<Organization>()
        if (filters.audience != SearchOpportunityFilter.Audience.Public && list != null) {
            orgs.addAll(list.filter { it.status == UserStatus.JOINED })
        }

        filters.organizationIds?.let { orgIds ->
            if (orgIds.isNotEmpty()) {
                orgs.retainAll {
                    it.id in orgIds
                }
            }
        }
        // The organization with id -1 stands for the public (recommended) opportunities
        if (filters.audience != SearchOpportunityFilter.Audience.Private) {
            orgs.add(Organization(-1))
        }

        // With no chosen address (-1), an empty address is set, and coordinates are cleared when
        // location is off so the search carries no stale position.
        if (PersistencePreference.currentAddressId == -1) {
            filters.address = UserAddress.getEmpty(-1)

            if (context.isLocationEnabled().not()) {
                filters.latitude = null
                filters.longitude = null
            }
        }

        // Distance sorting needs location, so it falls back to DATE_CREATED in memory only.
        if (ordering == OpportunitySortBy.DISTANCE && context.isLocationEnabled().not()) {
            ordering = OpportunitySortBy.DATE_CREATED
        }
        return orgs
    }

    /**
     * The indicator shows when location is on and the order is DATE_CREATED, when location is off
     * and the order is DISTANCE, or when any filter differs from the default.
     */
    private fun checkFilterIndicator() {
        getView()?.run {
            val hide = if (context.isLocationEnabled()) {
                ordering == OpportunitySortBy.DATE_CREATED
            } else {
                ordering == OpportunitySortBy.DISTANCE
            }
            showFilterIndicator((hide) || (filters != SearchOpportunityFilter()))
        }
    }

    private fun loadOrganizationsOpportunities(
        organizations: List<Organization>,
        location: Location?
    ) {
        // A null location keeps any coordinates already in filters.
        location?.let {
            filters.latitude = it.latitude
            filters.longitude = it.longitude
        }
        // The counter and list are local to each call, so a new reload starts its own count.
        var counter = 0
        var filterAdapter: MutableList<AdapterDataItem> = mutableListOf()
        voCount = 0
        // Results arrive in any order, so the list is only built once every organization asked
        // has answered, successfully or not; each success adds one entry, even when that entry
        // holds no opportunities.
        fun onOrganizationAnswered() {
            counter++
            if (counter == organizations.size) {
                // The progress bar is hidden with true when any bucket came back empty.
                getView()?.hideProgressBar(filterAdapter.any { it.data.isEmpty() })
                // Sums the totals of the buckets that answered, for example 3 + 0 + 12 = 15;
                // failed buckets add nothing.
                voCount = filterAdapter.map { it.data.totalAmount }.sum()
                // Sorts by organization name, with empty buckets first when names tie. The public
                // bucket is then moved to the end, since adding at lastIndex + 1 appends.
                filterAdapter =
                    filterAdapter.sortedWith(compareBy<AdapterDataItem> { item -> item.organization.name }
                        .thenByDescending { item -> item.data.size() == 0 }).toMutableList()

                val recommendedOpportunities =
                    filterAdapter.firstOrNull { it.organization.id == -1 }
                recommendedOpportunities?.let {
                    filterAdapter.remove(it)
                    filterAdapter.add(filterAdapter.lastIndex + 1, it)
                }

                setUpAdapter(filterAdapter)
            }
        }
        // One request per bucket. An organization bucket searches only its own id; the public
        // bucket uses the filter's organization ids, which may be null. With audience Any, the
        // public bucket asks for Public and the others for Private.
        organizations.forEach { org ->
            addSubscription(
                iOpportunityInteractor
                    .searchOpportunities(
                        SearchOpportunityFilter.builder(filters)
                            .setOrganizations(
                                if (org.id == -1)
                                    filters.organizationIds
                                else
                                    intArrayOf(org.id)
                            )
                            .setAudience(
                                when {
                                    filters.audience != SearchOpportunityFilter.Audience.Any -> filters.audience
                                    org.id == -1 -> SearchOpportunityFilter.Audience.Public
                                    else -> SearchOpportunityFilter.Audience.Private
                                }
                            )
                            .build(false),
                        searchQuery,
                        ordering.apiValue,
                        ApplicationPreferences.userCountryIso2,
                        10,
                        0
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // The success value is added even with no items, so the bucket still
                        // counts toward totals and ordering.
                        val type = if (org.id != -1) DataType.Privat else DataType.Public
                        //can have empty list
                        filterAdapter.add(
                            AdapterDataItem(type, org, it)
                        )
                        onOrganizationAnswered()
                    }, {
                        // A failed bucket is logged and counted as answered, so the list is still
                        // built from the rest.
                        Timber.e(it)
                        onOrganizationAnswered()
                    }))
        }
    }

    override fun loadMoreRecommendedOpportunities() {
        // Returns while a page is loading. Without a public section nothing happens.
        if (loadingMoreRecommended) return
        recommendedSection?.run {
            // Scrolling is paused while a page loads. It is re-enabled after a successful load
            // that may have more, or after a failed one so that it is retried, and stays off once
            // next is null.
            getView()?.disableScrollListener()
            val nextUrl = this.next
            if (nextUrl != null) {
                loadingMoreRecommended = true
                addSubscription(
                    iOpportunityInteractor.getFilteredOpportunitiesForUrl(nextUrl)
                        .subscribe(
                            {
                                val data =
                                    it.data.map { RecommendedOpportunityItem(it, this@OpportunitiesFragmentPresenter, false) }
                                addAll(data)
                                // The next link comes from the response; a null value ends paging
                                // on the next call.
                                this.next = it.next
                                getView()?.enableScrollListener()
                                loadingMoreRecommended = false
                            },
                            {
                                getView()?.enableScrollListener()
                                loadingMoreRecommended = false
                            }
                        ))
            } else {
                getView()?.disableScrollListener()
            }
        }
    }

    /**
     * A footer is shown while a next link exists. Tapping it loads that page, appends the items
     * and calls this method again with the new link; a null or empty link removes the footer.
     * Failures are ignored and change nothing here.
     */
    private fun loadMorePrivateOpportunities(
        result: OrganizationSection,
        nextLink: String?
    ) {
        if (nextLink != null && nextLink.isNotEmpty()) {
            result.setFooter(RecommendedOpportunityFooterViewHolder {
                addSubscription(
                    iOpportunityInteractor.getFilteredOpportunitiesForUrl(nextLink)
                        .subscribe({
                            val data =
                                it.data.map { RecommendedOpportunityItem(it, this, true) }
                            result.addAll(data)
                            loadMorePrivateOpportunities(result, it.next)
                        }, { /*Ignore*/ })
                )
            })
        } else {
            result.removeFooter()
        }
    }

    /**
     * Resets both empty states first, so only the rules below decide which one shows.
     */
    private fun onData() {
        getView()?.showEmptyNotJoinedState(false)
        getView()?.showEmptySearchState(false)
        // The total is shown only during a search or with a non-default filter, and a total of 0
        // then shows the empty-search state.
        if (searchQuery.isEmpty() && filters == SearchOpportunityFilter()) {
            getView()?.showTotalCount(null)
        } else {
            getView()?.showTotalCount(voCount)
            getView()?.showEmptySearchState(voCount == 0)
        }
        getView()?.showSearchRow()
        getView()?.hideProgressBar(true)
        getView()?.disableScrollListener()
        getView()?.enableScrollListener()
        // The not-joined empty state needs no search, the default filter, no public section and no
        // user organizations at all.
        if (searchQuery.isEmpty() && filters == SearchOpportunityFilter() &&
            recommendedSection == null && ApplicationPreferences.userOrganizations.isEmpty()) {
            getView()?.showEmptyNotJoinedState(true)
        }
    }

    /**
     * clearFilterKey runs even when the filter is null. A non-null filter is saved, then the list
     * is cleared and reloaded.
     */
    override fun setFilter(filters: SearchOpportunityFilter?) {
        getView()?.clearFilterKey()
        filters?.let {
            this.filters = it
            PersistencePreference.setSearchOpportunityFilter(it)
            getView()?.hideProgressBar(false)
            organizationsAdapter.clear()
            loadRecommendedOpportunities()
        }


    }

    /**
     * The menu is built once. CREATE_REPORT and JOIN_ORGANIZATION are always added; CREATE_VO is
     * added when addNewVoTo has entries; SUGGEST_A_NEED is added when submitNeedFor has a joined
     * organization.
     */
    @SuppressLint("CheckResult")
    private fun createMenu() {
        if (menu == null) {
            with(
                CardView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    elevation = 0f
                    radius = convertDpToPixel(4.0f).toFloat()
                }
            ) {
                menu = NewsFeedPopupMenu(context, this)
                iProfileInteractor.getFeedActions()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ feedMenuActions ->
                        val availableActions = arrayListOf<NewsFeedPopupMenu.FabAction>().apply {
                            add(NewsFeedPopupMenu.FabAction.CREATE_REPORT)

                            feedMenuActions.addNewVoTo.let { organization ->
                                if (organization.isNotEmpty()) {
                                    add(NewsFeedPopupMenu.FabAction.CREATE_VO)
                                }
                            }
                            feedMenuActions.submitNeedFor.let { organization ->
                                if (organization.any { org -> org.status == UserStatus.JOINED }) {
                                    add(NewsFeedPopupMenu.FabAction.SUGGEST_A_NEED)
                                }
                            }
                            add(NewsFeedPopupMenu.FabAction.JOIN_ORGANIZATION)
                        }

                        menu?.availableAction = availableActions

                        if (availableActions.isNotEmpty()) {
                            getView()?.run {
                                showMenuButton()
                                createPopupMenu(menu?.containerView)
                            }
                        }

                    }, { Timber.e(it, "Error on organizationSettings changes") }
                    )
            }
        } else {
            // On later calls the stored actions are reused, and the button and popup are attached
            // to the current view again.
            if (menu?.availableAction?.isNotEmpty() == true) {
                getView()?.showMenuButton()
                getView()?.createPopupMenu(menu?.containerView)
            }
        }
        // Old click handlers are disposed before new ones are added, so each tap opens one screen
        // even after repeated calls.
        menuClickSubscriptions.forEach { it.dispose() }
        menuClickSubscriptions.clear()
        addSubscriptions(
            menu?.btnClicks?.get(NewsFeedPopupMenu.FabAction.CREATE_REPORT)?.subscribe ({
                router?.showEventOrganizationSelect()
            }, { /*Ignore*/ })?.also { menuClickSubscriptions.add(it) },
            menu?.btnClicks?.get(NewsFeedPopupMenu.FabAction.CREATE_VO)?.subscribe ({
                router?.showCreateVO()
            }, { /*Ignore*/ })?.also { menuClickSubscriptions.add(it) },
            menu?.btnClicks?.get(NewsFeedPopupMenu.FabAction.SUGGEST_A_NEED)
                ?.subscribe({ router?.showSuggestNeed() }, { /*Ignore*/ })?.also { menuClickSubscriptions.add(it) },
            menu?.btnClicks?.get(NewsFeedPopupMenu.FabAction.JOIN_ORGANIZATION)
                ?.subscribe({ router?.showSearchOrganization() }, { /*Ignore*/ })?.also { menuClickSubscriptions.add(it) }
        )
    }

    override fun onStop() {
        // Unregistered before super.onStop, matching the registration in onStart.
        RxBus.get().unregister(this)
        super.onStop()
    }

    override fun onOpportunityClick(opportunitySearchModel: OpportunitySearchModel) {
        router?.showOpportunityPage(opportunitySearchModel)
    }

    override fun onOpportunityShareClick(opportunitySearchModel: OpportunitySearchModel) {
        // Loading stays visible until the share dialog's callback runs.
        getView()?.showLoading()
        context.showShareDialog(opportunitySearchModel) {
            getView()?.hideLoading()
        }
    }
}
