/*
 * Presenter for the opportunity search filter screen. For each filter it keeps an array of checked
 * flags that lines up with the choices its dialog shows, and it converts between those arrays and
 * a SearchOpportunityFilter. onViewCreated reads the incoming filters, loads categories and own
 * organizations in the background, and wires each view click to a dialog tagged with a filter id.
 * Dialog results come back through setupFilterSelection, setupDateTimeSelection and
 * setAddressFilter, which refresh the label text and copy the choice into filters. Whether
 * location is available decides if the radius filter, distance sorting and the location banner are
 * shown. Confirming writes the filters and ordering to the previous back stack entry and closes
 * the screen.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.filter

import android.content.Intent
import android.location.Location
import android.provider.Settings
import androidx.navigation.fragment.findNavController
import com.telvaro.general.R
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.opportunity.model.SearchOpportunityFilter
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.DayTimeFilterModel
import com.telvaro.tribu.core.model.OpportunitySortBy
import com.telvaro.tribu.core.model.UserAddress
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.preference.PersistencePreference
import com.telvaro.tribu.core.util.isDeviceLocationEnabled
import com.telvaro.tribu.core.util.isLocationEnabled as isLocationEnabledOnDevice
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import mumayank.com.airlocationlibrary.AirLocation

/**
 * Filter ids used with the view and dialogs: 0 radius, 1 days, 2 times, 3 sort, 4 categories, 5
 * organizations, 6 audience, 7 day and time, 8 address, 9 virtual, 10 groups.
 */
