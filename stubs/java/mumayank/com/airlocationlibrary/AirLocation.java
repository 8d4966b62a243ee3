// Stand-in for AirLocation (mumayank.com.airlocationlibrary): gets the device's location through
// android.location.LocationManager. start() checks the location permission (asking for it when
// allowed to), opens the location settings if every provider is off, then reports the newest
// last known fix, or else waits for one fresh fix. Results go to the Callback on the main thread.
package mumayank.com.airlocationlibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class AirLocation {

    public interface Callback {
        void onSuccess(ArrayList<Location> locations);

        void onFailure(LocationFailedEnum locationFailedEnum);
    }

    public enum LocationFailedEnum {
        /** The location permission is not granted (and was refused, or not to be asked for). */
        LOCATION_PERMISSION_NOT_GRANTED,
        /** Every location provider is switched off. */
        LOCATION_DISABLED,
        /** No fix arrived in time. */
        LOCATION_UNAVAILABLE
    }

    private static final int REQUEST_PERMISSIONS = 1235;
    private static final int REQUEST_SETTINGS = 1236;
    private static final long FIX_TIMEOUT_MS = 30_000;
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Activity activity;
    private final Callback callback;
    private final boolean shouldWeRequestPermissions;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationListener pending;

    public AirLocation(Activity activity, Callback callback, boolean shouldWeRequestPermissions) {
        this.activity = activity;
        this.callback = callback;
        this.shouldWeRequestPermissions = shouldWeRequestPermissions;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        if (!hasPermission()) {
            if (shouldWeRequestPermissions) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_PERMISSIONS);
            } else {
                callback.onFailure(LocationFailedEnum.LOCATION_PERMISSION_NOT_GRANTED);
            }
            return;
        }
        if (enabledProvider() == null) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_SETTINGS);
            return;
        }
        fetch();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) return;
        if (hasPermission()) {
            start();
        } else {
            callback.onFailure(LocationFailedEnum.LOCATION_PERMISSION_NOT_GRANTED);
        }
    }

    /** Back from the location settings (which always answer RESULT_CANCELED): look again. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SETTINGS) return;
        if (enabledProvider() == null) {
            callback.onFailure(LocationFailedEnum.LOCATION_DISABLED);
        } else if (hasPermission()) {
            fetch();
        } else {
            callback.onFailure(LocationFailedEnum.LOCATION_PERMISSION_NOT_GRANTED);
        }
    }

    private boolean hasPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }

    private String enabledProvider() {
        if (locationManager == null) return null;
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return LocationManager.NETWORK_PROVIDER;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return LocationManager.GPS_PROVIDER;
        return null;
    }

    @SuppressWarnings("MissingPermission")
    private void fetch() {
        try {
            Location best = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
            if (best != null) {
                success(best);
                return;
            }
            String provider = enabledProvider();
            if (provider == null) {
                callback.onFailure(LocationFailedEnum.LOCATION_DISABLED);
                return;
            }
            if (pending != null) return; // a fix is already awaited
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    finishPending(this);
                    success(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            pending = listener;
            locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            handler.postDelayed(() -> {
                if (pending == listener) {
                    finishPending(listener);
                    callback.onFailure(LocationFailedEnum.LOCATION_UNAVAILABLE);
                }
            }, FIX_TIMEOUT_MS);
        } catch (SecurityException e) {
            callback.onFailure(LocationFailedEnum.LOCATION_PERMISSION_NOT_GRANTED);
        }
    }

    private void finishPending(LocationListener listener) {
        locationManager.removeUpdates(listener);
        if (pending == listener) pending = null;
    }

    private void success(Location location) {
        ArrayList<Location> locations = new ArrayList<>();
        locations.add(location);
        callback.onSuccess(locations);
    }
}
