/*
 * Wraps Android system services and small value conversions as stateless top-level and extension
 * functions called from activities, fragments and contexts. Several fetch a system service from
 * the receiving Context and turn its answer into a plain value. A few catch the exceptions those
 * calls can throw and fall back to false, a toast or a log entry. Location lookup first checks
 * runtime permissions with the permission helper before asking the fused provider, and its result
 * arrives through a callback. The list formatters, rounding and Boolean-to-Int helpers need no
 * Context.
 */
package com.telvaro.tribu.core.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Point
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.TextUtilsCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.location.LocationServices
import com.telvaro.tribu.ui.activity.browser.BrowserActivity
import java.math.BigDecimal
import java.math.RoundingMode
import timber.log.Timber

/**
 * Returns false when there is no active network or when the lookup throws a NullPointerException;
 * otherwise reports whether that network is connected.
 */
fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return try {
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        activeNetworkInfo?.isConnected ?: false
    } catch (e: NullPointerException) {
        false
    }
}

/**
 * Looks up the platform's own status_bar_height dimension by name; getIdentifier returns 0 when it
 * is absent, so the result then stays 0 pixels.
 */
fun Context.getSystemStatusBarHeight(): Int {
    var result = 0
    val resourceCode = this.resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceCode > 0) {
        result = this.resources.getDimensionPixelSize(resourceCode)
    }
    return result
}

/**
 * Fills a new Point with the default display's size in pixels, as reported by Display.getSize.
 */
fun Context.getScreenSize(): Point {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    return Point().also {
        display.getSize(it)
    }
}

/**
 * Uses the system display metrics rather than a Context's, and truncates toward zero: 10 dp at
 * density 2.625 gives 26.25, returned as 26.
 */
fun convertDpToPixel(dp: Float): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics).toInt()
}

/**
 * Hides the keyboard only when a view has focus, because the window token comes from that view;
 * any exception is logged rather than thrown.
 */
fun AppCompatActivity.hideSoftKeyboard() {
    try {
        val inputMethodManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (this.currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
        }
    } catch (e: Exception) {
        Timber.e(e, "Error during handling keyboard")
    }
}

/**
 * If the fragment has no activity or view, the !! throws and the exception is caught and logged,
 * so the call does nothing.
 */
fun Fragment.hideSoftKeyboard() {
    try {
        val inputMethodManager: InputMethodManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view!!.windowToken, 0)
    } catch (e: Exception) {
        Timber.e(e, "Error during handling keyboard")
    }
}

/**
 * True when the configuration's primary locale lays text out right to left.
 */
fun Context.isRTL(): Boolean {
    return TextUtilsCompat.getLayoutDirectionFromLocale(resources.configuration.locale) == android.util.LayoutDirection.RTL
}

/**
 * Null or empty input does nothing; form links open inside BrowserActivity and every other URL
 * goes to an external ACTION_VIEW handler.
 */
fun Context.openWebUrl(url: String?) {
    if (url.isNullOrEmpty()) return

    if (url.contains("goo.gl/forms") || url.contains("docs.google.com/forms")) {
        startActivity(BrowserActivity.getInstance(this, url))
    } else {
        var fullUrl: String = url
        if (!fullUrl.startsWith("http://") && !fullUrl.startsWith("https://")) {
            fullUrl = "http://$fullUrl"
        }

        val webpage = Uri.parse(fullUrl)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, e.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }
}

fun Context.copyTextToClipboard(text: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The clip is labelled with an empty string; only the plain text is stored.
    val clip = ClipData.newPlainText("", text)
    clipboard.setPrimaryClip(clip)
}

/**
 * Joins ids with commas and no spaces: [3, 5, 7] gives "3,5,7", a single element gives just that
 * number, and null or empty gives null rather than an empty string.
 */
fun formatToArray(ids: List<Int>?): String? {
    if (ids.isNullOrEmpty()) {
        return null
    }
    var result = "" + ids[0]
    for (raw in ids.subList(1, ids.size)) {
        val id = raw
        result += ",$id"
    }
    return result
}


/**
 * Same output as the List overload for an IntArray, e.g. [4, 9] gives "4,9".
 */
fun formatToArray(ids: IntArray?): String? {
    if (ids == null || ids.isEmpty()) {
        return null
    }
    val size = ids.size
    var result = "" + ids[0]
    for (index in 1 until size) {
        result += ",${ids[index]}"
    }
    return result
}

/**
 * Goes through the decimal string so 0.1 is scaled as 0.1 rather than its binary value;
 * RoundingMode.UP moves away from zero on any discarded nonzero digit, so round(2.341, 2) is 2.35
 * and round(-2.341, 2) is -2.35.
 */
fun round(value: Double, places: Int): Double {
    val bd = BigDecimal(value.toString())
    return bd.setScale(places, RoundingMode.UP).toDouble()
}

/**
 * True when either the GPS or the network location provider is switched on in system settings.
 */
@Suppress("DEPRECATION")
fun Context.isDeviceLocationEnabled() : Boolean {
    val locationManager: LocationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    val isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    return isGpsEnabled || isNetworkEnabled
}

/**
 * Checks runtime permissions, not provider settings: true only when both fine and coarse location
 * are granted.
 */
fun Context.isLocationEnabled() : Boolean {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
}

/**
 * Calls back with null at once when permissions are missing; otherwise the callback runs later,
 * when the fused provider's task finishes.
 */
@SuppressLint("MissingPermission")
fun Context.getLastKnownLocation(locationListener: (Location?) -> Unit) {
    val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

    if(!isLocationEnabled()) {
        locationListener.invoke(null)
        return
    }

    // The last location may itself be null; on failure the callback receives null.
    fusedLocationClient.lastLocation
            .addOnSuccessListener { location: Location? ->
                locationListener.invoke(location)
            }
            .addOnFailureListener {
                it.printStackTrace()
                locationListener.invoke(null)
            }
}



/**
 * Maps true to 1 and false to 0.
 */
fun getInt(boolValue: Boolean): Int {
     return if(boolValue) 1 else 0
}

/**
 * On API 33 and above the Int flags are wrapped in PackageInfoFlags, and below it the deprecated
 * Int overload is used, so callers pass the same flags on every version.
 */
fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        @Suppress("DEPRECATION")
        getPackageInfo(packageName, flags)
    }
