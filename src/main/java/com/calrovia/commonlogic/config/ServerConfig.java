package com.calrovia.commonlogic.config;

import android.util.Xml;

import com.calrovia.foundation.AppContext;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The server of the current environment, and the path and response class of each protocol request.
 * Both come from the config file at {@link DomainConfig#configPath} (assets, e.g. config/Default.xml):
 * <pre>
 * &lt;config&gt;
 *   &lt;app type="6" name="..." debug="false"/&gt;
 *   &lt;server api="https://api.host" web="https://web.host/"/&gt;
 *   &lt;request name="GetSplashInfoRequest" path="/..." [response="full.class.Name"]/&gt;
 * &lt;/config&gt;
 * </pre>
 * A custom domain ({@link DomainConfig#customDomain}) replaces both server addresses with
 * {@link DomainConfig#domainUrl}.
 */
public class ServerConfig {
    private static String loadedPath;
    private static final Map<String, String> app = new HashMap<>();
    private static final Map<String, String> server = new HashMap<>();
    private static final Map<String, String> paths = new HashMap<>();
    private static final Map<String, String> responses = new HashMap<>();

    /** The address the API paths are appended to (no trailing slash). */
    public static String getEnvironment() {
        if (DomainConfig.customDomain) {
            return trimSlash(DomainConfig.domainUrl);
        }
        return trimSlash(value(server, "api"));
    }

    /** The address of the web pages, ending with "/". */
    public static String getBaseUrl() {
        return getServerHost() + "/";
    }

    /** The address of the web pages, without a trailing slash. */
    public static String getServerHost() {
        if (DomainConfig.customDomain) {
            return trimSlash(DomainConfig.domainUrl);
        }
        return trimSlash(value(server, "web"));
    }

    /** The address of WeChat's sign-in service (server "wechat"), without a trailing slash. */
    public static String getWeChatHost() {
        if (DomainConfig.customDomain) {
            return trimSlash(DomainConfig.domainUrl);
        }
        return trimSlash(value(server, "wechat"));
    }

    public static String getServerUrl() {
        return getServerHost();
    }

    /** The path of a protocol request by its name, or "/" + name when the config has none. */
    public static String getRequestPath(String requestName) {
        String path = value(paths, requestName);
        return path.isEmpty() ? "/" + requestName : path;
    }

    /** The response class the config names for a request, or null. */
    public static String getResponseName(String requestName) {
        load();
        return responses.get(requestName);
    }

    static String getAppValue(String key) {
        return value(app, key);
    }

    private static String value(Map<String, String> map, String key) {
        load();
        String v = map.get(key);
        return v == null ? "" : v;
    }

    private static String trimSlash(String url) {
        if (url == null) return "";
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        return url;
    }

    private static synchronized void load() {
        String path = DomainConfig.configPath == null ? "config/Default.xml" : DomainConfig.configPath;
        if (path.equals(loadedPath)) return;
        app.clear();
        server.clear();
        paths.clear();
        responses.clear();
        loadedPath = path;
        try (InputStream in = AppContext.getContext().getAssets().open(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                String tag = parser.getName();
                if ("request".equals(tag)) {
                    String name = parser.getAttributeValue(null, "name");
                    paths.put(name, parser.getAttributeValue(null, "path"));
                    String response = parser.getAttributeValue(null, "response");
                    if (response != null) responses.put(name, response);
                } else if ("app".equals(tag) || "server".equals(tag)) {
                    Map<String, String> target = "app".equals(tag) ? app : server;
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        target.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.e("ServerConfig", "cannot read " + path + ": " + e);
        }
    }
}
