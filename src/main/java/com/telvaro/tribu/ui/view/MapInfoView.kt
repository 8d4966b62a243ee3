/*
 * A MapView that shows one location as a fixed, non-interactive preview. loadMap waits for the map
 * asynchronously, centres the camera on the point at zoom 12 and drops a pin there. It then
 * resumes the view and disables every control and gesture. onMeasure keeps the height at 77% of
 * the width whatever the parent allows.
 */
package com.telvaro.tribu.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.telvaro.general.R

class MapInfoView @JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet
) : MapView(context, attrs) {

    @SuppressLint("MissingPermission")
    fun loadMap(latLng: LatLng) {
        getMapAsync { googleMap ->
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM_LEVEL))
            // A NullPointerException while creating or adding the pin is ignored, so the resume
            // and settings below still run.
            try {
                val bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_static_pin)
                googleMap.addMarker(MarkerOptions().position(latLng).icon(bitmapDescriptor))
            } catch (e: NullPointerException) {
                // no event
            }
            // Forwards the resume lifecycle call to the MapView itself once the map is ready.
            onResume()

            val settings = googleMap.uiSettings
            settings.isMyLocationButtonEnabled = false
            settings.isZoomControlsEnabled = false
            settings.isCompassEnabled = false
            settings.isZoomGesturesEnabled = false
            settings.isScrollGesturesEnabled = false
            settings.setAllGesturesEnabled(false)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // The height is derived from the width and forced EXACTLY; e.g. a width of 1000 px gives a
        // height of 770 px.
        val height = (width * .77).toInt()
        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
    }

    companion object {

        private val DEFAULT_ZOOM_LEVEL = 12f

    }
}
