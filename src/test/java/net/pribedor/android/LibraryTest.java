/*
 * Checks the shared helpers under Robolectric: mapdouble's linear mapping and its optional clamp,
 * doubleToStr's decimal point under a German default locale, and which provider's fix
 * getLastKnownLocation picks from a simulated LocationManager.
 */
package net.pribedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import net.pribedor.java.PribedorLibrary.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void mapdoubleMapsLinearlyAndClampsOnlyWhenAsked() {
        // 25 is a quarter of the way through 0..100, so the result is 20 + 0.25 × (10 − 20) =
        // 17.5. The output range runs downward, so the clamp must take 10 as its lower bound.
        assertEquals(17.5, Utils.mapdouble(25, 0, 100, 20, 10, true), 1e-9);
        // 150 gives 20 + 1.5 × (−10) = 5, which is outside 10..20 and is kept because clamp is
        // off.
        assertEquals(5, Utils.mapdouble(150, 0, 100, 20, 10, false), 1e-9);
        // With clamp on, 5 is raised to 10. For −50 the mapping gives 25, which is lowered to 20.
        assertEquals(10, Utils.mapdouble(150, 0, 100, 20, 10, true), 0);
        assertEquals(20, Utils.mapdouble(-50, 0, 100, 20, 10, true), 0);
    }

    @Test
    public void doubleToStrWritesAPointUnderAnyLocale() {
        // The default locale is process-wide, so the finally block restores it even when the
        // assertion fails.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Seven decimals round −1.23456789 to −1.2345679. The German locale would print a
            // comma if Locale.ROOT were not used.
            assertEquals("-1.2345679", Utils.doubleToStr(-1.23456789, 7));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void lastKnownLocationPrefersGps() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Neither provider has a fix yet, so both lookups give null.
        assertNull(GpsUtils.getLastKnownLocation(manager));
        shadowOf(manager).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
        assertEquals(LocationManager.NETWORK_PROVIDER, GpsUtils.getLastKnownLocation(manager).getProvider());
        shadowOf(manager).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        // The later network fix does not displace the GPS one, because GPS is asked first.
        shadowOf(manager).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
        assertEquals(LocationManager.GPS_PROVIDER, GpsUtils.getLastKnownLocation(manager).getProvider());
    }
}
