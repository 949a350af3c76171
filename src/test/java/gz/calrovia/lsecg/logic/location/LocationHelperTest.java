/*
 * Sets a location fix on LocationHelper and checks that com.calrovia.a.LocationHelper reports its
 * city, latitude and longitude as strings. It then checks the failure paths: POIs for a point
 * never searched are null, and a POI request with a null point reports error code -1 instead of
 * loading. The error is asserted right after the call with no wait, so the callback is expected to
 * run synchronously.
 */
package gz.calrovia.lsecg.logic.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.calrovia.foundation.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The location the home screen keeps is the one requests and the weather read (com.calrovia.a's
 * LocationHelper); a point never searched has no POIs, and a missing point is an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the part alone, without the app's start
public class LocationHelperTest {

    @Test
    public void keptFixIsTheLocationTheWeatherReadsAndMissingPointFails() {
        AppContext.init(RuntimeEnvironment.getApplication());
        LocationHelper helper = new LocationHelper();
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        fix.setProvince("Guangdong");
        fix.setCity("Guangzhou");
        fix.setCityCode("020");
        helper.setAMapLocation(fix);
        assertEquals("Guangzhou", com.calrovia.a.LocationHelper.getCity());
        // Coordinates come back as text: the double 23.13 is read back as "23.13".
        assertEquals("23.13", com.calrovia.a.LocationHelper.getLatitude());
        assertEquals("113.26", com.calrovia.a.LocationHelper.getLongitude());

        assertNull(helper.loadPOIList(new LatLonPoint(23.13, 113.26)));
        // error stays 0 if onPoiError never runs, so the -1 check also proves the callback was
        // called.
        final int[] error = new int[1];
        helper.requestPOIByLocation(null, "020", new PoiCallback() {
            @Override
            public void onPoiLoaded(boolean isSuccess) {
                throw new AssertionError("no point, no POIs");
            }

            @Override
            public void onPoiError(int errorCode, String errorMsg) {
                error[0] = errorCode;
            }
        });
        assertEquals(-1, error[0]);
    }
}
