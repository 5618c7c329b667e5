package net.pribedor.android;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

public class GpsUtils {

    /**
     * How good a fix is: 0 for none, 1 for a fix of any provider but GPS, 2 for a GPS fix.
     */
    public static int getLocationLevel(Location location) {
        if (location == null) return 0;
        return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 2 : 1;
    }

    /**
     * The GPS provider's last known fix, else the network provider's, else null. A provider that
     * is absent or not permitted is skipped.
     */
    public static Location getLastKnownLocation(LocationManager locationManager) {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) return location;
            } catch (IllegalArgumentException | SecurityException ignored) {
            }
        }
        return null;
    }

    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
