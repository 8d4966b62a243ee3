package com.telvaro.tribu.ui.fragment.home.opportunities.map.render;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One opportunity pin on the map, built from a MarkerOptions. The snippet holds the opportunity id
 * as a string; MarkerClusterRenderer stores it as the marker's tag.
 */
public class MarkerClusterItem implements ClusterItem {

    private final LatLng position;
    private final String title;
    private final String snippet;

    public MarkerClusterItem(@NonNull LatLng position, @NonNull String title, @NonNull String snippet) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
    }

    @NonNull
    @Override
    public LatLng getPosition() {
        return position;
    }

    @NonNull
    @Override
    public String getTitle() {
        return title;
    }

    @NonNull
    @Override
    public String getSnippet() {
        return snippet;
    }
}
