package gz.calrovia.lsecg.logic.location;

public interface PoiCallback {
    /**
     * The points are then read with LocationHelper.loadPOIList.
     */
    void onPoiLoaded(boolean isSuccess);

    void onPoiError(int errorCode, String errorMsg);
}
