/*
 * Receives LocationHelper's one-shot location fixes, or their error code and message.
 */
package gz.calrovia.lsecg.logic.location;

import com.amap.api.location.AMapLocation;

public interface LocationObserver {
    void onLocationChanged(AMapLocation location);

    void onLocationError(int errorCode, String errorMsg);
}
