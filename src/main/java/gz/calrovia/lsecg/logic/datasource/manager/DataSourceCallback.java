package gz.calrovia.lsecg.logic.datasource.manager;

/**
 * Events of the step data source (phone or band). Each screen takes the events it shows, so every
 * method has an empty default.
 */
public interface DataSourceCallback {
    default void onSourceSelected(String source) {
    }

    default void onSourceStatus(String status, int progress) {
    }

    default void onSourceProgress(String source, int progress) {
    }

    default void onSourceStatusChanged(String source, int status) {
    }

    default void onSourceError(String source, int code) {
    }

    default void onWarning(String warningText, int code) {
    }

    default void onError(String errorText) {
    }

    default void onStateChanged(String stateText, int state) {
    }
}