class OpportunitySearchFilterFragmentPresenter(
    disposable: CompositeDisposable,
    private val iOpportunityInteractor: IOpportunityInteractor,
    private val iOrganizationInteractor: IOrganizationInteractor,
    private val iProfileInteractor: IProfileInteractor
) : BaseFragmentPresenter<OpportunitySearchFilterFragmentView,
        OpportunitySearchFilterFragmentRouter>(disposable), IOpportunitySearchFilterFragmentPresenter {

    /**
     * Sunday first, in the same order as daysCheckedItems.
     */
    private lateinit var daysList: List<String>
    /**
     * Index 0 is the "All" label; indexes 1 to 4 line up with radiusList 0 to 3.
     */
    private lateinit var radiusStringsList: List<String>
    private lateinit var timesList: List<String>
    /**
     * Assigned in checkOrderingFilter or in the catch branch of parseFilters, and holds either two
     * labels (distance, date added) or only the date-added label.
     */
    private lateinit var sortByList: List<String>
    private lateinit var audienceList: List<String>
    private lateinit var virtualList: List<String>
    private lateinit var suitableForGroupsList: List<String>
    private lateinit var categoriesList: List<Organization.Category>
    private lateinit var organizationsList: List<Organization>
    /**
     * Working copy of the filter. Every dialog choice is copied into it through keepInFilters, and
     * createFilters builds the final value from it.
     */
    private lateinit var filters: SearchOpportunityFilter
    private var showCategories = false
    private var ordering: OpportunitySortBy = OpportunitySortBy.DATE_CREATED
    /**
     * Index 0 means no radius limit; index i above 0 means radiusList[i - 1] kilometres or
     * whatever unit the string shows.
     */
    private var radiusCheckedItems: BooleanArray = booleanArrayOf(true, false, false, false, false)
    private var daysCheckedItems: BooleanArray = booleanArrayOf(false, false, false, false, false, false, false)
    private var timesCheckedItems: BooleanArray = booleanArrayOf(false, false, false, false, false)
    /**
     * Index 0 is distance and index 1 is date added when two sort labels are shown; it shrinks to
     * a single entry when only date added is offered.
     */
    private var sortByCheckedItems: BooleanArray = booleanArrayOf(true, false)
    /**
     * Empty until categories load, then sized to categoriesList.
     */
    private var categoriesCheckedItems: BooleanArray = booleanArrayOf()
    /**
     * Stays empty unless the user has joined at least one organization, so getOrganizations then
     * returns an empty array.
     */
    private var organizationsCheckedItems: BooleanArray = booleanArrayOf()
    /**
     * Indexes follow audienceList: 0 all, 1 public, 2 private.
     */
    private var audienceCheckedItems: BooleanArray = booleanArrayOf(true, false, false)
    private var dayTimeCheckedItems: MutableList<DayTimeFilterModel> = mutableListOf()
    /**
     * Starts on the placeholder with id -1, which checkFilters treats as the default address.
     */
    private var addressSelectedItem: UserAddress = UserAddress.getEmpty(-1)
    /**
     * null means the virtual filter is off; it is only ever set to true or null.
     */
    private var isVirtual: Boolean? = null
    private var isSuitableForGroups: Boolean? = null
    private lateinit var addressesList: MutableList<UserAddress>
    /**
     * Radius values behind the dialog items 1 to 4, for example item 3 maps to 20.
     */
    private var radiusList = intArrayOf(5, 10, 20, 50)
    private lateinit var airLocation: AirLocation
    /**
     * Set when the user is sent to the system location settings, so onResume can start locating
     * once they return.
     */
    private var requestLocation: Boolean = false

    /**
     * Builds the label lists, reads the arguments, starts the category and organization loads and
     * subscribes every view click. The checks at the end run with location state and ordering
     * already known.
     */
    override fun onViewCreated() {
        super.onViewCreated()
        // On a successful fix the coordinates go into filters, then the banner, ordering and
        // radius visibility are refreshed and distance sorting is selected.
        airLocation = AirLocation(activity!!, object : AirLocation.Callback {
            override fun onSuccess(locations: ArrayList<Location>) {
                filters.latitude = locations[0].latitude
                filters.longitude = locations[0].longitude
                SearchOpportunityFilter.builder(filters).build(true)
                checkLocationBanner()
                checkOrdering()
                checkDistanceFilter()
                setupFilterSelection(3, booleanArrayOf(true, false))
            }

            override fun onFailure(locationFailedEnum: AirLocation.LocationFailedEnum) {

            }
        }, true)

        // The radius value is formatted into each label, so the labels follow radiusList.
        radiusStringsList = listOf(
            context.getString(R.string.fragment_filter_categories_all),
            context.getString(R.string.opportunity_filters_radius, radiusList[0]),
            context.getString(R.string.opportunity_filters_radius, radiusList[1]),
            context.getString(R.string.opportunity_filters_radius, radiusList[2]),
            context.getString(R.string.opportunity_filters_radius, radiusList[3])
        )

        daysList = listOf(
            context.getString(BaseOpportunityModel.Days.SUNDAY.stringId),
            context.getString(BaseOpportunityModel.Days.MONDAY.stringId),
            context.getString(BaseOpportunityModel.Days.TUESDAY.stringId),
            context.getString(BaseOpportunityModel.Days.WEDNESDAY.stringId),
            context.getString(BaseOpportunityModel.Days.THURSDAY.stringId),
            context.getString(BaseOpportunityModel.Days.FRIDAY.stringId),
            context.getString(BaseOpportunityModel.Days.SATURDAY.stringId)
        )

        timesList = listOf(
            context.getString(BaseOpportunityModel.TimePeriod.MORNING.stringId),
            context.getString(BaseOpportunityModel.TimePeriod.NOON.stringId),
            context.getString(BaseOpportunityModel.TimePeriod.AFTERNOON.stringId),
            context.getString(BaseOpportunityModel.TimePeriod.EVENING.stringId),
            context.getString(BaseOpportunityModel.TimePeriod.NIGHT.stringId)
        )

        // Same order as audienceCheckedItems and getAudience.
        audienceList = listOf(
            context.getString(R.string.fragment_filter_categories_all),
            context.getString(R.string.opportunity_filters_audience_public),
            context.getString(R.string.opportunity_filters_audience_private)
        )

        // Index 0 is on and index 1 is off; case 9 reads selection.first().
        virtualList = listOf(
            context.getString(R.string.opportunity_filters_virtual_description_on),
            context.getString(R.string.opportunity_filters_virtual_description_off),
        )

        // Index 1 is groups only; case 10 reads selection.last().
        suitableForGroupsList = listOf(
            context.getString(R.string.reports_filter_all),
            context.getString(R.string.groups_filter_groups_only)
        )

        // Falling back to the default filters when none were passed to the screen
        filters = arguments.getParcelable("filters") ?: SearchOpportunityFilter.builder().build(false)
        // An ordering passed in arguments wins; otherwise checkOrdering picks DISTANCE when
        // location is enabled, else DATE_CREATED.
        ordering = getArgumentsOrdering() ?: checkOrdering()
        showCategories = arguments.getBoolean("show_categories")

        // With no incoming day and time entries, seven empty entries are built; otherwise the
        // incoming list is shown and used as the selection.
        if (filters.dayAndTime.isEmpty())
            generateDayTimeData()
        else
            setupDateTimeSelection(7, filters.dayAndTime.toMutableList())

        // Both loads below hide the loading state on success or error, so it goes away when either
        // finishes.
        view?.showLoading()
        // Initialising categories
        addSubscription(
            iOpportunityInteractor.opportunitiesCategories(null)
                .map { it.data }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Category 0 is checked by default, but parseFilters right after this
                    // recomputes every category check from filters.
                    categoriesList = it
                    if (categoriesList.isNotEmpty()) {
                        categoriesCheckedItems = BooleanArray(categoriesList.size)
                        categoriesCheckedItems[0] = true
                        view?.showCategoryFilter()
                    }
                    // Called again here because parseFilters only maps categories once
                    // categoriesList is initialized.
                    parseFilters()
                    view?.hideLoading()
                }, {
                    view?.hideLoading()
                })
        )
        // Must exist before onResume calls loadAddresses, which clears and refills it.
        addressesList = ArrayList()

        // Initialising organizations
        addSubscription(
            iOrganizationInteractor.getOwnOrganizations()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A missing body is treated as no organizations.
                    organizationsList = it.body() ?: emptyList()
                    // When no organization has status JOINED, the filter stays hidden and
                    // organizationsCheckedItems keeps its empty array.
                    if (organizationsList.any { it.status == UserStatus.JOINED }) {
                        organizationsCheckedItems = BooleanArray(organizationsList.size)
                        // Show only if the user has joined an organization
                        view?.showOrganizationFilter()
                    }
                    parseFilters()
                    view?.hideLoading()
                }, {
                    view?.hideLoading()
                })
        )
        // Each click opens a dialog tagged with a filter id, and its result comes back through the
        // matching setup method.
        view?.run {
            addSubscription(onConfirmClick()
                .subscribe {
                    createFilters() // Return filters to the previous fragment
                })

            addSubscription(backClicks()
                .subscribe {
                    // Going back without confirming passes on only the current ordering, not the
                    // filters.
                    val navController = ((view as OpportunitySearchFilterFragment)).findNavController()
                    navController.previousBackStackEntry?.savedStateHandle?.set("ordering", getOrdering())

                    doBackPress()
                })

            addSubscription(searchRadiusClicks()
                .subscribe {
                    showFiltersChoiceDialog(0, R.string.opportunity_filters_distance_title, null, radiusStringsList,
                        radiusCheckedItems, false)
                })

            addSubscription(daysClicks()
                .subscribe {
                    showFiltersChoiceDialog(1, R.string.opportunity_filters_day_of_week_title, null, daysList,
                        daysCheckedItems, true)
                })


            addSubscription(timeClicks()
                .subscribe {
                    showFiltersChoiceDialog(2, R.string.opportunity_filters_time_of_day_title, null, timesList,
                        timesCheckedItems, true)
                })

            addSubscription(sortByClicks()
                .subscribe {
                    showFiltersChoiceDialog(3, R.string.opportunity_filters_sort_by_title, null, sortByList,
                        sortByCheckedItems, false)
                })

            addSubscription(audienceClicks()
                .subscribe {
                    // Audience uses id 6, not the next free number; setupFilterSelection branches
                    // on the same id.
                    showFiltersChoiceDialog(6, R.string.opportunity_filters_audience_title, null, audienceList,
                        audienceCheckedItems, false)
                })

            addSubscription(categoriesClicks()
                .subscribe {
                    // Category names are force-unwrapped, so every loaded category needs a name.
                    showFiltersChoiceDialog(4, R.string.opportunity_filters_category_title, null,
                        categoriesList.map { category -> category.name!! }, categoriesCheckedItems, true)
                })

            // The dialog edits dayTimeCheckedItems and sends the result back through
            // setupDateTimeSelection.
            addSubscription(daysTimeClicks()
                .subscribe {
                    showFiltersDaysTimeDialog(7, dayTimeCheckedItems)
                })

            addSubscription(addressClicks()
                .subscribe {
                    // When location is off and the list holds only the two placeholder entries (no
                    // saved addresses), the dialog opens with the -2 placeholder preselected.
                    val all = if (!isLocationEnabled() && addressesList.size == 2)
                        UserAddress.getEmpty(-2)
                    else
                        addressSelectedItem
                    showAddressesDialog(8, addressesList, all)
                })

            addSubscription(organizationsClicks()
                .subscribe {
                    showOrganizationsChoiceDialog(R.string.opportunity_filters_organizations_title,
                        organizationsList, organizationsCheckedItems)
                })

            // Resets to a fresh default filter and rebuilds the check arrays and day-time entries
            // from it.
            addSubscription(clearClicks()
                .subscribe {
                    filters = SearchOpportunityFilter.builder().build()
                    checkOrdering()
                    parseFilters()
                    // generateDayTimeData appends to the current list, and setupDateTimeSelection
                    // then replaces that list with the dayAndTime from the fresh filter.
                    generateDayTimeData()
                    setupDateTimeSelection(7, filters.dayAndTime.toMutableList())
                    showClearButton(false)
                })

            // If device location is off the user is sent to system settings and onResume resumes
            // the request; otherwise a fix is requested straight away.
            addSubscription(enableLocationClicks()
                .subscribe {
                    if (!context.isDeviceLocationEnabled()) {
                        requestLocation = true
                        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    } else {
                        airLocation.start()
                    }
                })

            addSubscription(virtualClicks()
                .subscribe {
                    // The dialog is built from isVirtual, not from the last array it returned, so
                    // only the on or off state is carried over.
                    val isVirtualOn = isVirtual == true
                    val isVirtualCheckedItems = if (isVirtualOn) booleanArrayOf(true, false) else  booleanArrayOf(false, true)
                    showFiltersChoiceDialog(9, R.string.opportunity_filters_virtual_title, null, virtualList,
                        isVirtualCheckedItems, false)
                })

            addSubscription(groupsClicks()
                .subscribe {
                    val isGroupsOn = isSuitableForGroups == true
                    // Groups only sits at index 1, which is the reverse of the virtual arrays.
                    val isSuitableForGroupsCheckedItems = if (isGroupsOn) booleanArrayOf(false, true ) else booleanArrayOf(true, false)
                    showFiltersChoiceDialog(10, R.string.groups_filter_title, null, suitableForGroupsList,
                        isSuitableForGroupsCheckedItems, false)
                })
        }
        // These run after filters and ordering are read, so radius visibility, banner and sort
        // options match the current location state.
        checkDistanceFilter()
        checkLocationBanner()
        checkOrderingFilter()
    }

    /**
     * Rebuilds every check array from filters and pushes each one to the view. It runs after each
     * load finishes and on resume, so the arrays always follow the latest filters.
     */
    private fun parseFilters() {
        val radius = filters.radius
        setAllUnchecked(radiusCheckedItems)
        if (radius != null) {
            // A radius that is not in radiusList gives indexOf -1, so index 0 ("All") is checked;
            // a radius of 10 gives index 2.
            val index = radiusList.indexOf(radius) + 1
            radiusCheckedItems[index] = true // find index of the item
        } else {
            radiusCheckedItems[0] = true
        }
        setupFilterSelection(0, radiusCheckedItems)

        if (this::categoriesList.isInitialized) {
            val categories = filters.categories
            setAllUnchecked(categoriesCheckedItems)
            val ids = mutableListOf<Int>()
            // Ids that match no loaded category give -1 and are skipped by the indices check
            // below.
            categories?.forEach { categoryId ->
                ids.add(this.categoriesList.indexOfFirst { it.id == categoryId })
            }
            if (ids.isNotEmpty()) {
                ids.forEach { index ->
                    if (index in categoriesCheckedItems.indices) categoriesCheckedItems[index] = true
                }
            }
            setupFilterSelection(4, categoriesCheckedItems)
        }

        if (this::organizationsList.isInitialized) {
            val organizations = filters.organizationIds
            setAllUnchecked(organizationsCheckedItems)
            val ids = mutableListOf<Int>()
            // Same mapping as categories; unmatched ids or an empty check array leave nothing
            // checked.
            organizations?.forEach { organizationId ->
                ids.add(this.organizationsList.indexOfFirst { it.id == organizationId })
            }
            if (ids.isNotEmpty()) {
                ids.forEach {
                    if (it in this.organizationsCheckedItems.indices) this.organizationsCheckedItems[it] = true
                }
            }
            setupFilterSelection(5, organizationsCheckedItems)
        }

        setAllUnchecked(sortByCheckedItems)
        // Without location the sort is forced to the first entry; otherwise the index follows the
        // enum's declaration order.
        val index = if (!isLocationEnabled()) 0 else ordering.ordinal
        // The sort array can hold a single entry while the index is 1, which would go out of
        // bounds.
        try {
            sortByCheckedItems[index] = true
        } catch (e: IndexOutOfBoundsException) {
            // Rebuilds the two-entry labels and flags so the index fits, then checks it.
            sortByList = listOf(
                context.getString(R.string.opportunity_filters_sort_by_distance),
                context.getString(R.string.opportunity_filters_sort_by_date_added)
            ) // Reinitialising the lists when the array is too short for the index
            sortByCheckedItems = booleanArrayOf(false, false)
            sortByCheckedItems[index] = true
        }
        setupFilterSelection(3, sortByCheckedItems)

        setAllUnchecked(audienceCheckedItems)
        // Audience maps Public to 1, Private to 2, and anything else, including Any, to 0.
        audienceCheckedItems[when (filters.audience) {
            SearchOpportunityFilter.Audience.Public -> 1
            SearchOpportunityFilter.Audience.Private -> 2
            else -> 0
        }] = true
        setupFilterSelection(6, audienceCheckedItems)


        // A null showVirtual counts as off and checks index 1.
        val isVirtualOn = filters.showVirtual == true
        val isVirtualCheckedItems = if (isVirtualOn) booleanArrayOf(true, false) else  booleanArrayOf(false, true)
        setupFilterSelection(9, isVirtualCheckedItems)


        val isGroupsOn = filters.suitableForGroups == true
        val isSuitableForGroupsCheckedItems = if (isGroupsOn) booleanArrayOf(false, true ) else booleanArrayOf(true, false)
        setupFilterSelection(10, isSuitableForGroupsCheckedItems)

        // Applies the stored address, which also re-runs checkFilters and the sort checks.
        setAddressFilter(filters.address)
    }

    /**
     * The system back button passes ordering to the previous entry the same way as the view's back
     * click.
     */
    override fun onBackPressed() {
        val navController = ((view as OpportunitySearchFilterFragment)).findNavController()
        navController.previousBackStackEntry?.savedStateHandle?.set("ordering", getOrdering())
        super.onBackPressed()
    }

    /**
     * Fetches up to 1000 addresses from offset 0 on each resume, then wraps the results with the
     * -1 placeholder first and the -2 placeholder last.
     */
    private fun loadAddresses() {
        addressesList.clear()
        addSubscription(
            iProfileInteractor.getUserAddresses(1000, 0)
                .map { it.data }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ addresses: List<UserAddress> ->
                    addressesList.addAll(addresses)
                    addressesList.add(0, UserAddress.getEmpty(-1))
                    addressesList.add(addressesList.size, UserAddress.getEmpty(-2))
                    // parseFilters runs again so the address label and sort options reflect the
                    // new list.
                    parseFilters()
                    view?.hideLoading()
                }, {
                    view?.hideLoading()
                })
        )
    }

    /**
     * Days are numbered 1 to 7 and all periods start unchecked.
     */
    private fun generateDayTimeData() {  // One entry per day of the week, nothing selected
        val customTimePeriods: MutableList<DayTimeFilterModel> = mutableListOf()
        for (day in 1..7) {
            customTimePeriods.add(
                DayTimeFilterModel(
                    day, morning = false, noon = false,
                    evening = false
                )
            )
        }
        // Appends rather than replaces, so any entries already in the list stay.
        dayTimeCheckedItems.addAll(customTimePeriods)
    }

    private fun checkDistanceFilter() {
        if (!isLocationEnabled()) view?.hideRadiusFilter()
        else view?.showRadiusFilter()
    }

    /**
     * Stores and returns DISTANCE when location is enabled, else DATE_CREATED.
     */
    private fun checkOrdering(): OpportunitySortBy {
        this.ordering = getCorrectOrder()
        return this.ordering
    }

    private fun getCorrectOrder(): OpportunitySortBy {
        return if (isLocationEnabled()) OpportunitySortBy.DISTANCE else OpportunitySortBy.DATE_CREATED
    }

    private fun checkOrderingFilter() { // Distance ordering is available when location is enabled or a saved address is selected
        // Without location, only a saved address with an id above 0 allows distance sorting;
        // placeholders with -1 or -2 do not.
        val show = if (!isLocationEnabled()) addressSelectedItem.id != null && addressSelectedItem.id!! > 0 else true
        // Expands a one-entry array to two entries with distance checked, keeps an existing
        // two-entry array, and shrinks to a single date-added entry when distance is not offered.
        sortByCheckedItems = if (show && sortByCheckedItems.size == 1) booleanArrayOf(true, false) else if (show) sortByCheckedItems else booleanArrayOf(true)
        sortByList = if (show) listOf(
            context.getString(R.string.opportunity_filters_sort_by_distance),
            context.getString(R.string.opportunity_filters_sort_by_date_added)
        ) else listOf(
            context.getString(R.string.opportunity_filters_sort_by_date_added)
        )
        view?.showDistanceFilter(show)
    }

    /**
     * Resumes a location request left pending in settings, reloads addresses and refreshes every
     * location-dependent part of the screen.
     */
    override fun onResume() {
        super.onResume()
        // requestLocation is cleared before starting so this runs only once per trip to settings.
        if (requestLocation && context.isDeviceLocationEnabled()) {
            requestLocation = false
            airLocation.start()
        }
        loadAddresses()
        checkOrderingFilter()
        checkDistanceFilter()
        checkLocationBanner()
        parseFilters()
    }

    private fun checkLocationBanner() {
        // The banner is shown only when location is disabled.
        view?.showLocationEnableBanner(!isLocationEnabled())
    }

    override fun checkLocation() {
        airLocation.start()
    }

    /**
     * Any exception from the device check counts as location disabled.
     */
    override fun isLocationEnabled(): Boolean {
        return try {
            context.isLocationEnabledOnDevice()
        } catch (e: Exception) {
            false
        }
    }

    private fun getArgumentsOrdering(): OpportunitySortBy? {
        // The argument is a serializable OpportunitySortBy, or null when none was passed.
        return arguments.getSerializable("ordering") as OpportunitySortBy?
    }

    private fun checkFilters() {
        // Check if we have any filters applied
        val isClearFilterAvailable = !(radiusCheckedItems[0] && !daysCheckedItems.any { it }
                && !timesCheckedItems.any { it } && !categoriesCheckedItems.any { it }
                && !organizationsCheckedItems.any { it } && !audienceCheckedItems.drop(1).any { it }
                && !dayTimeCheckedItems.any { it.morning || it.evening || it.noon }
                && (addressSelectedItem.id != null && addressSelectedItem.id == -1)
                && !(isVirtual == true || isSuitableForGroups == true))

        // A non-default ordering also counts, for example DATE_CREATED while location is enabled.
        view?.showClearButton(isClearFilterAvailable || ordering != getCorrectOrder())

        view?.apply {
            // The save button shows for any changed filter. Otherwise it shows when the incoming
            // filters were not the defaults, or when the ordering differs from the incoming one
            // (or, with none passed, from the location-based default).
            showSaveButton(
                if (isClearFilterAvailable) true
                else arguments.getParcelable<SearchOpportunityFilter>("filters")
                    != SearchOpportunityFilter.builder().build(false)
                        ||(getArgumentsOrdering() != null && ordering != getArgumentsOrdering())
                        || (getArgumentsOrdering() == null && ordering != getCorrectOrder())
            )
        }
    }

    /**
     * A null address only re-runs the checks. A new address is stored, copied into filters and
     * labelled, and the sort options are then rebuilt, since a saved address can allow distance
     * sorting without location.
     */
    override fun setAddressFilter(addressSelectedItem: UserAddress?) {
        if (addressSelectedItem != null) { // If a new address was selected
            this.addressSelectedItem = addressSelectedItem // Selected address
            keepInFilters { setAddress(addressSelectedItem) }
            view?.setValues(8, UserAddress.getNameForId(addressSelectedItem, context, isLocationEnabled()))
        }
        checkFilters() // Check all filter text if they are not default, to show clear button
        checkOrderingFilter()
        // Re-applies the possibly resized sort array so the ordering and its label stay in step.
        setupFilterSelection(3, sortByCheckedItems)
    }

    override fun openSearchAddress() { // Open a new address flow
        router?.openSearchAddress()
    }

    /**
     * Ignores null and otherwise takes the same path as a dialog choice.
     */
    override fun setNewAddress(address: UserAddress?) {
        if (address != null) {
            setAddressFilter(address) // Update the info and check for possible clear address selection
        }
    }

    /**
     * Builds the final filter from the working copy plus every check array, hands it and the
     * ordering to the previous back stack entry, then closes the screen.
     */
    private fun createFilters() { // Creating filters for the opportunity fragment
        val builder = SearchOpportunityFilter.builder(filters)
        val radiusIndex = getRadiusCheckedFilters()
        // Checked index 3 gives radiusList[2] = 20; index 0 clears the radius.
        if (radiusIndex > 0) builder.setRadius(radiusList[radiusIndex - 1]) else builder.setRadius(null)
        builder.setCategories(getCategories())
        builder.setOrganizations(getOrganizations())
        builder.setAudience(getAudience())
        builder.setDayAndTime(dayTimeCheckedItems)
        builder.setAddress(addressSelectedItem)
        // Stores the chosen address id for later use, with -1 when the id is null.
        PersistencePreference.currentAddressId = addressSelectedItem.id ?: -1
        builder.setShowVirtual(this.isVirtual)
        builder.setSuitableForGroups(this.isSuitableForGroups)
        filters = builder.build(false)

        val navController = ((view as OpportunitySearchFilterFragment)).findNavController()
        navController.previousBackStackEntry?.savedStateHandle?.set("filters", filters)
        navController.previousBackStackEntry?.savedStateHandle?.set("ordering", getOrdering())
        doBackPress()
    }

    /**
     * Returns the ids of checked categories. When every category is checked, including an empty
     * array, it returns an empty array just as it does when none is checked.
     */
    private fun getCategories(): IntArray {
        if (!isAllChecked(categoriesCheckedItems)) {
            val categoriesList = mutableListOf<Int>()
            categoriesCheckedItems.forEachIndexed { index, boolean ->
                if (boolean) categoriesList.add(this.categoriesList[index].id)
            }
            return if (categoriesList.isEmpty()) intArrayOf() else categoriesList.toIntArray()
        }
        return intArrayOf()
    }

    /**
     * Returns the ids of checked organizations, or an empty array when none is checked.
     */
    private fun getOrganizations(): IntArray {
        val organizationsList = mutableListOf<Int>()
        organizationsCheckedItems.forEachIndexed { index, boolean ->
            if (boolean) organizationsList.add(this.organizationsList[index].id)
        }
        return if (organizationsList.isEmpty()) intArrayOf() else organizationsList.toIntArray()
    }

    private fun getRadiusCheckedFilters(): Int {
        // Index of the last checked radius, 0 if none
        var index = 0
        // If several entries were checked, the last one wins.
        radiusCheckedItems.forEachIndexed { i, checked ->
            if (checked) index = i
        }
        return index
    }

    /**
     * Without location this is always DATE_CREATED. Otherwise a checked index of 1 gives
     * DATE_CREATED, and index 0 or nothing checked gives DISTANCE.
     */
    private fun getOrdering(): OpportunitySortBy {
        if (!isLocationEnabled()) return OpportunitySortBy.DATE_CREATED
        var index = -1
        sortByCheckedItems.forEachIndexed { i, checked ->
            if (checked) index = i
        }
        return if (index == 1) OpportunitySortBy.DATE_CREATED else OpportunitySortBy.DISTANCE
    }

    /**
     * Uses the given list as the new selection and builds its label. Text is only built when some
     * day has at least one period and some day lacks one; all periods everywhere or none at all
     * show "All".
     */
    override fun setupDateTimeSelection(filterId: Int, data: MutableList<DayTimeFilterModel>) {
        dayTimeCheckedItems = data
        val areAllValuesSelected = dayTimeCheckedItems.any { item ->
            !(item.morning && item.evening && item.noon)
        }
        val areAnyValuesSelected = dayTimeCheckedItems.any { item ->
            !(!item.morning && !item.evening && !item.noon)
        }
        val all = if (areAllValuesSelected && areAnyValuesSelected) {
            val list: MutableList<String> = mutableListOf()
            dayTimeCheckedItems.forEach { item ->
                if (item.morning || item.evening || item.noon) { // One of the values is selected
                    val subList: MutableList<String> = mutableListOf()
                    if (item.morning) subList.add(context.getString(R.string.fragment_times_morning_0))
                    if (item.evening) subList.add(context.getString(R.string.fragment_times_evening_3))
                    if (item.noon) subList.add(context.getString(R.string.fragment_times_noon_1))
                    list.add("${item.displayName} (${subList.joinToString(separator = ", ")})")
                }
            }
            list.joinToString(separator = ", ")
        } else context.getText(R.string.fragment_filter_categories_all).toString()
        view?.setValues(filterId, all)
        checkFilters()
    }

    /**
     * Stores the dialog result for the given filter id, copies it into filters where it maps to
     * one, and returns that filter's labels for the text. The text is then overridden for sorting
     * with one label, organizations, and virtual, and set on the view before checkFilters runs.
     */
    override fun setupFilterSelection(filterId: Int, selection: BooleanArray) {
        val list: List<String?>? = when (filterId) {
            0 -> {
                this.radiusCheckedItems = selection
                // Index 0 gives getOrNull(-1), which is null and clears the radius; index 2 gives
                // 10.
                keepInFilters { setRadius(radiusList.getOrNull(getRadiusCheckedFilters() - 1)) }
                radiusStringsList
            }
            1 -> {
                this.daysCheckedItems = selection
                daysList
            }
            2 -> {
                this.timesCheckedItems = selection
                timesList
            }
            3 -> {
                // Without location, a placeholder address (negative id) forces date-added sorting
                // with a single entry; a null id counts as 0 and falls through to the selection.
                if (!isLocationEnabled()) {
                    if ((addressSelectedItem.id ?: 0) < 0) {
                        this.ordering = OpportunitySortBy.DATE_CREATED
                        sortByCheckedItems = booleanArrayOf(true)
                    } else {
                        // Reads only selection[0], so a one-entry array with true counts as
                        // distance.
                        this.ordering =
                            if (selection[0]) OpportunitySortBy.DISTANCE else OpportunitySortBy.DATE_CREATED
                        sortByCheckedItems = selection
                    }
                } else {
                    this.ordering =
                        if (selection[0]) OpportunitySortBy.DISTANCE else OpportunitySortBy.DATE_CREATED
                    sortByCheckedItems = selection
                }
                sortByList
            }
            // Returns null before categories load, so the selection is not stored yet.
            4 -> if (this::categoriesList.isInitialized) {
                this.categoriesList
                    .also {
                        categoriesCheckedItems = selection
                        keepInFilters { setCategories(getCategories()) }
                    }
                    .map { it.name!! }
            } else null
            5 -> if (this::organizationsList.isInitialized) {
                this.organizationsList
                    .also {
                        organizationsCheckedItems = selection
                        keepInFilters { setOrganizations(getOrganizations()) }
                    }
                    .map { it.name }
            } else null
            6 -> {
                this.audienceCheckedItems = selection
                keepInFilters { setAudience(getAudience()) }
                audienceList
            }
            9 -> {
                // Only index 0 (on) sets true; choosing off gives null, not false.
                isVirtual = if (selection.first()) true else null
                keepInFilters { setShowVirtual(isVirtual) }
                // Turning virtual on asks the view to hide the filters that do not apply to
                // virtual opportunities.
                if (isVirtual == true) view?.hideNonVirtualFilters(true) else view?.hideNonVirtualFilters(false)
                null
            }

            10 -> {
                // Groups only is index 1, read through last().
                isSuitableForGroups = if (selection.last()) true else null
                keepInFilters { setSuitableForGroups(isSuitableForGroups) }
                suitableForGroupsList
            }
            else -> null
        }
        // An all-true array, or an empty one, shows "All"; for categories an all-false array does
        // too.
        val text = if (isAllChecked(selection) || (filterId == 4 && isAllUnChecked(selection))) { // Setting dedicated name for each selected item, if no items selected, show `All` text
            context.getString(R.string.fragment_filter_categories_all)
        } else {
            val charSequence = StringBuilder().apply {
                var isFirst = true
                list?.forEachIndexed { index, s ->
                    if (selection[index]) {
                        // The separator goes only before the second and later checked labels.
                        if (index > 0 && !isFirst) append(", ")
                        isFirst = false
                        append(s)
                    }
                }
            }.toString()

            if (charSequence.isEmpty()) context.getText(R.string.fragment_filter_categories_all) else charSequence
        }.let { activeFilter ->
            when {
                (filterId == 3 && list?.size == 1) -> context.getString(R.string.opportunity_filters_sort_by_date_added)
                // Organizations show a count such as 2 of 5 selected instead of their names.
                filterId == 5 && selection.any { it } -> context.resources.getQuantityString(
                    R.plurals.org_filter_selected_values,
                    selection.count { it }, selection.count { it }, organizationsList.size)
                // Virtual has no label list, so its text comes from isVirtual alone.
                filterId == 9 -> {
                    if (isVirtual == true) context.getText(R.string.opportunity_filters_on) else context.getText(R.string.opportunity_filters_off)
                }
                else -> activeFilter
            }
        }.toString()
        view?.setValues(filterId, text)
        checkFilters() // Check all filter text if they are not default, to show clear button
    }

    /**
     * A choice is kept in filters too, so a later parseFilters (a load that finishes after it, or
     * onResume) keeps it.
     */
    private fun keepInFilters(choice: SearchOpportunityFilter.Builder.() -> Unit) {
        filters = SearchOpportunityFilter.builder(filters).apply(choice).build(false)
    }

    /**
     * An empty array counts as all checked.
     */
    private fun isAllChecked(boolean: BooleanArray): Boolean {
        boolean.forEach {
            if (!it) return false // found an element which is not true
        }
        return true
    }

    private fun isAllUnChecked(boolean: BooleanArray): Boolean {
        boolean.forEach {
            if (it) return false // found an element which is true
        }
        return true
    }

    /**
     * Clears in place, so any other reference to the same array sees the change too.
     */
    private fun setAllUnchecked(boolean: BooleanArray) {
        boolean.forEachIndexed { index, _ ->
            boolean[index] = false
        }
    }

    /**
     * The last checked index wins: 1 is Public, 2 is Private, and 0 or nothing checked is Any.
     */
    private fun getAudience(): SearchOpportunityFilter.Audience {
        var index = -1
        audienceCheckedItems.forEachIndexed { i, checked ->
            if (checked) index = i
        }
        return when (index) {
            1 -> SearchOpportunityFilter.Audience.Public
            2 -> SearchOpportunityFilter.Audience.Private
            else -> SearchOpportunityFilter.Audience.Any
        }
    }

    /**
     * If location is on after the permission result, sorting switches to distance and the correct
     * order is written into arguments, so later getArgumentsOrdering calls in checkFilters compare
     * against it.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result to AirLocation
        requestLocation = false
        airLocation.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (context.isDeviceLocationEnabled()) {
            checkLocationBanner()
            checkOrdering()
            checkDistanceFilter()
            setupFilterSelection(3, booleanArrayOf(true, false))
            arguments.putSerializable("ordering", getCorrectOrder())
        }
    }

    /**
     * The result is passed to AirLocation, and any pending trip to settings is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result to AirLocation
        requestLocation = false
        airLocation.onActivityResult(requestCode, resultCode, data)
    }

}
