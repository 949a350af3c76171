/*
 * Step-source settings screen that takes the click and data-source callbacks, but every callback
 * body is empty, so it only runs the base activity's creation and has no header setup.
 */
package gz.calrovia.lsecg.ui.activity.mine;

import android.os.Bundle;
import android.view.View;

import gz.calrovia.lsecg.logic.datasource.manager.DataSourceCallback;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;

/**
 * 计步来源设置页面
 */
public class StepSourceActivity extends BaseActivity implements
		View.OnClickListener, DataSourceCallback {
	private String text = "";

	@Override
	protected void initHeader() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onSourceSelected(String source) {
	}

	@Override
	public void onSourceStatus(String status, int progress) {
	}

	@Override
	public void onSourceProgress(String source, int progress) {
	}
}
