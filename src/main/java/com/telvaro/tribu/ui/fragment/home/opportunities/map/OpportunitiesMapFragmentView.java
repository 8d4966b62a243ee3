/*
 * Display contract the map presenter drives. It clears the map, draws marker options in batches,
 * shows the user's location and a bottom sheet pager of opportunities, and exposes close taps as
 * an Observable of Unit.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.telvaro.tribu.core.model.room.opportunity.OpportunitySearchModel;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;
import com.telvaro.tribu.ui.fragment.home.opportunities.map.render.MarkerClusterItem;

import io.reactivex.Observable;

import java.util.List;

import kotlin.Unit;

public interface OpportunitiesMapFragmentView extends BaseFragmentView {

    void clearMap();
    void addMapMarkers(List<MarkerOptions> markers);
    void showMyLocation(LatLng myLocation);

    Observable<Unit> onCloseClick();
    void showBottomSheetPager(List<OpportunitySearchModel> opportunities);

    Marker getMarkerForTag(String tag);
    /**
     * Returns nothing, so any marker it finds for the cluster has to reach the presenter by some
     * other call.
     */
    void findMarkerForCluster(Cluster<MarkerClusterItem> clickedCluster);
    void moveToMarker(Marker clickedMarker);

    void showLocationButton(boolean show);

}
