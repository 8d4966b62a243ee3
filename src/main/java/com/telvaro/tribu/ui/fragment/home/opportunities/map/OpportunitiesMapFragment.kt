/*
 * Shows opportunities as clustered markers on a Google map and lists the selected ones in a
 * bottom-sheet pager. Setup is asynchronous: onViewCreated requests the map, and onMapReady builds
 * the ClusterManager and renderer, wires the click and camera listeners, and only then asks the
 * presenter for data. The presenter then calls back into clearMap, addMapMarkers,
 * showBottomSheetPager and the camera methods. The current selection lives in the presenter as
 * lastSelectedMarkerTag or lastSelectedCluster; click handlers set one and null the other, and
 * onMapClick clears both. clusterManager and clusterRenderer are lateinit, so clearMap,
 * addMapMarkers and the marker lookups must not run before onMapReady.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.map

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.api.opportunity.model.SearchOpportunityFilter
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.model.room.opportunity.OpportunitySearchModel
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.isLocationEnabled
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.opportunities.map.adapter.MapBottomSheetAdapter
import com.telvaro.tribu.ui.fragment.home.opportunities.map.render.MarkerClusterItem
import com.telvaro.tribu.ui.fragment.home.opportunities.map.render.MarkerClusterRenderer
import com.telvaro.tribu.ui.fragment.opportunity.info.OpportunityInfoFragment
import com.telvaro.tribu.ui.fragment.opportunity.info.OpportunityInfoFragmentPresenter
import com.telvaro.tribu.ui.view.setMargins
import kotlinx.android.synthetic.main.fragment_opportunity_feed_map.*
import org.koin.android.ext.android.inject

class OpportunitiesMapFragment: BaseFragment(), OpportunitiesMapFragmentView, OnMapReadyCallback {

    /**
     * Assigned in onMapReady after the click listeners are registered; those listeners only read
     * it when a click happens, by which time it is set.
     */
    private lateinit var clusterRenderer: MarkerClusterRenderer<MarkerClusterItem>

    /**
     * Nullable because it is created in onViewCreated and created again on every
     * showBottomSheetPager call.
     */
    private var sheetBehavior: BottomSheetBehavior<ViewPager2>? = null
    private lateinit var clusterManager: ClusterManager<MarkerClusterItem>

    /**
     * Null until onMapReady, so every call made through it before then does nothing.
     */
    private var googleMap: GoogleMap? = null

    val mPresenter: IOpportunitiesMapFragmentPresenter by inject()

    @SuppressLint("MissingPermission")
    override fun onMapReady(map: GoogleMap) {
        clusterManager = ClusterManager(requireContext(), map)
        // Tapping a single item zooms in to 1.2 times calculateZoomLevel(), for example 12 becomes
        // 14.4. Returning true consumes the click, so the map's default marker behaviour does not
        // run.
        clusterManager.setOnClusterItemClickListener { item ->
            googleMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(item.position, (calculateZoomLevel()*1.2).toFloat()),
            )
            mPresenter.onMapMarkerClick(clusterRenderer.getMarker(item), item.snippet, false)
            // The tag is stored as a string through a template, so a null tag becomes "null";
            // getMarkerForTag compares the same string form.
            mPresenter.lastSelectedMarkerTag = "${clusterRenderer.getMarker(item).tag}"
            mPresenter.lastSelectedCluster = null
            return@setOnClusterItemClickListener true
        }
        // A cluster tap sends the cluster marker plus each item's own marker paired with its
        // snippet, then pans to the cluster without changing zoom.
        clusterManager.setOnClusterClickListener { cluster ->
            mPresenter.lastSelectedCluster = cluster
            mPresenter.lastSelectedMarkerTag = null
            mPresenter.onMapClusterClick(
                clusterRenderer.getMarker(cluster),
                cluster.items.map { Pair(clusterRenderer.getMarker(it), it.snippet) },
            )
            googleMap?.animateCamera(CameraUpdateFactory.newLatLng(cluster.position))
            return@setOnClusterClickListener true
        }
        clusterRenderer = MarkerClusterRenderer(requireContext(), map, clusterManager)
        clusterManager.renderer = clusterRenderer
        // Routes raw marker clicks through the ClusterManager so that the item and cluster
        // listeners above fire.
        map.setOnMarkerClickListener(clusterManager)

        // Disable map rotation; show the user's location only when location is enabled.
        map.uiSettings.isRotateGesturesEnabled = false
        if (requireContext().isLocationEnabled()) {
            map.isMyLocationEnabled = true
        }
        // The built-in button is hidden; the layout's own map_my_location button is used instead
        // (see showLocationButton).
        map.uiSettings.isMyLocationButtonEnabled = false

        // The map is stored before getData so that presenter callbacks which move the camera find
        // it.
        googleMap = map
        mPresenter.getData()
        googleMap?.setOnCameraChangeListener(object : GoogleMap.OnCameraChangeListener {

            // Starts at -1, which is not a real zoom value, so the first camera change is always
            // logged.
            private var currentZoom = -1f
            override fun onCameraChange(pos: CameraPosition) {
                if (pos.zoom != currentZoom) {
                    mPresenter.logMapZoomChange()
                    currentZoom = pos.zoom
                }
            }
        })
        // Setting this listener replaces the ClusterManager as the idle listener, so onCameraIdle
        // must be forwarded by hand or markers would not re-cluster after a zoom.
        googleMap?.setOnCameraIdleListener {
            clusterManager.onCameraIdle()
            mPresenter.logPanChange()
        }
    }

    /**
     * The click listener is set even when the button is hidden. A click clears the selection
     * before it requests the location.
     */
    override fun showLocationButton(shown: Boolean) {
        map_my_location.visibility = if (shown) View.VISIBLE else View.GONE
        map_my_location.setOnClickListener {
            onMapClick()
            mPresenter.logLocationClick()
            mPresenter.requestMyLocation(true)
        }
    }

    /**
     * Unlike an item tap, this jumps without animation, at the same 1.2× zoom.
     */
    override fun moveToMarker(marker: Marker?) {
        if (marker == null) return
        googleMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(marker.position, (calculateZoomLevel()*1.2).toFloat()),
        )
    }

    override fun showMyLocation(latLng: LatLng) {
        // (0, 0) is treated as "no location" and shows the whole world at zoom 2.
        if (latLng.latitude == 0.0 && latLng.longitude == 0.0) {
            googleMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(0.0, 0.0),
                    2f,
                ),
            )
        } else {
            googleMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    latLng,
                    calculateZoomLevel(),
                ),
            )
        }
    }

    override fun clearMap() {
        clusterManager.clearItems()
        googleMap?.clear()
    }
    /**
     * Only position, title and snippet carry over into each cluster item, with null title or
     * snippet becoming "". cluster() must run for the items to be drawn. Map clicks clear the
     * selection only once the first batch has been added.
     */
    override fun addMapMarkers(markers: List<MarkerOptions>) {
        markers.forEach { marker ->
            clusterManager.addItem(
                MarkerClusterItem(
                    marker.position,
                    marker.title ?: "",
                    marker.snippet ?: "",
                ),
            )
        }
        clusterManager.cluster()
        googleMap?.setOnMapClickListener { onMapClick() }
    }

    private fun onMapClick() {
        // Clicking the map clears the selection and hides the sheet.
        mPresenter.lastSelectedCluster = null
        mPresenter.lastSelectedMarkerTag = null
        sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        mPresenter.clearLastSelectedMarker()
    }
    /**
     * Converts the header width from pixels to scaled units, then halves res and raises z until
     * width × res ≤ 35000. Example: width 360 gives res ≈ 156543; ten halvings still leave ≈
     * 55040, and the eleventh gives ≈ 27510, so z = 12. If the header is not yet laid out, the
     * width is 0 and the result is 1.
     */
    private fun calculateZoomLevel(): Float {
        val rec = fragment_opportunity_feed_map_header
        val returnVal = rec.width / resources.displayMetrics.scaledDensity
        var res = 4.0075004E7 / 256
        var z = 1f
        while (returnVal * res > 35000.0) {
            res /= 2.0
            z += 1
        }
        return z
    }


    /**
     * When the sheet is hidden, including by swiping it away, the presenter's selected marker is
     * cleared.
     */
    override fun showBottomSheetPager(result: List<OpportunitySearchModel>) {
        sheetBehavior = BottomSheetBehavior.from(map_bottom_sheet_pager)
        sheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(
                bottomSheet: View,
                @BottomSheetBehavior.State newState: Int,
            ) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) mPresenter.clearLastSelectedMarker()
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        val bottomPager = map_bottom_sheet_pager
        // A new adapter replaces the old one on each call: card clicks go to openVo, share clicks
        // go to showShareDialog.
        bottomPager?.adapter = MapBottomSheetAdapter(
            result,
            clickListener = mPresenter::openVo,
            shareListener = mPresenter::showShareDialog,
        )
        // With several results, clipping is turned off so that neighbouring cards stay visible
        // beside the current one.
        if (result.size > 1) {
            map_bottom_sheet_pager.apply {
                clipToPadding = false
                clipChildren = false
                offscreenPageLimit = 3
            }
            // Both values come from getDimensionPixelOffset, so they are pixels, despite the "Dp"
            // names.
            val nextItemVisibleDp = resources.getDimensionPixelOffset(R.dimen.pageMargin)
            val currentItemHorizontalMarginDp = resources.getDimensionPixelOffset(R.dimen.offset)
            val pageTranslationX = nextItemVisibleDp + currentItemHorizontalMarginDp * 2
            map_bottom_sheet_pager.setPageTransformer { page, position ->
                page.setMargins(
                    left = convertDpToPixel(10f),
                    top = 0,
                    right = convertDpToPixel(44f),
                    bottom = convertDpToPixel(10f),
                )
                // The page's parent is the ViewPager2's inner RecyclerView, whose parent is the
                // ViewPager2 itself.
                val viewPager = page.parent.parent as ViewPager2
                // Each page shifts by -position × pageTranslationX, pulling the next page
                // (position 1) toward the current one. For example, a 20px pageMargin and a 10px
                // offset give a 40px shift. The shift is mirrored in RTL layouts.
                val offset = position * -pageTranslationX
                if (ViewCompat.getLayoutDirection(viewPager) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    page.translationX = -offset
                } else {
                    page.translationX = offset
                }
            }
        } else {
            // With a single result, clipping is restored, margins are symmetric and there is no
            // translation.
            map_bottom_sheet_pager.apply {
                clipToPadding = true
                clipChildren = true
                offscreenPageLimit = 1
            }
            map_bottom_sheet_pager.setPageTransformer { page, position ->
                page.setMargins(
                    left = convertDpToPixel(10f),
                    top = 0,
                    right = convertDpToPixel(10f),
                    bottom = convertDpToPixel(10f),
                )
            }
        }

        if (sheetBehavior?.state != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Unchecked cast to the generic base presenter type that BaseFragment expects.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter() = mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    override fun createRouter() = object : OpportunitiesMapFragmentRouter {

        // Opens the opportunity info graph with the JOIN action for the given opportunity.
        override fun showJoinOpportunityPage(opportunity: BaseOpportunityModel) {
            findNavController().navigate(
                R.id.action_voMapFragment_to_opportunityInfoGraph,
                OpportunityInfoFragment.createExtras(
                    opportunity, OpportunityInfoFragmentPresenter.OpportunityInfoAction.JOIN),
            )
        }
    }

    override fun layoutId() = R.layout.fragment_opportunity_feed_map

    /**
     * The sheet starts hideable and hidden. Child 0 of a ViewPager2 is its internal RecyclerView,
     * where the overscroll glow is turned off.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
        sheetBehavior = BottomSheetBehavior.from(map_bottom_sheet_pager)
        sheetBehavior?.isHideable = true
        sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        (map_bottom_sheet_pager.getChildAt(0) as RecyclerView).overScrollMode = View.OVER_SCROLL_NEVER
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * View implementation
     */

    override fun onCloseClick() = fragment_opportunity_feed_map_cancel_btn.clicks()

    /**
     * Looks for the cluster marker that currently sits at the stored cluster's position. If
     * re-clustering moved or split it, nothing is reported. Every item here is paired with the
     * cluster marker, not with its own marker.
     */
    override fun findMarkerForCluster(lastSelectedCluster: Cluster<MarkerClusterItem>) {
        mPresenter.lastSelectedMarkerTag = null
        clusterManager.clusterMarkerCollection.markers.firstOrNull {
            it.position == lastSelectedCluster.position
        }?.let { marker ->
            mPresenter.onMapClusterClick(
                marker,
                lastSelectedCluster.items.map { Pair(marker, it.snippet) },
            )
        }
    }

    /**
     * Matches on the string form of each marker's tag, the same form stored when an item is
     * clicked.
     */
    override fun getMarkerForTag(lastSelectedMarkerTag: String): Marker? {
        return clusterManager.markerCollection.markers.firstOrNull {
            "${it.tag}" == lastSelectedMarkerTag
        }
    }

    companion object {
        /**
         * The "filter" and "search_query" keys must match the keys the screen's arguments are read
         * with.
         */
        fun createExtras(
            searchOpportunityFilter: SearchOpportunityFilter,
            searchQuery: String,
        ): Bundle {
            return Bundle().apply {
                putParcelable("filter", searchOpportunityFilter)
                putString("search_query", searchQuery)
            }
        }
    }
}
