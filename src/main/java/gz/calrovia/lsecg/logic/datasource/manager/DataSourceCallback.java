package gz.calrovia.lsecg.logic.datasource.manager;

/**
 * Events of the step data source (phone or band). Each screen takes the events it shows, so every
 * method has an empty default.
 */
public interface DataSourceCallback {
    default void onSourceSelected(String source) {
    }

    default void onSourceStatusChanged(String source, int status) {
    }

    default void onSourceStatus(String source, int status) {
    }

    default void onSourceProgress(String source, int progress) {
    }

    default void onSourceError(String source, int code) {
    }
}
