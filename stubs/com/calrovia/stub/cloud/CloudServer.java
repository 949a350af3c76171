package com.calrovia.stub.cloud;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the vendor's cloud server (the app's API host), which cannot be had here. A small
 * HTTPS server on 127.0.0.1 (JDK com.sun.net.httpserver) that keeps accounts, access tokens, SMS codes
 * and the carrier's one-key tokens in memory and answers the paths the app calls, in the JSON the
 * app's response classes read. One handler per path group; a later path group is one more
 * {@link ApiHandler} subclass registered in {@link #start(int)}.
 * <p>
 * The app reaches it by its own setting: stored CONFIG_DOMAIN = "127.0.0.1:&lt;port&gt;" (the app then
 * uses https://127.0.0.1:&lt;port&gt;). The certificate is the self-signed one in cloud.p12 beside this
 * file (password "standin", for 127.0.0.1 and localhost); a client must trust it.
 * <p>
 * Run: {@code java -cp target/classes com.calrovia.stub.cloud.CloudServer [port]} (after a build).
 */
public final class CloudServer {
    public static final String KEYSTORE = "stubs/com/calrovia/stub/cloud/cloud.p12";
    public static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final CloudState state = new CloudState();

    private CloudServer(HttpsServer server) {
        this.server = server;
    }

    /** Starts the stand-in on 127.0.0.1 (port 0: any free port). */
    public static CloudServer start(int port) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        CloudServer cloud = new CloudServer(https);
        UserServiceHandler users = new UserServiceHandler(cloud.state);
        https.createContext("/user_service/", users);
        https.createContext("/tencentgateway_service/taobao/", new TaobaoHandler(cloud.state, users));
        https.createContext("/weight_service/", new WeightServiceHandler(cloud.state));
        https.createContext("/sessions_service/", new SessionHandler(cloud.state));
        https.createContext("/sms_service/", new SmsHandler(cloud.state));
        https.createContext("/ecg_service/", new EcgRecordHandler(cloud.state));
        https.createContext("/file_service/", new FileHandler(cloud.state));
        https.createContext("/app_service/", new AppServiceHandler(cloud.state));
        https.createContext("/weather_service/", new WeatherHandler(cloud.state));
        https.createContext("/share_service/", new ShareHandler(cloud.state));
        https.createContext("/feedback_service/", new FeedbackHandler(cloud.state));
        https.createContext("/report_service/", new ReportHandler(cloud.state));
        https.createContext("/device_service/", new DeviceHandler(cloud.state));
        https.createContext("/sns/", new WeChatHandler(cloud.state));
        https.createContext("/signin/", new SignInHandler(cloud.state));
        https.setExecutor(cloud.executor);
        https.createContext("/sportsAppWebViews/", new WebPageHandler());
        https.start();
        return cloud;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the app's CONFIG_DOMAIN setting. */
    public String getDomain() {
        return "127.0.0.1:" + getPort();
    }

    /** The last SMS code sent to the number, as the phone would show it; null if none. */
    public String lastSmsCode(String mobile) {
        return state.lastSmsCode(mobile);
    }

    /** Plays the carrier: issues a one-key login token for this phone number. */
    public String issueOnekeyToken(String mobile) {
        return state.issueOnekeyToken(mobile);
    }

    /** Plays WeChat on the phone: this WeChat user agrees to sign in to the app; returns the code WeChat hands it. */
    public String weChatSignIn(String openId) {
        return state.issueWeChatCode(openId);
    }

    /** The certificate store of the stand-in (also what a client trusts). */
    public static KeyStore keyStore() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("cloud.keystore", KEYSTORE))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEYSTORE_PASSWORD);
            return ks;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot read " + KEYSTORE, e);
        }
    }

    private static SSLContext sslContext() throws IOException {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore(), KEYSTORE_PASSWORD);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("TLS set-up failed", e);
        }
    }

    public static void main(String[] args) throws IOException {
        CloudServer cloud = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("[cloud] stand-in listening on https://" + cloud.getDomain()
                + " - set the app's CONFIG_DOMAIN to " + cloud.getDomain());
    }
}
