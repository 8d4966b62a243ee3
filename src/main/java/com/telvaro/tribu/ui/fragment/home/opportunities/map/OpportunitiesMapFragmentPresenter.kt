/*
 * Shows search opportunities as map markers and keeps track of the marker or cluster the user has
 * tapped. onViewCreated reads the filter and keyword from the fragment arguments. getData then
 * either replays cached marker options or pages through the opportunity search 100 items at a
 * time, turning each result that has a location into a marker whose snippet holds the opportunity
 * id. When a marker or cluster is tapped, its icon switches to a selected version, the previous
 * selection's icon is restored, and the matching opportunities are found by snippet to fill the
 * bottom sheet. Between onStart and onStop the presenter listens on RxBus for cluster re-renders
 * so it can select the remembered marker or cluster again.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.map

import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.ui.IconGenerator
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.thread.EventThread
import com.telvaro.general.R
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.opportunity.model.SearchOpportunityFilter
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.model.event.MapClustersChangedEvent
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.model.room.opportunity.OpportunitySearchModel
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.getLastKnownLocation
import com.telvaro.tribu.core.util.isDeviceLocationEnabled
import com.telvaro.tribu.core.util.isLocationEnabled
import com.telvaro.tribu.core.util.showShareDialog
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.fragment.home.opportunities.map.render.MarkerClusterItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class OpportunitiesMapFragmentPresenter(
        disposable: CompositeDisposable,
        val iAnalyticsInteractor: IAnalyticsInteractor,
        private val iOrganizationInteractor: IOrganizationInteractor,
        private val iOpportunityInteractor: IOpportunityInteractor) : BaseFragmentPresenter<OpportunitiesMapFragmentView, OpportunitiesMapFragmentRouter>(disposable), IOpportunitiesMapFragmentPresenter {

    /**
     * Set in onViewCreated and read by loadData and requestMyLocation, so those calls must come
     * after onViewCreated.
     */
    lateinit var filters: SearchOpportunityFilter
    /**
     * Paging cursor, advanced by each page's nextOffset and never reset here; the data cache is
     * what keeps getData from searching again.
     */
    private var offset: Int = 0
    lateinit var searchQuery: String
    /**
     * Marker options for every loaded opportunity; while this list is non-empty, getData redraws
     * from it instead of searching.
     */
    private var data: MutableList<MarkerOptions> = mutableListOf()
    /**
     * Links each result to its marker options; lookups compare the marker snippet, which is the id
     * as a string, with the tapped id.
     */
    private var opportunityPairs = mutableListOf<Pair<OpportunitySearchModel, MarkerOptions>>()
    /**
     * The marker currently drawn as selected, with true when it is a cluster marker;
     * clearLastSelectedMarker uses that flag to choose which plain icon to restore.
     */
    private var lastSelectedMarker: Pair<Marker?, Boolean>? = null
    private var lastSelectedMarkerTag: String? = null
    private var lastSelectedCluster: Cluster<MarkerClusterItem>? = null
    /**
     * Item count of the last tapped cluster, drawn again as the label when that cluster's icon is
     * restored.
     */
    private var lastClusterSize: Int? = null

    override fun getLastSelectedMarkerTag(): String? = lastSelectedMarkerTag

    override fun setLastSelectedMarkerTag(tag: String?) {
        lastSelectedMarkerTag = tag
    }

    override fun getLastSelectedCluster(): Cluster<MarkerClusterItem>? = lastSelectedCluster

    override fun setLastSelectedCluster(cluster: Cluster<MarkerClusterItem>?) {
        lastSelectedCluster = cluster
    }

    override fun onViewCreated() {
        super.onViewCreated()
        iAnalyticsInteractor.sendEvent("Open_map_view", organizationId = ApplicationPreferences.currentOrgId)

        // With no "filter" argument, the filter covers every organization the user belongs to, by
        // id.
        filters = arguments.getParcelable<SearchOpportunityFilter>("filter") ?: SearchOpportunityFilter(ApplicationPreferences.userOrganizations.map { it.id }.toIntArray())
        searchQuery = arguments.getString("search_query", "")

        addSubscription(
                view?.onCloseClick()?.subscribe {
                    doBackPress()
                }
        )
        checkLocationStatus()

    }

    /**
     * The button is hidden only when both location checks are false; every other combination shows
     * it.
     */
    private fun checkLocationStatus() {
        if (!context.isLocationEnabled() && !context.isDeviceLocationEnabled()) {
            view?.showLocationButton(false)
        } else if (!context.isLocationEnabled() && context.isDeviceLocationEnabled()) {
            view?.showLocationButton(true)
        } else if (context.isLocationEnabled() && !context.isDeviceLocationEnabled()) {
            view?.showLocationButton(true)
        } else if (context.isLocationEnabled() && context.isDeviceLocationEnabled()) {
            view?.showLocationButton(true)
        }
    }

    override fun onStart() {
        super.onStart()
        RxBus.get().register(this)
    }

    override fun getData() {
        // Centres on the user only when nothing is remembered, so a returning selection keeps its
        // camera; false means no error messages for disabled settings.
        if (lastSelectedMarkerTag == null && lastSelectedCluster == null)
            requestMyLocation(false)
        view?.clearMap()
        if (data.isEmpty()) {
            // Stale pairs are cleared so loadData does not add duplicates of the same
            // opportunities.
            if (opportunityPairs.isNotEmpty()) opportunityPairs.clear()
            loadData()
        } else {
            view?.addMapMarkers(data)
        }
    }

    override fun onStop() {
        // Unregistering before super stops bus events from reaching the presenter after it has
        // stopped.
        RxBus.get().unregister(this)
        iAnalyticsInteractor.sendEvent("Close_map_view", organizationId = ApplicationPreferences.currentOrgId)
        super.onStop()
    }

    private fun loadData() {
        // Requests up to 100 map results at the current offset; the search runs on the IO
        // scheduler and results arrive on the main thread.
        addSubscription(
                iOpportunityInteractor.searchOpportunities(
                        filter = this.filters,
                        keyword = searchQuery,
                        mapView = true,
                        limit = 100,
                        offset = offset,
                        currentCountry = ApplicationPreferences.userCountryIso2
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            view?.hideLoading()
                            // When more pages exist, the next request starts before this page is
                            // converted, so pages are added to the map one batch at a time as they
                            // arrive.
                            if (it.hasAfter()) {
                                offset += it.nextOffset()
                                loadData()
                            }
                            prepareVosForMap(it.data.toMutableList())
                        }, {
                            // On error only the loading indicator is hidden; markers already added
                            // stay and offset is unchanged.
                            view?.hideLoading()
                        })
        )
    }

    private fun prepareVosForMap(models: List<OpportunitySearchModel>) {
        // Results with a null or empty location are skipped; for example 100 results with 3
        // lacking a location give 97 markers.
        val validData = models.filter {
            it.location?.isNotEmpty() == true
        }

        val temp = validData.map {
            it to MarkerOptions()
                    .snippet(it.id.toString())
                    .position(LatLng(it.latitude, it.longitude))
                    .title(it.name)
        }
        opportunityPairs.addAll(temp)
        val data = temp.map { it.second }
        this.data.addAll(data)
        // Only the new batch goes to the view, while the cache keeps every batch for later
        // redraws.
        view?.addMapMarkers(data)
    }

    override fun requestMyLocation(isManualClick: Boolean) {
        // Nothing happens when both checks are false; when only one is on, only a manual tap shows
        // which setting is off.
        if (context.isLocationEnabled() || context.isDeviceLocationEnabled()) {
            when {
                !context.isLocationEnabled() && context.isDeviceLocationEnabled() -> {
                    if (isManualClick)
                        view?.showError(context.getString(R.string.info_dialog_app_location_off))
                }
                context.isLocationEnabled() && !context.isDeviceLocationEnabled() -> {
                    if (isManualClick)
                        view?.showError(context.getString(R.string.info_dialog_device_location_off))
                }
                context.isLocationEnabled() && context.isDeviceLocationEnabled() -> {
                    context.getLastKnownLocation {
                        // A null last known location falls back to 0.0, 0.0.
                        view?.showMyLocation(LatLng(it?.latitude ?: 0.0, it?.longitude ?: 0.0))
                    }
                }
                else -> {
                    view?.showMyLocation(LatLng(filters.address.latitude ?: 0.0, filters.address.longitude ?: 0.0))
                }
            }
        }
    }

    override fun clearLastSelectedMarker() {
        lastSelectedMarker?.let { pair ->
            try {
                if (pair.second) {
                    val factory = IconGenerator(context)
                    factory.setBackground(ContextCompat.getDrawable(context, R.drawable.map_cluster_item))
                    factory.setContentView(View.inflate(context, R.layout.map_marker_icon, null))
                    // A 7-item cluster tapped earlier gets its "7" label back; a null size draws
                    // "0".
                    val bmp = factory.makeIcon((lastClusterSize ?: 0).toString())
                    pair.first?.setIcon(BitmapDescriptorFactory.fromBitmap(bmp))

                } else {
                    pair.first?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))
                }

            } catch (ex: IllegalArgumentException) {
                // The icon could not be restored; the marker is left as it is.
            }
        }
        lastSelectedMarker = null
    }

    override fun onMapMarkerClick(marker: Marker?, id: String?, isOrgTap: Boolean) {
        if (isOrgTap) {
            view?.moveToMarker(marker)
        }
        // Clearing first restores the previous marker's icon before the new marker is recorded as
        // selected.
        clearLastSelectedMarker()
        lastSelectedMarker = marker to false
        marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_selected))
        // If no pair's snippet equals id, no sheet is shown and no analytics event is sent.
        val selectedOpportunityMapItem = opportunityPairs.find {
            it.second.snippet == id
        }
        selectedOpportunityMapItem?.let {
            view?.showBottomSheetPager(mutableListOf(it.first))
            iAnalyticsInteractor.sendEvent("Pinpoints_selection ", entityId = it.first.id, organizationId = ApplicationPreferences.currentOrgId)
        }
    }

    override fun openVo(opportunity: BaseOpportunityModel) {
        iAnalyticsInteractor.sendEvent("Opportunities_details_selection", entityId = opportunity.id, organizationId = ApplicationPreferences.currentOrgId)
        router?.showJoinOpportunityPage(opportunity)
    }

    override fun logLocationClick() {
        iAnalyticsInteractor.sendEvent("My_location", organizationId = ApplicationPreferences.currentOrgId)
    }

    override fun logMapZoomChange() {
        iAnalyticsInteractor.sendEvent("Zoom", organizationId = ApplicationPreferences.currentOrgId)
    }

    override fun logPanChange() {
        iAnalyticsInteractor.sendEvent("Pan", organizationId = ApplicationPreferences.currentOrgId)
    }

    override fun onMapClusterClick(marker: Marker?, map: List<Pair<Marker, String>>) {
        clearLastSelectedMarker()
        // Stored so clearLastSelectedMarker can draw the same count when this cluster is
        // deselected.
        lastClusterSize = map.size
        lastSelectedMarker = marker to true
        val factory = IconGenerator(context)
        factory.setBackground(
                ContextCompat.getDrawable(
                        context,
                        R.drawable.map_cluster_item_selected
                )
        )
        factory.setContentView(View.inflate(context, R.layout.map_marker_icon, null))
        val bmp = factory.makeIcon(map.size.toString())
        marker?.setIcon(BitmapDescriptorFactory.fromBitmap(bmp))
        val clusterData = mutableListOf<OpportunitySearchModel>()
        // For each marker-tag pair, every loaded opportunity whose snippet equals the tag is
        // collected, so the sheet follows the cluster's order and the cost is cluster size times
        // loaded count.
        map.forEach {
            opportunityPairs.forEach { it2 ->
                if (it2.second.snippet == it.second)
                    clusterData.add(it2.first)
            }
        }
        view?.showBottomSheetPager(clusterData)
    }

    override fun showShareDialog(it: BaseOpportunityModel) {
        // The loading indicator stays until the share dialog callback runs.
        view?.showLoading()
        context.showShareDialog(it) {
            view?.hideLoading()
        }
    }

    /**
     * Runs on the main thread when clusters are re-rendered, and only if a marker tag or cluster
     * is remembered.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun orgStatusEvent(mapClustersChangedEvent: MapClustersChangedEvent) {
        if (lastSelectedMarkerTag != null || lastSelectedCluster != null) {
            // After a 50 ms delay a remembered cluster takes priority; otherwise the marker is
            // looked up by tag and selected again through onMapMarkerClick with isOrgTap false, so
            // the camera does not move.
            Handler().postDelayed({
                if (lastSelectedCluster != null) {
                    view?.findMarkerForCluster(lastSelectedCluster!!)
                } else {
                    if (lastSelectedMarker != null) {
                        val marker: Marker? = view?.getMarkerForTag(lastSelectedMarkerTag!!)
                        onMapMarkerClick(marker, lastSelectedMarkerTag, false)
                    }
                }
            }, 50)
        }
    }
}
