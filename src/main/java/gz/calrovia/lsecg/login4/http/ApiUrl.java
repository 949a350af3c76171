package gz.calrovia.lsecg.login4.http;

import android.net.Uri;

import com.calrovia.commonlogic.config.ServerConfig;

import java.util.Map;

/**
 * Full URLs of the API paths on the server of the current environment.
 */
public class ApiUrl {
    /** The server plus the path, with the given query parameters (may be null). */
    public static String getUrl(String path, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(ServerConfig.getEnvironment() + path).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        return builder.build().toString();
    }
}
