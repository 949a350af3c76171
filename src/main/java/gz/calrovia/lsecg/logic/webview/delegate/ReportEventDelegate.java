package gz.calrovia.lsecg.logic.webview.delegate;

import com.calrovia.businesslogic.lsreport.module.EventReport;

import java.util.List;

/**
 * Receives the analytics events a page reports through the bridge.
 */
public interface ReportEventDelegate extends BaseJsDelegate {
    void handlerEventReport(List<EventReport> list);
}
