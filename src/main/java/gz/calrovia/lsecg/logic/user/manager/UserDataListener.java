package gz.calrovia.lsecg.logic.user.manager;

/**
 * Values of the login user's data.
 */
public interface UserDataListener {
    void onSingleValueChanged(double value);

    void onGeoPositionChanged(int type, int accuracy, double latitude, double longitude);

    void onNamedCountChanged(String name, int count);
}
