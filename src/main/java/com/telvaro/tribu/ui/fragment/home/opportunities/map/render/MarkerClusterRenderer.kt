/*
 * Draws the opportunity map's markers through the maps-utils clustering library. Groups of two or
 * more items become cluster markers. Their icon comes from an IconGenerator that combines a
 * background drawable with an inflated layout and is labelled with the group size, capped at 99.
 * Single items get a fixed pin and carry their snippet as the marker tag. Every cluster change is
 * announced on RxBus before the base renderer handles it.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.map.render

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import com.hwangjr.rxbus.RxBus
import com.telvaro.general.R
import com.telvaro.tribu.core.model.event.MapClustersChangedEvent

class MarkerClusterRenderer<T : ClusterItem>(context: Context, map: GoogleMap, clusterManager: ClusterManager<T>):
    DefaultClusterRenderer<T>(context, map, clusterManager) {

    /**
     * Set up once in init and reused for every cluster icon.
     */
    private var mClusterIconGenerator: IconGenerator = IconGenerator(context)
    val context: Context

    init {
        this.context = context
        // Clusters
        mClusterIconGenerator.setBackground(context?.let {
            ContextCompat.getDrawable(it, R.drawable.map_cluster_item)
        })
        val clusterView = View.inflate(context, R.layout.map_marker_icon, null)
        mClusterIconGenerator.setContentView(clusterView)
    }

    override fun shouldRenderAsCluster(cluster: Cluster<T>): Boolean {
        // Any group of two or more is drawn as a cluster; a single item stays a pin.
        return cluster.size > 1
    }

    override fun onClusterItemRendered(clusterItem: T, marker: Marker) {
        // Each item must be a MarkerClusterItem; its snippet is stored as the tag so it can be
        // read back from the Marker.
        marker.tag = (clusterItem as MarkerClusterItem).snippet
        super.onClusterItemRendered(clusterItem, marker)
    }

    override fun onBeforeClusterItemRendered(item: T, markerOptions: MarkerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))
    }

    override fun onBeforeClusterRendered(cluster: Cluster<T>, markerOptions: MarkerOptions) {
        val text = when {
            // Labels cap at 99; for example, a cluster of 150 shows "99" and one of 42 shows "42".
            cluster.size > 99 -> "99"
            else -> cluster.size.toString()
        }
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(text)))
    }

    override fun getDescriptorForCluster(cluster: Cluster<T>): BitmapDescriptor {
        // Uses the same label rule as onBeforeClusterRendered, so both routes produce identical
        // icons.
        val text = when {
            cluster.size > 99 -> "99"
            else -> cluster.size.toString()
        }
        return BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(text))
    }

    override fun onClustersChanged(clusters: MutableSet<out Cluster<T>>?) {
        // The event is posted before super runs, so subscribers hear of the change before the base
        // renderer handles it.
        RxBus.get().post(MapClustersChangedEvent())
        super.onClustersChanged(clusters)
    }
}
