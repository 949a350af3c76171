/*
 * Handles the web page's "reportH5Event" bridge call: the call's data must be a JSON array of
 * EventReport, which is parsed and handed to the delegate's handlerEventReport. Empty data or a
 * null parse result goes to callBackParseError and sends no success reply. After the delegate has
 * been called, the page gets a reply with code 1 and an empty message.
 */
package gz.calrovia.lsecg.logic.webview.handler;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calrovia.businesslogic.lsreport.module.EventReport;

import gz.calrovia.lsecg.logic.webview.base.BaseLSBridgeJs;
import gz.calrovia.lsecg.logic.webview.delegate.ReportEventDelegate;
import gz.calrovia.lsecg.logic.webview.jsbridge.CallBackFunction;
import gz.calrovia.lsecg.ui.view.webview.LSWebView;

import java.util.List;

/**
 * H5上报统计数据
 * @see ReportEventHandler#REPORT_H5_EVENT
 */
public class ReportEventHandler extends BaseLSBridgeJs<ReportEventDelegate> {

    public final static String REPORT_H5_EVENT = "reportH5Event";

    public ReportEventHandler(LSWebView webView, ReportEventDelegate delegate) {
        super(webView, delegate);
    }

    @Override
    public void handler(String handlerName, String data, CallBackFunction callBackFunction) {
        boolean flag = false;
        // Names are matched ignoring case here, although registerHandler registers the exact
        // constant.
        if (handlerName.equalsIgnoreCase(REPORT_H5_EVENT)) {
            flag = handlerReportH5Event(data, callBackFunction);
        }
        // flag stays false both for unknown names and for failed parses, so in those cases no code
        // 1 reply follows the parse-error reply.
        if (flag) {
            callBackFunction(callBackFunction, 1, "");
        }
    }

    private boolean handlerReportH5Event(String data, CallBackFunction callBackFunction) {

        if (TextUtils.isEmpty(data)) {
            callBackParseError(callBackFunction);
            return false;
        }
        List<EventReport> eventReports = JSON.parseArray(data, EventReport.class);
        if (eventReports == null) {
            callBackParseError(callBackFunction);
            return false;
        }

        this.getDelegate().handlerEventReport(eventReports);

        return true;
    }

    @Override
    public void registerHandler(LSWebView webView) {
        webView.registerHandler(REPORT_H5_EVENT, this);
    }
}
