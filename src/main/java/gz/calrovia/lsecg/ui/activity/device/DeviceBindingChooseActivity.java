/*
 * Offers three ways to bind a device: entering a serial number, scanning a QR code, or picking one
 * from history. Each way opens its screen for a result with request code 2. Scanning is blocked
 * with a hint dialog when DeviceTypeListActivity.currentFromType is 1 and the logged-in user
 * already has four or more devices. When any of those screens returns RESULT_OK, this screen
 * returns RESULT_OK to its own caller and closes, so a finished bind unwinds both screens.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovia.component.devicemanager.constant.LSESearchDeviceType;
import com.calrovia.jumpaction.extras.IntentExtras;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.device.connect.DeviceTypeListActivity;
import gz.calrovia.lsecg.utils.DeviceBindHelper;
import gz.calrovia.lsecg.utils.DialogManager;

/**
 * 设备绑定方式选择界面
 */
public class DeviceBindingChooseActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * The three clickable rows are found in initViews. All three send clicks to onClick, which
     * tells them apart by view id.
     */
    private LinearLayout snLayout, scanLayout, historyLayout;
    /**
     * Set to the activity itself in onCreate and used as the Context for event reports and for
     * building intents.
     */
    private Context hostContext;

    @Override
    protected void initHeader()
    {
        setHeader_Title(getString(R.string.device_choose_bind_type));
    }

    /**
     * Builds a plain launch intent with no extras.
     */
    public static Intent buildIntent(Context mContext)
    {
        return new Intent(mContext,DeviceBindingChooseActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_choose);
        hostContext = this;
        initViews();
    }

    private void initViews()
    {
        snLayout = (LinearLayout) findViewById(R.id.ll_sn);
        scanLayout = (LinearLayout) findViewById(R.id.ll_scan);
        historyLayout = (LinearLayout) findViewById(R.id.ll_history);
        
        snLayout.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.ll_sn)
        {
            //添加统计
            LogicServices.getInstance().getEventReportManager().addCommonEventReport(hostContext,true,true,"entersncode_click",null,null,null,null);
            //根据类型跳转
            LSESearchDeviceType searchDeviceType = (LSESearchDeviceType) IntentExtras.getSerializable("mSearchDeviceType",getIntent());
            // The search device type comes from this activity's own launch intent. It is forwarded
            // only when it is Mambo3. Any other type, or none, opens the serial screen without
            // that extra.
            if (searchDeviceType != null && searchDeviceType == LSESearchDeviceType.Mambo3)
            {
                startActivityForResult(DeviceSNBindingActivity.buildIntent(hostContext).putExtra("mSearchDeviceType",searchDeviceType), 2);
            }
            else
            {
                startActivityForResult(DeviceSNBindingActivity.buildIntent(hostContext), 2);
            }
        }
        else if (view.getId() == R.id.ll_scan)
        {
            // Example: with currentFromType 1 and four bound devices, 4 >= 4 holds, so the hint
            // shows the limit formatted as 4. The return then skips both the event report and the
            // scanner. With three devices the scanner opens.
            if ((DeviceTypeListActivity.currentFromType == 1) && (DeviceBindHelper.countDevicesForUser(CalroviaApplication.getLoginUserId2()) >= 4))
            {
                DialogManager.getInstance().showHintDialog(this, "", String.format(getString(R.string.device_bind_max_tip), 4), getString(R.string.allright),
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                DialogManager.getInstance().dismissCurrentDialog();
                            }
                        }, true);
                return;
            }
            //添加统计
            LogicServices.getInstance().getEventReportManager().addCommonEventReport(hostContext,true,true,"scanqrcode_click",null,null,null,null);
            startActivityForResult(DeviceScanActivity.newIntent(hostContext), 2);
        }
        else if (view.getId() == R.id.ll_history)
        {
            startActivityForResult(new Intent(this, DeviceHistroyActivity.class), 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so RESULT_OK from any of the three child screens ends this
        // one. Any other result leaves it open for another choice.
        if (resultCode == Activity.RESULT_OK)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
