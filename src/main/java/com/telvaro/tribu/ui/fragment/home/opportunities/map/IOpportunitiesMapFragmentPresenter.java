/*
 * Contract for the opportunities map presenter. The view calls it to load data, request the device
 * location, log zoom, pan and location taps, and react to marker and cluster taps. It also keeps a
 * last selected marker tag and cluster through paired getters and setters, alongside a separate
 * clear call.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.map;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel;
import com.telvaro.tribu.ui.fragment.home.opportunities.map.render.MarkerClusterItem;

import java.util.List;

import kotlin.Pair;

public interface IOpportunitiesMapFragmentPresenter {

    void getData();
    void requestMyLocation(boolean showWarning);
    void logMapZoomChange();
    void logPanChange();
    void logLocationClick();

    String getLastSelectedMarkerTag();
    void setLastSelectedMarkerTag(String markerTag);
    Cluster<MarkerClusterItem> getLastSelectedCluster();
    void setLastSelectedCluster(Cluster<MarkerClusterItem> cluster);

    void clearLastSelectedMarker();

    void openVo(BaseOpportunityModel vo);
    void showShareDialog(BaseOpportunityModel vo);

    /**
     * Receives the tapped cluster marker together with all cluster markers on the map, each paired
     * with a String.
     */
    void onMapClusterClick(Marker clickedCluster, List<Pair<Marker, String>> mapClusters);

    void onMapMarkerClick(Marker clickedMarker, String markerTag, boolean addMarkerToAllMarkersCache);

}
