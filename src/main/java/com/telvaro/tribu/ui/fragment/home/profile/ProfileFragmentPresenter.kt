/*
 * Wires the profile screen's view to the profile, organization, opportunity and analytics
 * interactors and the router. On view creation it observes the stored current user and several
 * preference values, forwards each click stream to a router screen, starts background requests,
 * and sets up a paginated opportunities adapter for which it is the data source. The fields
 * profile, userOrgs and userRoles are filled by three separate asynchronous sources, and
 * checkIntercom pushes user attributes to Intercom only once all three are set, then again on each
 * later update. RxBus registration lasts from onStart to onStop, so bus events refresh stats and
 * the adapter only while the screen is started.
 */
package com.telvaro.tribu.ui.fragment.home.profile

import androidx.fragment.app.Fragment

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.thread.EventThread
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.UserRoles
import com.telvaro.tribu.core.model.event.OpportunityStatusChangedEvent
import com.telvaro.tribu.core.model.event.PostRemovedEvent
import com.telvaro.tribu.core.model.event.PostUploadedEvent
import com.telvaro.tribu.core.model.event.ReportStateChangedEvent
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.model.room.profile.ProfileDisk
import com.telvaro.tribu.core.model.room.profile.model.Profile
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.preference.AutofillPreference
import com.telvaro.tribu.core.util.asLiveData
import com.telvaro.tribu.core.util.formatToArray
import com.telvaro.tribu.core.util.showShareDialog
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.fragment.home.profile.opportunities.adapter.ProfileOpportunitiesAdapter
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class ProfileFragmentPresenter(
    disposable: CompositeDisposable,
    private val iProfileInteractor: IProfileInteractor,
    private val iOrganizationInteractor: IOrganizationInteractor,
    private val iAnalyticsInteractor: IAnalyticsInteractor,
    private val iOpportunityInteractor: IOpportunityInteractor,
    private val profileDisk: ProfileDisk
) : NestedFragmentPresenter<ProfileFragmentView, ProfileFragmentRouter>(disposable),
    IProfileFragmentPresenter, IDataEndlessAdapterDataProvider<SimpleOpportunity> {
    /**
     * Each of these three is written by its own asynchronous source and read by checkIntercom;
     * null means that source has not delivered yet.
     */
    private var profile : Profile? = null
    private var userOrgs : List<Organization>? = null
    private var userRoles : UserRoles? = null
    /**
     * Created once by setupAdapter and kept, so later setupAdapter calls only hand the same
     * instance back to the view.
     */
    private lateinit var adapter: ProfileOpportunitiesAdapter


    override fun onViewCreated() {
        super.onViewCreated()

        view?.run {
            setupTabs()
        }

        // Casts the view to Fragment, as the preference observers below do; the observer runs
        // again on each stored-user change. The profile field is assigned before checkIntercom so
        // its null check can pass.
        profileDisk.getCurrentUser().observe((view as Fragment).viewLifecycleOwner, { profile ->
            if(view == null) return@observe
            if (profile == null) return@observe
            showUserInfo(profile)
            this.profile = profile
            checkIntercom()
        })


        view?.run {
            addSubscription(onDashboardClick().subscribe {
                router?.showDashboard()
            })

            addSubscription(onSettingsClick().subscribe {
                router?.showSettings()
            })

            addSubscription(onSupportClick().subscribe {
                router?.showSupport()
            })

            addSubscription(onOrganizationsClick()
                .subscribe {
                   router?.showOrganizationsListing()
                })


            addSubscription(onOrgNameClick().subscribe {
                iAnalyticsInteractor.sendEvent("join_org_up")
                router?.showOrgSearchScreen()
            })

            getReportButton()

            ApplicationPreferences.run {
                // The view must be a Fragment or this cast throws. Each observer is bound to that
                // fragment's view lifecycle.
                asLiveData(ApplicationPreferences::reportedHoursF)
                    .observe((view as Fragment).viewLifecycleOwner, { hours ->
                        setChartData(0f, hours, 0f)
                    })

                asLiveData(ApplicationPreferences::joinedOpportunitiesCount)
                    .observe((view as Fragment).viewLifecycleOwner, { count ->
                        showJoinedCount(count)
                    })

                // An empty list still counts as known, because checkIntercom only tests for null.
                asLiveData(ApplicationPreferences::userOrganizations)
                    .observe((view as Fragment).viewLifecycleOwner, { organizations ->
                        showOrganizationsCount(organizations.size)
                        userOrgs = organizations
                        checkIntercom()
                    })

            }

            addSubscription(onAddEventClick()
                .subscribe {
                    router?.showEventOrganizationSelect()
                })

            // These counts start at zero, and nothing in this presenter changes posts, events or
            // VO counts afterwards.
            setPostsCount(0)
            setEventsCount(0)
            setVoCount(0)
            setChartData(0f, 0f, 0f)
        }

        // Both handlers are empty, so results and failures are dropped here and the screen keeps
        // what the observers above already show.
        addSubscriptions(
            iProfileInteractor.getProfile().subscribe({ }, { }),
            iOrganizationInteractor.ownOrganizations.subscribe({ }, { })
        )



        addSubscription(
            iProfileInteractor.userRoles().subscribe({ response ->
                userRoles = response.body()
                checkIntercom()
            }, { })
        )

        updateUserAchievements()
        setupAdapter()
        getUserAddresses()
    }

    // Intercom is updated only once profile, organizations and roles are all known
    private fun checkIntercom(){
        // Any missing piece makes this a silent no-op; the next source to arrive calls it again.
        if(profile == null) return
        if(userOrgs == null) return
        if(userRoles == null) return
        updateIntercomUser()
    }

    private fun getUserAddresses(){
        // Requests up to 10000 addresses from offset 0 in one page, works on the io scheduler and
        // handles the result on the main thread; the error handler is empty.
        addSubscription(iProfileInteractor.getUserAddresses(10000, 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Adds only addresses that are non-empty and not already stored, reassigning a
                // copied list each time. Example: stored [A] and data [A, B, null] gives [A, B].
                it.data.forEach {
                    if(!AutofillPreference.addressFillList.contains(it.address)){
                        if(!it.address.isNullOrEmpty()){
                            AutofillPreference.addressFillList =
                                AutofillPreference.addressFillList.toMutableList().apply { add(it.address!!)}
                        }
                    }
                }
            }, {

            }))
    }

    /**
     * Shows the add-event button unconditionally; opportunityEvent calls it again after status
     * changes.
     */
    private fun getReportButton() {
        view?.run {
                showAddEventButton(true)
        }
    }

    private fun updateIntercomUser(){
        val attributes = UserAttributes.Builder()
            .withName("${profile?.firstName} ${profile?.lastName}")
            .withEmail(profile?.email)
            .withCustomAttribute("phone", profile?.phoneNumber)
            .withCustomAttribute("ORG Type", "GENERAL")
            .withCustomAttribute("Platform", "Android")

        // Names and ids are joined in the same list order with the default ", " separator, so the
        // nth name matches the nth id. Example: orgs X(1) and Y(2) give "X, Y" and "1, 2".
        userOrgs?.apply {
            attributes.withCustomAttribute("ORG Name", this.joinToString { it.name })
                .withCustomAttribute("ORG id", this.joinToString { it.id.toString() })
        }

        // "Volunteers" is always first, and each non-empty admin collection adds its label in the
        // fixed order below. Example: non-empty groupAdmin and organizationAdmin give "Volunteers,
        // Group Admin, Organization Admin".
        val rolesList = ArrayList<String>()

        rolesList.add("Volunteers")

        userRoles?.apply {
            roles.apply {
                if(!this.groupAdmin.isEmpty()){
                    rolesList.add("Group Admin")
                }
                if(!limitedGroupAdmin.isEmpty()){
                    rolesList.add("Limited Group Admin")
                }
                if(!limitedOrganizationAdmin.isEmpty()){
                    rolesList.add("Limited Org Admin")
                }
                if(!municipalityAdmin.isEmpty()){
                    rolesList.add("Municipality Admin")
                }
                if(!opportunityAdmin.isEmpty()){
                    rolesList.add("Opportunity Admin")
                }
                if(!organizationAdmin.isEmpty()){
                    rolesList.add("Organization Admin")
                }
            }
        }

        attributes.withCustomAttribute("Role", rolesList.joinToString(", "))
        Intercom.client().updateUser(attributes.build())
    }

    /**
     * Called by the adapter for each page; the two fixed int lists go through formatToArray for
     * every page, and only offset and limit change.
     */
    override fun getData(
        offset: Int,
        limit: Int
    ): Observable<out IPaginatedData<SimpleOpportunity>> {
        return iOpportunityInteractor.getUserOpportunities(
            formatToArray(intArrayOf(0, 1, 3, 4)),
            formatToArray(intArrayOf(1, 3)),
            offset, limit
        )
    }

    private fun setupAdapter() {
        // The guard stops repeat calls from opportunityEvent from building a second adapter and
        // listener.
        if (!::adapter.isInitialized) {
            adapter = ProfileOpportunitiesAdapter(this,
                object : ProfileOpportunitiesAdapter.ProfileOpportunitiesEventListener() {
                    override fun onStartDataLoad(page: Int) {
                        view?.run {
                            showDataLoading()
                        }
                    }

                    override fun onSuccessDataLoad(totalItemsCount: Int, page: Int) {
                        view?.run {
                            hideDataLoading()
                            // The empty state is shown only when the server total is zero, and it
                            // is reset on each successful load.
                            setEmptyListState(totalItemsCount == 0)
                        }

                    }

                    override fun onErrorDataLoad(error: Throwable, page: Int) {
                        view?.run {
                            hideDataLoading()
                        }
                        Timber.e(error, "Error loading data in events adapter")
                    }

                    // A tap fetches the full opportunity before navigating instead of passing the
                    // list item directly.
                    override fun onItemClick(position: Int, data: SimpleOpportunity) {
                        loadOpportunityInfo(data)

                    }


                    override fun onShareClick(opportunity: SimpleOpportunity) {
                        view?.run {
                            showLoading()
                        }
                        // The loading indicator stays until the share dialog's callback runs.
                        context.showShareDialog(opportunity) {
                            view?.run {
                                hideLoading()
                            }
                        }
                    }
                })
        }
        view?.run {
            setupAdapter(adapter)
        }
    }

    private fun loadOpportunityInfo(opportunity: SimpleOpportunity) {
        view?.showLoading()
        // Loading is hidden on both success and error before navigating or showing the error text.
        addSubscription(iOpportunityInteractor.getOpportunity(opportunity.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                view?.hideLoading()
                router?.run {
                    response.body()!!.run {
                        // Copies the list item's status onto the fetched opportunity's userStatus
                        // before opening it; if userStatus is null this step is skipped.
                        userStatus?.statusCode = opportunity.status
                        showOpportunityScreen(this)
                    }

                }
            }, { error ->
                view?.hideLoading()
                view?.run {
                    showError(error.toString())
                }
            })
        )

    }

    override fun onStart() {
        super.onStart()
        // Registration makes the @Subscribe methods below receive events; it is paired with the
        // unregister in onStop.
        RxBus.get().register(this)
    }

    private fun updateUserAchievements() {
        // Requests organization stats; both handlers are empty, so the response and any error are
        // not used here.
        addSubscription(iOrganizationInteractor.getOrganizationsStats().subscribe({

        }, { error ->

        }))
    }

    private fun showUserInfo(profile: Profile?) {
        if (profile == null) return
        view?.run {
            loadProfileImage(profile.image)
            // Shows the name as last name then first name, the reverse of the order sent to
            // Intercom.
            setUserName("${profile.lastName} ${profile.firstName}")
        }
    }

    /**
     * Report state, post upload and post removal events each trigger the same stats refresh on the
     * main thread.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun orgReportEvent(event: ReportStateChangedEvent) {
        updateUserAchievements()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun onPostUploaded(event: PostUploadedEvent) {
        updateUserAchievements()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun feedPostEvent(event: PostRemovedEvent) {
        updateUserAchievements()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun opportunityEvent(event: OpportunityStatusChangedEvent) {
        // Hands the existing adapter back to the view instead of creating a new one, then shows
        // the add-event button again.
        setupAdapter()
        getReportButton()
    }

    override fun onStop() {
        // Unregistering before super.onStop stops bus callbacks from reaching a stopped screen.
        RxBus.get().unregister(this)
        super.onStop()
    }
}
