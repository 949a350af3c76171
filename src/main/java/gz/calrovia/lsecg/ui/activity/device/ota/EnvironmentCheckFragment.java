/*
 * Runs a timed pre-upgrade environment check for a device and only lets the upgrade go ahead once
 * every required check has passed. onCreateView inflates the layout and startChecks samples the
 * network, posting its result after 1.5 s, then registers a one-shot battery receiver. That
 * receiver posts the phone battery result after 3 s and, for supported sale types, a device
 * connection result after 4.5 s. EnvCheckHandler applies each result to its progress view and
 * label and counts passes. The button either calls the host activity's listener or resets
 * everything and reruns the checks.
 */
package gz.calrovia.lsecg.ui.activity.device.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.fragment.base.BaseFragment;
import gz.calrovia.lsecg.ui.view.progressButton.MasterLayout;
import gz.calrovia.lsecg.utils.DeviceBindHelper;
import gz.calrovia.lsecg.utils.NetworkUtils;

@Deprecated
public class EnvironmentCheckFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the Device and onCreate reads it back.
     */
    private static String ARG_DEVICE = "EXTRA_DEVICE";
    private MasterLayout networkLayout;
    private MasterLayout phonePowerLayout;
    private MasterLayout connectDeviceLayout;
    private MasterLayout devicePowerLayout;
    private TextView networkText;
    private TextView phonePowerText;
    private TextView connectDeviceText;
    private TextView devicePowerText;
    private Button upgradeButton;
    private UpgradeClickListener listener;
    private EnvCheckHandler handler;
    private BatteryReceiver batteryReceiver;
    private Device device;
    private View rootView;
    private boolean started;
    // Number of checks that have passed so far; upgrade is allowed once it equals requiredCount
    private int passedCount;
    /**
     * Passes needed before upgrading: 2 by default (network and phone battery), raised to 3 in
     * initViews for supported sale types, which add the connection check.
     */
    private int requiredCount;
    private View chargingHint;

    public EnvironmentCheckFragment() {
        // Handler() binds to the looper of the constructing thread, so the delayed results are
        // handled on that thread.
        handler = new EnvCheckHandler();
        started = false;
        passedCount = 0;
        requiredCount = 2;
    }

    public static EnvironmentCheckFragment newInstance(Device device) {
        EnvironmentCheckFragment fragment = new EnvironmentCheckFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DEVICE, device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // initViews, the receiver and the handler all dereference device, so the fragment must
            // be created through newInstance.
            device = getArguments().getParcelable(ARG_DEVICE);
            Log.e("device", device.toString());
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, final ViewGroup container,
                                     final Bundle savedInstanceState) {
        // The view is built in the onCreateView override below instead.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(blelogFilePath,
                "onCreateView() called with: " + "inflater = [" + inflater + "], container = [" + container + "], savedInstanceState = [" +
                        savedInstanceState + "]");
        rootView = inflater.inflate(R.layout.fragment_check_envir, container, false);
        initViews();
        // Checks start each time the view is created.
        startChecks();
        return rootView;
    }

    @Override
    protected void setupContent() {

    }

    @Override
    protected void bindContentViews(View rootView) {

    }

    @Override
    public void onAttach(Context context) {
        Log.e(blelogFilePath, "onAttach() called with: " + "context = [" + context + "]");
        super.onAttach(context);
        // The host activity must implement UpgradeClickListener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof EnvironmentCheckFragment.UpgradeClickListener) {
            listener = (EnvironmentCheckFragment.UpgradeClickListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(blelogFilePath, "onDetach() called with: ");
        // Cleared so the click handler, which null-checks it, cannot reach a detached activity.
        listener = null;
    }

    private void initViews() {
        networkLayout = (MasterLayout) rootView.findViewById(R.id.fce_network_ml);
        chargingHint = rootView.findViewById(R.id.fce_hint_charging);
        networkText = (TextView) rootView.findViewById(R.id.fce_network_tv);
        phonePowerLayout = (MasterLayout) rootView.findViewById(R.id.fce_phone_power_ml);
        phonePowerText = (TextView) rootView.findViewById(R.id.fce_phone_power_tv);
        connectDeviceLayout = (MasterLayout) rootView.findViewById(R.id.fce_connect_device_ml);
        connectDeviceText = (TextView) rootView.findViewById(R.id.fce_connect_device_tv);
        devicePowerLayout = (MasterLayout) rootView.findViewById(R.id.fce_device_power_ml);
        devicePowerText = (TextView) rootView.findViewById(R.id.fce_device_power_tv);
        upgradeButton = (Button) rootView.findViewById(R.id.fce_upgrade_btn);
        // Supported sale types show the charging hint and the connection row and need three passes
        // instead of two.
        if (DeviceBindHelper.isSaleTypeSupported(device.getSaleType())) {
            chargingHint.setVisibility(View.VISIBLE);
            requiredCount = 3;
            rootView.findViewById(R.id.fce_device_connect_ll).setVisibility(View.VISIBLE);
        }
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: supported sale type with network up, battery at 40% and device
                // connected gives 3 == 3, so the upgrade proceeds; any failure leads to a re-check
                // instead.
                if (passedCount == requiredCount) {

                    if (listener != null) {
                        listener.onUpgradeClick();
                    }
                } else {
                    // Retry path: the counter restarts at zero and all pending results from the
                    // previous run are dropped, so they cannot be counted twice against the new
                    // run.
                    passedCount = 0;
                    handler.removeCallbacksAndMessages(null);
                    networkLayout.reset();
                    phonePowerLayout.reset();
                    connectDeviceLayout.reset();
                    devicePowerLayout.reset();
                    networkText.setEnabled(false);
                    phonePowerText.setEnabled(false);
                    devicePowerText.setEnabled(false);
                    connectDeviceText.setEnabled(false);
                    startChecks();
                }
            }
        });
    }

    private void startChecks() {
        networkLayout.startProgress();
        // Network state is sampled now; the 1500 ms delay only affects when the result is shown.
        boolean isNetAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        int networkResult = isNetAvailable ? 1 : 0;
        Message message = new Message();
        message.what = 1;
        message.arg1 = networkResult;
        handler.sendMessageDelayed(message, 1500);

        phonePowerLayout.startProgress();
        batteryReceiver = new BatteryReceiver();
        // BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery state
        // right away.
        IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        getActivity().registerReceiver(batteryReceiver, filter);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Implemented by the host activity to start the actual upgrade once all checks pass.
     */
    public interface UpgradeClickListener {
        void onUpgradeClick();
    }

    /**
     * Message codes: 1 network, 2 phone battery, 3 device connection, 4 device battery; arg1 is 1
     * for a pass and 0 for a failure.
     */
    private class EnvCheckHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Results arriving after the fragment is no longer added are ignored, so detached
            // views are not touched.
            if (isAdded()) {
                switch (msg.what) {
                    case 1:
                        boolean isNetAvailable = msg.arg1 == 1;
                        networkLayout.setResult(isNetAvailable);
                        networkText.setEnabled(isNetAvailable);
                        if (isNetAvailable) {
                            passedCount++;
                        }
                        break;
                    case 2:
                        boolean isPhonePowerOk = msg.arg1 == 1;
                        phonePowerLayout.setResult(isPhonePowerOk);
                        phonePowerText.setEnabled(isPhonePowerOk);
                        if (isPhonePowerOk) {
                            passedCount++;
                        }
                        // For unsupported sale types the battery result is the last one to arrive,
                        // so it enables the button and picks its label.
                        if (!DeviceBindHelper.isSaleTypeSupported(device.getSaleType())) {
                            upgradeButton.setEnabled(true);
                            if (passedCount == requiredCount) {
                                upgradeButton.setText(getResourceString(R.string.hint_upgrade));
                            } else {
                                upgradeButton.setText(getResourceString(R.string.hint_re_checking_envir));
                            }
                        }
                        break;
                    case 3:
                        boolean isConnected = msg.arg1 == 1;
                        connectDeviceLayout.setResult(isConnected);
                        connectDeviceText.setEnabled(isConnected);
                        if (isConnected) {
                            passedCount++;
                        }
                        // For supported sale types the connection result, posted at 4500 ms,
                        // arrives last and decides the button state.
                        if (DeviceBindHelper.isSaleTypeSupported(device.getSaleType())) {
                            upgradeButton.setEnabled(true);
                            if (passedCount == requiredCount) {
                                upgradeButton.setText(getResourceString(R.string.hint_upgrade));
                            } else {
                                upgradeButton.setText(getResourceString(R.string.hint_re_checking_envir));
                            }
                        }
                        break;
                    case 4:
                        boolean isDevicePowerOk = msg.arg1 == 1;
                        devicePowerLayout.setResult(isDevicePowerOk);
                        devicePowerText.setEnabled(isDevicePowerOk);
                        if (isDevicePowerOk) {
                            passedCount++;
                        }
                        break;
                }
            }
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering on first delivery limits each run to one battery reading. A receiver
            // that is no longer the current one stops here without posting a result.
            getActivity().unregisterReceiver(this);
            if (this != batteryReceiver) {
                return;
            }
            int rawlevel = intent.getExtras().getInt("level");
            int scale = intent.getExtras().getInt("scale");
            int level;
            // Converts the raw level to a percentage, e.g. level 45 with scale 100 gives 45, and
            // level 120 with scale 200 gives 60.
            level = rawlevel * 100 / scale;
            Log.e(getTag(), "现在的电量是" + level + "%。");
            // The phone passes only at 15% or more: 14 fails, 15 passes.
            boolean isPhonePowerOk = level >= 15;
            Message message = new Message();
            message.what = 2;
            message.arg1 = isPhonePowerOk ? 1 : 0;
            // Shown at 3000 ms, after the network result at 1500 ms, so the checks appear one
            // after another.
            handler.sendMessageDelayed(message, 3000);
            if (DeviceBindHelper.isSaleTypeSupported(device.getSaleType())) {
                connectDeviceLayout.startProgress();
                // Connection state is read once from DeviceManager for this device's id; only
                // CONNECTED_SUCCESS counts as a pass.
                boolean isConnected = DeviceManager.getInstance().getDeviceConnectState(device.getId()) == DeviceConnectState.CONNECTED_SUCCESS;
                Message messageConnectCheck = new Message();
                messageConnectCheck.what = 3;
                messageConnectCheck.arg1 = isConnected ? 1 : 0;
                handler.sendMessageDelayed(messageConnectCheck, 4500);
            }
        }
    }
}
