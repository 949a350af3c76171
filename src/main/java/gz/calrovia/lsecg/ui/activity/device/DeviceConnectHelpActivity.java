/*
 * Shows a help page about device connection problems. onCreate puts the
 * activity_device_connect_help layout into the base screen's center area, and the header shows the
 * connect-help title.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.os.Bundle;
import android.view.View;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;

/**
 * 连接问题帮助
 */
public class DeviceConnectHelpActivity extends BaseActivity implements View.OnClickListener
{


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_connect_help);
        setupContent();
        setupListeners();
    }

    @Override
    protected void initHeader()
    {
        setHeader_Title(R.string.device_connect_help);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        }
    }

    private void setupContent()
    {
    }

    private void setupListeners()
    {
    }
}
