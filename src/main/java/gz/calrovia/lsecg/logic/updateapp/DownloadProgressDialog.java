/*
 * Shows download progress as a circular bar with a maximum of 100 plus a text percentage, using
 * the dialog_update_progress layout. Both views are looked up once in the constructor and then
 * updated together.
 */
package gz.calrovia.lsecg.logic.updateapp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.view.CircleProgressView;
import gz.calrovia.lsecg.ui.view.dialog.SizedDialog;

public class DownloadProgressDialog extends SizedDialog {
    private CircleProgressView progressView;
    private TextView percentText;
    public DownloadProgressDialog(@NonNull Context context) {
        super(context, R.layout.dialog_update_progress);
        initViews();
    }

    private void initViews() {
        progressView = (CircleProgressView) findViewById(R.id.progressView);
        progressView.setMaxProgress(100);
        percentText = (TextView) findViewById(R.id.tvProgress);
    }

    public void updateProgress(int progress) {
        progressView.setProgress(progress);
        // For example, 25 is shown as 25 followed by the unit_percent string. The manager passes
        // values already clamped to 0..100.
        percentText.setText(String.valueOf(progress) + getContext().getResources().getString(R.string.unit_percent));
    }
}
