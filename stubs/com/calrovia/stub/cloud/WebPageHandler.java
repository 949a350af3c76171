package com.calrovia.stub.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Part of the cloud stand-in (see CloudServer): the web host's page that the app opens in its web
 * view. "/sportsAppWebViews/..." is the app's H5 page (the points page): its script drives the
 * app through the JS bridge (title, right button, a native alert whose pressed button it shows, an
 * analytics event, sharing its address).
 */
final class WebPageHandler implements HttpHandler {
    static final String APP_PAGE_SCRIPT = ""
            + "function onBridge(bridge) {\n"
            + "  navigationBarControl.setNavigationBarTitle('My points');\n"
            + "  navigationBarControl.setNavigationBarButton(JSON.stringify({buttonId: 'rules', title: 'Rules', callbackFunctionName: 'onRules'}));\n"
            + "  bridge.registerHandler('onAlertClosed', function (result) {\n"
            + "    document.getElementById('answer').textContent = 'pressed ' + result.selectedButtonIndex;\n"
            + "    if (result.selectedButtonIndex === 0) {\n"
            + "      bridge.callHandler('shareUrl', {url: location.href, title: 'My points', desc: 'Points earned this week'});\n"
            + "    }\n"
            + "  });\n"
            + "  bridge.callHandler('reportH5Event', [{eventID: 'points_page_view', data: JSON.stringify({page: 'points'})}]);\n"
            + "  bridge.callHandler('ShowAlertView', {id: 'welcome', title: 'Points', message: 'Share your points with friends?',\n"
            + "      confirmButtonTitle: 'Share', callBackHandlerName: 'onAlertClosed'});\n"
            + "}\n"
            + "function onRules(buttonId) { document.getElementById('answer').textContent = 'rules'; }\n"
            + "if (window.WebViewJavascriptBridge) { onBridge(WebViewJavascriptBridge); }\n"
            + "else { document.addEventListener('WebViewJavascriptBridgeReady', function () { onBridge(WebViewJavascriptBridge); }); }\n";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String html = page("Points", "<h1>My points</h1><p id=\"answer\"></p>", APP_PAGE_SCRIPT);
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String page(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "<script>\n" + script + "</script></body></html>";
    }
}
