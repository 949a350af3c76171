/*
 * Builds the "mine" tab: a user profile header, third-party binding rows, a list of pedometer-type
 * devices with one active data source, and inflated rows for weight devices. createView registers
 * sync and WeChat observers for the life of the view. initViews wires the widgets. onResume
 * reloads devices (only on the right tab), the profile and the bindings, then registers a
 * connect-state broadcast receiver and starts status polling; onPause undoes each of these.
 * loadDevices fills deviceItems, the adapter's backing list, and sets activeDevice. The broadcast
 * receiver, voltage callbacks and status callbacks then update that list in place through
 * deviceAdapter and connectStateViews. A switching mode lets the user pick another pedometer as
 * the active data source through a confirm dialog. This mode is entered from the title text and
 * left through a list tap, an outside touch on the overlay, the back press or the dialog result.
 */
package gz.calrovia.lsecg.ui.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.commonlogic.protocolmanager.LogUtils;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.callback.VoltageCallback;
import com.calrovia.component.devicemanager.constant.LSESearchDeviceType;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceStatus;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.devicemanager.manager.helper.DeviceIdHelper;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.util.AccountPrefs;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.component.usermanager.net.bean.ThirdPartyBinding;
import com.calrovia.component.usermanager.net.callback.BindingCallback;
import com.calrovia.component.usermanager.net.callback.ThirdPartyBindingListener;
import com.calrovia.component.weightmanager.WeightDataSync;
import com.calrovia.component.weightmanager.manager.WeightDataListener;
import com.calrovia.foundation.AppContext;
import com.calrovia.jumpaction.JumpRouter;
import com.calrovia.jumpaction.action.JumpAction;
import com.calrovia.utils.PreferenceHelper;
import com.calrovia.utils.convert.ConvertUtil;
import com.calrovia.common.display.DpUtil;
import com.makeramen.RoundedImageView;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.common.LSConstant;
import gz.calrovia.lsecg.logic.HandlerManager;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.brandLogo.data.bean.BrandLogoInfo;
import gz.calrovia.lsecg.logic.brandLogo.manager.BrandLogoListener;
import gz.calrovia.lsecg.logic.device.DeviceItem;
import gz.calrovia.lsecg.logic.device.manage.CompletionListener;
import gz.calrovia.lsecg.logic.user.database.module.AppConfigProperties;
import gz.calrovia.lsecg.logic.user.manager.UserDataListener;
import gz.calrovia.lsecg.logic.user.manager.UserStateListener;
import gz.calrovia.lsecg.ui.activity.device.DeviceDataSourceChooseActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceMamboActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceMelodyActivity;
import gz.calrovia.lsecg.ui.activity.device.connect.DeviceConnectSearchActivity;
import gz.calrovia.lsecg.ui.activity.device.utils.DeviceActions;
import gz.calrovia.lsecg.ui.activity.main.MainActivityNew;
import gz.calrovia.lsecg.ui.activity.mine.FeedbackActivity;
import gz.calrovia.lsecg.ui.activity.mine.MineDeviceAdapter;
import gz.calrovia.lsecg.ui.activity.mine.PersonalInfoActivity;
import gz.calrovia.lsecg.ui.activity.mine.SettingActivity;
import gz.calrovia.lsecg.ui.activity.mine.WXGuideActivity;
import gz.calrovia.lsecg.ui.activity.mine.WebViewActivity;
import gz.calrovia.lsecg.ui.fragment.base.BaseFragment;
import gz.calrovia.lsecg.ui.view.titlebar.TitleBarManager;
import gz.calrovia.lsecg.utils.DeviceBindHelper;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ImageUrlUtil;
import gz.calrovia.lsecg.utils.ToastUtils;
import gz.calrovia.lsecg.utils.ScreenUtils;
import gz.calrovia.lsecg.utils.DensityUtil;
import gz.calrovia.lsecg.utils.AssetFileUtil;
import gz.calrovia.lsecg.utils.ImageUtil;
import gz.calrovia.lsecg.utils.AppPropertyUtil;
import gz.calrovia.lsecg.utils.ResourceHelper2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MineFragment extends BaseFragment implements VoltageCallback, ThirdPartyBindingListener, WeightDataListener, BrandLogoListener
        , gz.calrovia.lsecg.logic.device.manage.IntValueListener, gz.calrovia.lsecg.logic.device.manage.DeviceStatusListener, CompletionListener,
        gz.calrovia.lsecg.logic.user.manager.WechatBindObserver, UserStateListener, UserDataListener {
    /**
     * Asks the sport device manager to sync device info, then refreshes the binding rows. Sync
     * completion comes back through onComplete, which reloads the device section.
     */
    @Override
    public void refreshSync() {
        super.refreshSync();
        LogicServices.getInstance().getSportDeviceManager().syncDeviceinfo();
        refreshBindingState();
    }

    /**
     * Dispatches clicks by view id for every view that was given this fragment as its listener;
     * ids with no case below do nothing here.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            //购买设备
            case R.id.fm_buyDevice_rl: {
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(getActivity(), true, true, "add_device_click", null, null, null, null);
                intent = DeviceConnectSearchActivity.createIntent(getActivity(), LSESearchDeviceType.LSA6);
                // Started for a result with request code 1. The active pedometer id is then
                // written into a static field of DeviceDataSourceChooseActivity; with no active
                // device, whatever value was there before is left unchanged.
                startActivityForResult(intent, 1);
                if (activeDevice != null)
                    DeviceDataSourceChooseActivity.activeDeviceId = activeDevice.getId();
                break;
            }

            // 我的收藏点
            case R.id.fm_collectPoint: {
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(getActivity(), true, true, "myview_point_click", null, null, null, null);
                // The event is reported even when the fragment is detached; only the navigation is
                // skipped.
                if (getActivity() == null) break;
                String scoreBaseUrl = ServerConfig.getBaseUrl();
                String title = ResourceHelper2.getInstance().getString(R.string.my_collect_point);
                String relatePath = "sportsAppWebViews/webpack/#/points/home";
                // The relative path is appended with no separator, so the base URL has to end with
                // the slash for the points page path to resolve.
                String targetUrl = scoreBaseUrl + relatePath;
                JumpAction jump = WebViewActivity.createJumpAction(getActivity(), title, targetUrl);
                JumpRouter.getInstance().jump(jump);
                break;
            }

            //反馈
            case R.id.fm_feedback:
                intent = FeedbackActivity.createIntent(getActivity());
                startActivity(intent);
                break;

            case R.id.fm_mamboHr: {
                // Acts only when loadDevices found an active pedometer; the detail screen gets its
                // id under the "deviceId" extra.
                if (activeDevice != null) {
                    intent = new Intent(getActivity(), DeviceMamboActivity.class);
                    intent.putExtra("deviceId", activeDevice.getId());
                    startActivity(intent);

                    LogicServices.getInstance().getEventReportManager().addCommonEventReport(getActivity(), true, true, "model_device_click", null, null, null, null);
                }
                break;
            }
            //设置
            case R.id.fm_setting:
                intent = SettingActivity.createIntent(getActivity());
                startActivity(intent);
                break;

            // 名片展示
            case R.id.fm_userInfo:
                intent = PersonalInfoActivity.createIntent(getActivity());
                startActivity(intent);
                break;

            //微信排行
            case R.id.fm_wechatRank: {
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(getActivity(), true, true, "wechat_rank_click", null, null, null, null);
                if (getActivity() == null)
                    break;
                // The WeChat bound flag uses the current user id as the preference key, defaults
                // to false and is written by onBindingUpdated.
                boolean bounded = PreferenceHelper.getBoolean(getActivity(), String.valueOf(AccountPrefs.getCurrentUserId()), false);
                // loginUser is cached by refreshUserProfile; a tap before it is set, or after
                // logout, does nothing beyond the event report.
                if (loginUser == null) break;
                // Both branches pass the flag straight through, so the guide screen receives true
                // when the cache says bound and false otherwise.
                if (bounded) {
                    openWechatGuide(loginUser, true);
                } else {
                    openWechatGuide(loginUser, false);
                }
                break;
            }
            case R.id.ivBrandLog:
                // With no brand URL the tap is ignored, and no event is reported.
                if (brandUrl == null) break;
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(getContext(),
                        true, true, "myview_brandcustomization_click", null, null, null, null);
                JumpRouter.getInstance().jump(WebViewActivity.createJumpAction(getContext(), null, brandUrl));
                break;
            // 切换数据源
            case R.id.tvChangeDataSource: {
                // The same view both starts and cancels switching. The event name is picked from
                // the state before the toggle, then setSwitchMode applies the flipped state to the
                // adapter, the label and the overlay.
                if (!isSwitching) {
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport(getContext(), true, true,
                            "switch_datasources_click", null, null, null, null);
                } else {
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport(getContext(), true, true,
                            "cancelswitch_datasources_click", null, null, null, null);
                }
                isSwitching = !isSwitching;
                setSwitchMode(isSwitching);
                break;
            }
        }
    }

    /**
     * Opens the WeChat guide with the user under "user_extra" and the flag under "user_isBind". It
     * does nothing when the fragment is detached or there is no user.
     */
    private void openWechatGuide(User loginUser, boolean needBinding) {
        if (getActivity() == null || loginUser == null)
            return;
        Intent intent = new Intent(getActivity(), WXGuideActivity.class);
        intent.putExtra("user_extra", loginUser);
        intent.putExtra("user_isBind", needBinding);
        startActivity(intent);
    }


    /**
     * Layout inflated in createView. initViews looks up most children through this field, not
     * through its parameter.
     */
    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceBundle) {
        // attachToRoot is false so that the fragment machinery adds the view itself.
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        // Paired with the unregister calls in onDestroyView, so sync completions (onComplete) and
        // WeChat refresh requests (onRefreshRequested) arrive only while the view exists.
        LogicServices.getInstance().getSportDeviceManager().registerSyncObserver(this);
        LogicServices.getInstance().getUserManager().addWechatObserver(this);
        if (getActivity() != null)
            TitleBarManager.apply(getActivity(), true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogicServices.getInstance().getSportDeviceManager().unregisterSyncObserver(this);
        LogicServices.getInstance().getUserManager().removeWechatObserver(this);
    }

    /**
     * Sizes the header spacer to the status bar height and colours it white or dark to match the
     * title bar style. Below KitKat nothing changes, and it returns early when the fragment has no
     * view.
     */
    private void updateTitleBarHeight() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (getView() == null)
                return;
            View titleBarView = getView().findViewById(R.id.bar_header);
            //白色背景
            if (isLightTitleBar()) {
                titleBarView.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                titleBarView.setBackgroundColor(getResources().getColor(R.color.black_title_state));
            }
            ViewGroup.LayoutParams params = titleBarView.getLayoutParams();
            params.height = ScreenUtils.getStatusBarHeight((Context) getActivity());
            titleBarView.setLayoutParams(params);
        }
    }

    /**
     * When device sync is disabled, shows the apps entry and hides the third-party, collect-point,
     * mall, rank and level sections. With sync enabled the layout stays as inflated. Every field
     * touched here must already be assigned, which is why initViews calls this last.
     */
    private void applyGuestVisibility(View rootView) {
        if (CalroviaApplication.isDeviceSyncEnabled()) {
            return;
        }
        {
            View assistView = rootView.findViewById(R.id.lyApps);
            assistView.setOnClickListener(this);
            assistView.setVisibility(View.VISIBLE);
            DpUtil.findView(rootView, R.id.rlThird).setVisibility(View.GONE);
            rootView.findViewById(R.id.dividerCollect).setVisibility(View.GONE);
        }
        // The level block is made INVISIBLE rather than GONE, so it keeps its space in the header.
        levelLayout.setVisibility(View.INVISIBLE);
        groupLayout.setVisibility(View.GONE);
        collectPointLayout.setVisibility(View.GONE);
        shoppingMallLayout.setVisibility(View.GONE);
        mallDivider.setVisibility(View.GONE);
        rootView.findViewById(R.id.rlTitleCollect).setVisibility(View.GONE);
        wechatRankLayout.setVisibility(View.GONE);
        taobaoRankLayout.setVisibility(View.GONE);
        qqRankLayout.setVisibility(View.GONE);
    }

    private TextView levelText;
    private RelativeLayout levelLayout;

    /**
     * Looks up and wires all widgets, sets typefaces and sizes the header. It ends with
     * applyGuestVisibility, which depends on the fields assigned above.
     */
    @Override
    protected void initViews(View rootView) {

        // This field holds the condensed face used for the level text; the local typeface declared
        // further down shadows it, for the id text only.
        typeface = CalroviaApplication.getDinCondTypeface();
        titleView = rootView.findViewById(R.id.fragment_mine_title);
        avatarView = (RoundedImageView) this.rootView.findViewById(R.id.fm_avatar_riv);
        nameText = (TextView) this.rootView.findViewById(R.id.fm_name_tv);
        weightContainer = (LinearLayout) this.rootView.findViewById(R.id.fm_weight_container_ll);
        userInfoLayout = (RelativeLayout) this.rootView.findViewById(R.id.fm_userInfo);
        userInfoLayout.setOnClickListener(this);

        levelText = (TextView) this.rootView.findViewById(R.id.tv_level);
        levelText.setTypeface(typeface);

        levelContainer = (LinearLayout) this.rootView.findViewById(R.id.ll_level);
        levelLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_level);
        levelContainer.setOnClickListener(this);
        updateTitleBarHeight();
        qqPrompt = this.rootView.findViewById(R.id.iv_qq_prompt);

        settingPrompt = this.rootView.findViewById(R.id.seting_prompt);
        scrollView = (ScrollView) this.rootView.findViewById(R.id.fm_scrollView);
        deviceListView = (ListView) this.rootView.findViewById(R.id.listview1);
        // In switching mode a tap either leaves the mode (when the current source is tapped) or
        // asks whether to make the tapped device active. Outside switching mode it opens the
        // device detail screen.
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (isSwitching) {
                    LogicServices.getInstance().getEventReportManager().addCommonEventReport(getContext(), true, true,
                            "datasources_item_click", null, null, null, null);
                    if (deviceItems.get(position).isActive()) {
                        //点了当前数据源，切回去
                        isSwitching = false;
                        deviceAdapter.setEditMode(isSwitching);
                        // Every path here that changes mode or connect state re-sorts deviceItems
                        // before notifying the adapter, so the list order follows the items'
                        // current state.
                        Collections.sort(deviceItems);
                        deviceAdapter.notifyDataSetChanged();
                        changeDataSourceText.setText(R.string.change_data_source);
                    } else {
                        //非当前数据源，提示用户是否设为当前数据源
                        showSetActiveDialog(deviceItems.get(position).getDevice());
                    }
                    return;
                }

                Intent intent = new Intent(getActivity(), DeviceMamboActivity.class);
                intent.putExtra("deviceId", deviceItems.get(position).getDevice().getId());
                // With exactly one pedometer, the detail screen is started from the host activity
                // with request code 9999, so its result goes to the activity rather than to this
                // fragment.
                if (deviceItems != null && deviceItems.size() == 1) {
                    getActivity().startActivityForResult(intent, 9999);
                } else {
                    startActivity(intent);
                }
            }
        });
        deviceTitleLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlDeviceTitle);
        changeDataSourceText = (TextView) this.rootView.findViewById(R.id.tvChangeDataSource);
        changeDataSourceText.setOnClickListener(this);

        Typeface typeface = CalroviaApplication.getCircleTypeface();
        idText = (TextView) this.rootView.findViewById(R.id.fm_id_tv);
        idText.setTypeface(typeface);

        collectPointLayout = (RelativeLayout) this.rootView.findViewById(R.id.fm_collectPoint);
        collectPointLayout.setOnClickListener(this);
        collectPointText = (TextView) this.rootView.findViewById(R.id.fm_collectPoint_tv);
        wechatRankLayout = (RelativeLayout) this.rootView.findViewById(R.id.fm_wechatRank);
        wechatRankLayout.setOnClickListener(this);
        qqRankLayout = (RelativeLayout) this.rootView.findViewById(R.id.fm_qqRank);
        qqRankLayout.setOnClickListener(this);
        taobaoRankLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlTaobaoRank);
        taobaoRankLayout.setOnClickListener(this);
        taobaoBindText = (TextView) this.rootView.findViewById(R.id.tv_taobao_bangding);

        settingView = this.rootView.findViewById(R.id.fm_setting);
        settingView.setOnClickListener(this);
        buyDeviceLayout = this.rootView.findViewById(R.id.fm_buyDevice_rl);
        buyDeviceLayout.setOnClickListener(this);
        shoppingMallLayout = this.rootView.findViewById(R.id.fm_shoppingMall_layout);
        shoppingMallLayout.setOnClickListener(this);

        wechatBindText = (TextView) wechatRankLayout.findViewById(R.id.tv_wechat_bangding);
        qqBindText = (TextView) qqRankLayout.findViewById(R.id.tv_qq_bangding);
        mallDivider = this.rootView.findViewById(R.id.divider_mall);

        this.rootView.findViewById(R.id.fm_feedback).setOnClickListener(this);
        brandLogoView = (ImageView) this.rootView.findViewById(R.id.ivBrandLog);
        brandLogoView.setOnClickListener(this);
        // The first visibility depends only on the static flag; onResume also requires device sync
        // to be enabled.
        if (MainActivityNew.showSettingPrompt) {
            settingPrompt.setVisibility(View.VISIBLE);
        } else {
            settingPrompt.setVisibility(View.GONE);
        }

        aerobicPlanLayout = (LinearLayout) this.rootView.findViewById(R.id.llAerobicplan);
        targetLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_target);
        groupLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_group);

        aerobicPlanLayout.setOnClickListener(this);
        targetLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        assistOverlay = this.rootView.findViewById(R.id.assistView);
        // While switching, a touch on the overlay whose y is above the list top or below its
        // bottom leaves switching mode and consumes the event; other touches return false.
        // Example: list top 300 and height 400 give an active band of 300 to 700, so y 750 exits
        // and y 500 passes through.
        assistOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isSwitching)
                    return false;
                if (event.getY() < deviceListView.getTop() || event.getY() > deviceListView.getTop() + deviceListView.getHeight()) {
                    setSwitchMode(false);
                    return true;
                }
                return false;
            }
        });
        mafIntervalText = (TextView)this.rootView.findViewById(R.id.tvMafMineInterval);
        mafSettingLayout = (RelativeLayout)this.rootView.findViewById(R.id.llMafSettingLayout);
        mafSettingLayout.setOnClickListener(this);
        applyGuestVisibility(rootView);
    }

    /**
     * 刷新绑定状态
     */
    public void refreshBindingState() {
        // Skipped entirely when device sync is disabled, matching the binding rows that
        // applyGuestVisibility hides.
        if(!CalroviaApplication.isDeviceSyncEnabled()){
            return;
        }
        configProperties = gz.calrovia.lsecg.logic.LogicServices.getInstance().getUserManager().getAppConfigProperties();
        // First paints from cached preferences. Until a server result arrives, bindingLoaded is
        // false and only the WeChat text is set; after that the cached QQ state is painted as
        // well.
        updateBindingTexts(bindingLoaded, null);
        // The server check calls onBindingUpdated only while the fragment is attached. Failures
        // leave the cached texts in place.
        UserManager.getInstance().check3rdBindings(new BindingCallback() {
            @Override
            public void onSuccess(ThirdPartyBinding binding) {
                if (getActivity() != null)
                    onBindingUpdated(binding);
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });

        if (getActivity() == null)
            return;
        // The default is true, so the QQ prompt shows until that key holds false. The text's
        // drawable padding grows from 10 to 22 dp to make room for the prompt icon.
        showQqPrompt = PreferenceHelper.getBoolean(getActivity(), LSConstant.getFirstQqBindingKey(), true);
        if (qqPrompt != null && qqBindText != null) {
            if (showQqPrompt) {
                qqPrompt.setVisibility(View.VISIBLE);
                qqBindText.setCompoundDrawablePadding(DpUtil.dp2px(22.0F));
            } else {
                qqPrompt.setVisibility(View.GONE);
                qqBindText.setCompoundDrawablePadding(DpUtil.dp2px(10.0F));
            }
        }
    }

    private ScrollView scrollView;
    private ListView deviceListView;
    private MineDeviceAdapter deviceAdapter;
    private TextView changeDataSourceText;
    /**
     * Single flag for data-source switching mode, read by clicks, list taps, the overlay touch and
     * the back press.
     */
    private boolean isSwitching;//是否在切换数据源
    private View assistOverlay;
    private RelativeLayout deviceTitleLayout;//设备栏标题栏
    private TextView mafIntervalText;
    private RelativeLayout mafSettingLayout;

    /**
     * Rebuilds the device section from the login user's stored devices. Supported pedometers
     * become DeviceItems for the list, and supported weight devices become rows in
     * weightContainer. The active pedometer is remembered and its connect and voltage state pushed
     * to the adapter.
     */
    private void loadDevices() {
        //用户已注销时不再查询设备
        if (UserManager.getInstance().getLoginUser() == null)
            return;
        hasMid = gz.calrovia.lsecg.logic.LogicServices.getInstance().getSportDeviceManager().isHasMid();
        // Rows, items and connectStateViews are cleared before they are refilled, so repeated
        // calls do not duplicate entries.
        weightContainer.removeAllViews();
        List<Device> devices = DeviceManager.getInstance().getUserDevices(UserManager.getInstance().getLoginUserId());
        deviceItems.clear();
        if (devices != null) {
            for (Device dev : devices) {
                if (dev.isPedometer() && isSupportedDevice(dev)) {
                    DeviceItem item = new DeviceItem();
                    item.setDevice(dev);
                    deviceItems.add(item);
                }
            }
        }
        // activeDevice and the count are reset on every call. If several pedometers report active,
        // the last one in list order wins, and its id is saved through AppPropertyUtil.
        activeDevice = null;
        pedometerCount = 0;//当前可用的运动设备数
        connectStateViews.clear();
        if (devices != null && devices.size() > 0) {
            int count = 0;
            int weightTotal = 0;
            // Weight devices are counted first so each row can tell whether it is the last one and
            // hide its divider. Example: with three weight devices, only the third call gets
            // isLast true.
            for (Device d : devices) if (d.isWeight() && isSupportedDevice(d)) weightTotal++;
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).isPedometer() && isSupportedDevice(devices.get(i))) {
                    pedometerCount++;
                    if (devices.get(i).isActive()) {
                        activeDevice = devices.get(i);
                        AppPropertyUtil.setActivePedometerId(activeDevice.getId());
                    }
                } else if (devices.get(i).isWeight() && isSupportedDevice(devices.get(i))) {
                    count++;
                    if (count == 1 && pedometerCount == 0) {
                        addWeightDeviceView(devices.get(i), count == weightTotal);
                    } else {
                        addWeightDeviceView(devices.get(i), count == weightTotal);
                    }

                }
            }
            // The device title shows whenever the user has any devices at all, supported or not.
            deviceTitleLayout.setVisibility(View.VISIBLE);
        } else {
            deviceTitleLayout.setVisibility(View.GONE);
        }
        Collections.sort(deviceItems);
        // The adapter is created once over deviceItems and only notified afterwards, so
        // deviceItems must stay the same list object and be changed in place.
        if (deviceAdapter == null) {
            deviceAdapter = new MineDeviceAdapter(getActivity(), deviceItems);
            deviceListView.setAdapter(deviceAdapter);
        } else {
            deviceAdapter.notifyDataSetChanged();
        }

        // The adapter's active item takes the live connect state for the active device.
        if (activeDevice != null && deviceAdapter.getActiveDevice() != null) {
            DeviceConnectState state = DeviceManager.getInstance().getConnectState(activeDevice.getId());
            deviceAdapter.getActiveDevice().setConnectState(state);
            deviceAdapter.notifyDataSetChanged();
        }

        refreshConnectState();

        // The change-data-source action appears only when there are two or more supported
        // pedometers.
        changeDataSourceText.setVisibility(pedometerCount > 1 ? View.VISIBLE : View.GONE);
    }

    private boolean isSupportedDevice(Device dev) {
        return DeviceIdHelper.isSupported(dev);
    }

    /**
     * When the active device is connected, shows any cached voltage pair right away, then requests
     * a fresh reading; both go through updateVoltageStatus.
     */
    private void refreshConnectState() {
        if (activeDevice == null)
            return;
        DeviceConnectState state = DeviceManager.getInstance().getConnectState(activeDevice.getId());
        if (state == null) return;

        if (state == DeviceConnectState.CONNECTED_SUCCESS) {
            int[] arr = LogicServices.getInstance().getSportDeviceManager().getCacheVoltageStatus(activeDevice.getId());
            if (arr != null) {
                // arr[0] is passed as the voltage state and arr[1] as the battery level, so the
                // cached array must hold at least two values.
                updateVoltageStatus(arr[0], arr[1]);
            }
            LogicServices.getInstance().getSportDeviceManager().checkDeviceVoltageStatus(activeDevice.getId(), new VoltageCallback() {
                @Override
                public void onVoltageChanged(int state, int level) {
                    updateVoltageStatus(state, level);
                }
            });
        }
    }

    /**
     * Posts to the front of the main looper queue, so the adapter is only touched on the UI thread
     * whatever thread the callback ran on. The first argument becomes the active item's voltage
     * state and the second the adapter's battery level. Nothing happens if, when the post runs,
     * there is no active device or its connect state is null.
     */
    private void updateVoltageStatus(int level, int voltageLevel) {
        mainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (activeDevice == null) return;
                DeviceConnectState state = DeviceManager.getInstance().getConnectState(activeDevice.getId());
                if (state == null) return;
                deviceAdapter.setBatteryLevel(voltageLevel);
                if (deviceAdapter.getActiveDevice() != null)
                    deviceAdapter.getActiveDevice().setVoltageState(level);
                deviceAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * With Bluetooth off, the text reads unconnected whatever the state is. Otherwise only
     * CONNECTED_SUCCESS reads connected, and every other state reads trying to connect. A null
     * view or null state leaves the text untouched.
     */
    public void setConnectStateText(DeviceConnectState state, TextView stateText) {
        if (stateText == null) return;
        if (state == null) return;
        if (!DeviceManager.getInstance().isBluetoothEnabled()) {
            stateText.setText(R.string.hint_connect_state_unconnect);
        } else {
            if (state == DeviceConnectState.CONNECTED_SUCCESS) {
                stateText.setText(R.string.hint_connect_state_success);
            } else {
                stateText.setText(R.string.hint_connect_state_try_connecting);
            }
        }
    }

    /**
     * Re-labels every weight-row connect text registered by addWeightDeviceView from its current
     * connect state; each connect-state broadcast triggers this.
     */
    private void refreshPendingStates() {
        if (connectStateViews.size() > 0) {
            for (String deviceId : connectStateViews.keySet()) {
                DeviceManager.getInstance().getConnectState(deviceId);
                setConnectStateText(DeviceManager.getInstance().getConnectState(deviceId), connectStateViews.get(deviceId));
            }
        }
    }

    /**
     * Inflates one weight row. Only for test accounts with a connectable device is the connect
     * label shown and registered in connectStateViews by device id, so later broadcasts can
     * refresh it.
     */
    private void addWeightDeviceView(final Device device, boolean isLast) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_device_weight, null);
        TextView weightName = (TextView) view.findViewById(R.id.ldw_fm_melody);
        TextView connect = (TextView) view.findViewById(R.id.deviceConnect);
        ImageView weightIcon = (ImageView) view.findViewById(R.id.ldw_icon_iv);
        View viewLine = view.findViewById(R.id.viewLine);
        weightName.setText(device.getName());
        if (SettingActivity.isTestAccount() && DeviceManager.getInstance().isConnectableDevice(device)) {
            connectStateViews.put(device.getId(), connect);
            connect.setVisibility(View.VISIBLE);
            setConnectStateText(DeviceManager.getInstance().getConnectState(device.getId()), connect);
        }
        // Devices of the InterConnection sale type with an empty name fall back to a generic
        // device label.
        if (device.getSaleType() == SaleType.InterConnection && TextUtils.isEmpty(device.getName())) {
            weightName.setText(R.string.lifesence_device);
        }
        if (isLast) {
            viewLine.setVisibility(View.GONE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
        }
        String iconUrl = device.getDefaultImgUrl();
        // The icon thumbnail is requested at 40 by 40 dp converted to pixels, with a placeholder
        // icon chosen per device.
        iconUrl = ImageUrlUtil.getThumbnailUrl(iconUrl, DensityUtil.dip2px(getActivity(), 40.0F), DensityUtil.dip2px(getActivity(), 40.0F));
        ImageUtil.displayImageWithPlaceholder(iconUrl, weightIcon, DeviceBindHelper.getDeviceIconRes(device));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DeviceMelodyActivity.class);
                intent.putExtra("deviceId", device.getId());
                startActivity(intent);
            }
        });
        weightContainer.addView(view);
    }


    /**
     * Runs when the tab is shown or hidden. The header is resized every time. On showing, devices
     * are reloaded and a sync is requested, whose completion reloads them again through
     * onComplete.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateTitleBarHeight();
        if (!hidden) {
            loadDevices();
            LogicServices.getInstance().getSportDeviceManager().syncDeviceinfo();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Devices are reloaded here only while the host's current tab index is 3; the cast
        // requires the host to be MainActivityNew.
        if (getActivity() != null && ((MainActivityNew) getActivity()).getCurrentTab() == 3) {
            loadDevices();
        }
        // These observers are removed in onPause.
        LogicServices.getInstance().getSportDeviceManager().addBluetoothStateChangedObserver(this);
        LogicServices.getInstance().getSportDeviceManager().registerDeviceStatusChange(this);
        // Unlike initViews, the prompt shows here only when device sync is also enabled.
        if (MainActivityNew.showSettingPrompt && CalroviaApplication.isDeviceSyncEnabled()) {
            settingPrompt.setVisibility(View.VISIBLE);
        } else {
            settingPrompt.setVisibility(View.GONE);
        }
        refreshUserProfile();
        refreshBindingState();
        // Pairs with the unregisterReceiver call in onPause, so the receiver lives exactly from
        // resume to pause.
        registerConnectReceiver();
        // Polling starts only if activeDevice was set by a load, either here or earlier.
        startPolling();

    }

    @Override
    public void onUserVisibilityChanged(boolean isVisibleToUser) {
        super.onUserVisibilityChanged(isVisibleToUser);
        // Forces the title background fully opaque (alpha 255) whenever the fragment becomes
        // visible.
        if (isVisibleToUser && titleView != null) {
            if (titleView.getBackground() != null) titleView.getBackground().setAlpha(255);
        }
    }

    /**
     * Polls the active device's status every 20 * 1000 ms, i.e. 20 s, with this fragment receiving
     * the results in onDeviceStatus. The id is kept so that stopPolling stops the same device even
     * if activeDevice changes in between.
     */
    private void startPolling() {
        if (activeDevice == null) return;
        polledDeviceId = activeDevice.getId();
        DeviceManager.getInstance().startStatusPolling(polledDeviceId, this, 20 * 1000L);
    }

    /**
     * Clearing the id makes a second call a no-op.
     */
    private void stopPolling() {
        if (polledDeviceId == null) return;
        DeviceManager.getInstance().stopStatusPolling(polledDeviceId);
        polledDeviceId = null;
    }

    /**
     * VoltageCallback entry point; it uses the same main-thread update as the per-request callback
     * in refreshConnectState.
     */
    @Override
    public void onVoltageChanged(int level, int voltageLevel) {
        updateVoltageStatus(level, voltageLevel);
    }

    private RoundedImageView avatarView;
    private TextView nameText;
    private TextView idText;

    private RelativeLayout collectPointLayout;
    private TextView collectPointText;
    private TextView wechatBindText;
    private TextView qqBindText;
    private RelativeLayout wechatRankLayout;
    private RelativeLayout qqRankLayout;
    private RelativeLayout userInfoLayout;
    private View settingView;
    private View settingPrompt;
    private View buyDeviceLayout;
    private LinearLayout targetLayout;
    private LinearLayout aerobicPlanLayout;
    private LinearLayout groupLayout;
    /**
     * Last WeChat flag from a server binding result.
     */
    private boolean wechatNoBinding = false;
    /**
     * Set true by the first server binding result. It decides whether updateBindingTexts also
     * paints the QQ row from cache.
     */
    private boolean bindingLoaded = false;
    private LinearLayout weightContainer;
    private User loginUser;
    private Device activeDevice = null;
    private String polledDeviceId = null;
    private AppConfigProperties configProperties;
    private BroadcastReceiver deviceStatusReceiver;
    private int retryCount = 0;

    // 用户部分展示
    private LinearLayout levelContainer;

    private Typeface typeface;

    private View titleView;
    private RelativeLayout taobaoRankLayout;
    private TextView taobaoBindText;

    private View shoppingMallLayout;
    private View mallDivider;
    private View qqPrompt;

    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private boolean showQqPrompt = false;
    /**
     * Mirrors the QQ row text: true while it reads not bound.
     */
    private boolean qqNotBound = false;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place and re-sorted
     * before redraws.
     */
    private List<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
    /**
     * Recomputed by every loadDevices call; it controls whether switching is offered.
     */
    private int pedometerCount = 0;//当前已绑定的手环、手表、计步数目
    private ImageView brandLogoView;
    private String brandUrl;//品牌定制网址
    private boolean hasMid = false;
    /**
     * Main-looper handler used by updateVoltageStatus to move adapter updates onto the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weight-row connect labels keyed by device id, filled only for test accounts and cleared on
     * every loadDevices.
     */
    private HashMap<String, TextView> connectStateViews = new HashMap<String, TextView>();

    /**
     * 刷新用户基础信息：头像、昵称、id等
     */
    private void refreshUserProfile() {
        // Caches the login user for the WeChat rank click, and stops early when there is none.
        loginUser = UserManager.getInstance().getLoginUser();
        if (loginUser == null)
            return;
        refreshTaobaoBindingText();
        ImageUtil.displayImageWithPlaceholder(ImageUrlUtil.getImageUrl(loginUser.getHeadImg()), avatarView, R.mipmap.img_head);
        if (loginUser.getName() != null) {
            nameText.setText(loginUser.getName());
            // A name that contains this marker while debug is off turns debug on, stores that in
            // ConfigStore, and loads the asset debug content into LogUtils and network logging.
            // After that the check is skipped because debug is already on.
            if (loginUser.getName().contains("..test..") && com.calrovia.commonlogic.config.AppConfig.isDebug() == false) {//开启调试
                com.calrovia.commonlogic.config.AppConfig.setDebug(true);
                com.calrovia.commonlogic.config.ConfigStore.getInstance().put("debug", "true");
                LogUtils.debugConfig = AssetFileUtil.readContent();
                UserManager.getInstance().initNetworkLog(ConvertUtil.convert(AssetFileUtil.readContent()), HandlerManager.getInstance().getHandler());
            }
        }
        idText.setText(String.format(getResString(R.string.user_id_formate), loginUser.getCalroviaId()));
        // The collect-point text is the synced value (default 0) followed by the minute unit
        // string.
        collectPointText.setText(String.valueOf(AppPropertyUtil.getSyncCollectPoint(0)) + getResString(R.string.minute2));
    }

    @Override
    public void onPause() {
        // Undoes what onResume set up: the Bluetooth observer, the connect receiver, the status
        // listener and the polling.
        super.onPause();
        LogicServices.getInstance().getSportDeviceManager().removeBluetoothStateChangedObserver(this);
        if (getActivity() != null)
            getActivity().unregisterReceiver(deviceStatusReceiver);
        LogicServices.getInstance().getSportDeviceManager().unregisterDeviceStatusChange(this);
        stopPolling();

    }

    /**
     * Confirm dialog for making dev the active data source. On confirm, a loading dialog covers
     * the request, and both success and failure dismiss it, show a toast and leave switching mode.
     * Cancel only dismisses the dialogs, so switching mode stays on.
     */
    private void showSetActiveDialog(final Device dev) {
        if (getActivity() == null)
            return;
        String msg = String.format(getResString(R.string.device_set_sctive), dev.getName());
        View.OnClickListener ok = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(getContext(), true, true,
                        "datasources_alert_confirm_click", null, null, null, null);
                DialogManager.getInstance().showLoadingDialog(getActivity());
                DeviceManager.getInstance().setActiveDevice(dev.getId(), new DeviceSettingCallback() {
                    @Override
                    public void onSuccess() {
                        DialogManager.getInstance().dismissCurrentDialog();
                        ToastUtils.show(getString(R.string.device_setting_success));
                        setSwitchMode(false);
                        // hasMid is set true only for the five Mambo sale types listed, and false
                        // for every other device.
                        if(dev.getSaleType() == SaleType.MamboMid || dev.getSaleType() == SaleType.MamboWatch
                                || dev.getSaleType() == SaleType.MamboGold|| dev.getSaleType() == SaleType.MamboMT
                                || dev.getSaleType() == SaleType.Mambo3){
                            hasMid = true;
                        }else{
                            hasMid = false;
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String error) {
                        DialogManager.getInstance().dismissCurrentDialog();
                        ToastUtils.show(getString(R.string.device_setting_fail));
                        setSwitchMode(false);
                    }
                });
            }
        };
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(getContext(), true, true,
                        "datasources_alert_cancel_click", null, null, null, null);
                DialogManager.getInstance().dismissAll();
            }
        };
        DialogManager.getInstance().showConfirmDialog(getActivity(), msg, getResString(R.string.cancel), getResString(R.string.sure), cancel, ok);
    }

    /**
     * Single place that applies the switching state: adapter edit mode, a re-sort, the label swap
     * between cancel and change data source, and the overlay that catches outside taps. Needs
     * deviceAdapter, which loadDevices creates.
     */
    private void setSwitchMode(boolean isSwitching) {
        this.isSwitching = isSwitching;
        deviceAdapter.setEditMode(isSwitching);
        Collections.sort(deviceItems);
        deviceAdapter.notifyDataSetChanged();
        if (this.isSwitching) {
            changeDataSourceText.setText(R.string.cancel);
        } else {
            changeDataSourceText.setText(R.string.change_data_source);
        }
        assistOverlay.setVisibility(isSwitching ? View.VISIBLE : View.GONE);
    }

    /**
     * Each connect-state broadcast first refreshes the weight-row labels. On a successful
     * connection the active device is re-read for the login user. The list is updated only when
     * the broadcast MAC matches the active device.
     */
    private void registerConnectReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceActions.CONNECT_STATE_ACTION);
        deviceStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action))
                    return;
                if (DeviceActions.CONNECT_STATE_ACTION.equals(action)) {
                    refreshPendingStates();
                    DeviceConnectState state = (DeviceConnectState) intent.getSerializableExtra("DEVICE_CONNECT_STATE");
                    String mac = intent.getStringExtra("DEVICE_MAC");
                    if (state == DeviceConnectState.CONNECTED_SUCCESS) {
                        activeDevice = DeviceManager.getInstance().getActiveDevice(CalroviaApplication.getLoginUserId2());
                    }
                    if (activeDevice == null || !activeDevice.getMac().equals(mac) || TextUtils.isEmpty(mac))
                        return;
                    // With no active item in the adapter yet, the whole section is reloaded.
                    // Otherwise the item's state is set and the list re-sorted; on connection the
                    // battery is reset to -1 before the voltage is re-read.
                    if (deviceAdapter.getActiveDevice() == null) {
                        loadDevices();
                    } else {
                        deviceAdapter.getActiveDevice().setConnectState(state);
                        Collections.sort(deviceItems);
                        if (state == DeviceConnectState.CONNECTED_SUCCESS) {
                            deviceAdapter.setBatteryLevel(-1);
                            refreshConnectState();
                        }
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        getActivity().registerReceiver(deviceStatusReceiver, filter);//注册广播接收器
    }


    @Override
    public void onComplete() {
        Log.i("OLAV", "FragmentMine syncDeviceSucceed");
        if (getView() != null) {
            loadDevices();
            refreshConnectState();
        }
    }

    @Override
    public void onDeviceStatus(DeviceStatus status) {
        // Status polling result. The payload is not read: the active item's connect state is
        // re-read from DeviceManager and the list re-sorted.
        if (getActivity() == null || deviceAdapter == null || deviceAdapter.getActiveDevice() == null)
            return;
        if (deviceAdapter.getActiveDevice().getDevice() == null)
            return;
        DeviceConnectState state = DeviceManager.getInstance().getConnectState(deviceAdapter.getActiveDevice().getDevice().getId());
        deviceAdapter.getActiveDevice().setConnectState(state);
        Collections.sort(deviceItems);
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshRequested() {
        if (isFragmentVisible())
            refreshBindingState();
    }

    @Override
    public void onWeightDataReceived(double bodyFat, double originWeight, int target, long updateTime) {
        long userId = CalroviaApplication.getLoginUserId2();
        WeightDataSync.syncWeightData(userId, bodyFat);
        if (getContext() == null) return;
        PreferenceHelper.putString(getContext(), LSConstant.getWeightOriginKey(), "" + originWeight);
        PreferenceHelper.putInt(getContext(), LSConstant.getWeightGoalKey(), target);
        PreferenceHelper.putLong(getContext(), LSConstant.getWeightUpdatedKey(), updateTime);
    }

    @Override
    public void onBindingUpdated(ThirdPartyBinding binding) {
        if (binding == null)
            return;
        refreshTaobaoBindingText();
        wechatNoBinding = binding.isWechatServiceNoBinding();
        bindingLoaded = true;
        updateBindingTexts(true, binding);
        if (getActivity() == null)
            return;
        PreferenceHelper.putBoolean(getActivity(), String.valueOf(AccountPrefs.getCurrentUserId()), binding.isWechatServiceNoBinding());//微信是否成功绑定
        PreferenceHelper.putBoolean(getActivity(), LSConstant.getQqBindingStateKey(), binding.isQqBinding());//qq是否成功绑定
    }

    /**
     * The Taobao row reads bound or to-bind straight from AccountPrefs.
     */
    private void refreshTaobaoBindingText() {
        if (AccountPrefs.isTaobaoBound()) {
            taobaoBindText.setText(getResString(R.string.already_bind_device));
        } else {
            taobaoBindText.setText(getResString(R.string.wx_to_bind));
        }
    }

    /**
     * Three cases. Before any server result, only WeChat is painted from cache. After loading but
     * with no binding passed, both WeChat and QQ are painted from cache. With a binding, both are
     * painted from it. qqNotBound follows the QQ text in the last two cases.
     */
    private void updateBindingTexts(boolean bindingDataLoaded, ThirdPartyBinding binding) {
        if (getActivity() == null)
            return;
        if (bindingDataLoaded) {
            if (binding == null) {
                if (PreferenceHelper.getBoolean(getActivity(), String.valueOf(AccountPrefs.getCurrentUserId()), false)) {//微信是否成功绑定
                    wechatBindText.setText(getResString(R.string.already_bind_device));
                } else {
                    wechatBindText.setText(getResString(R.string.wx_to_bind));
                }
                if (PreferenceHelper.getBoolean(getActivity(), LSConstant.getQqBindingStateKey(), false)) {//qq是否成功绑定
                    qqBindText.setText(R.string.already_bind_device);
                    qqNotBound = false;
                } else {
                    qqBindText.setText(R.string.no_bind_device);
                    qqNotBound = true;
                }
            } else {
                if (binding.isWechatServiceNoBinding()) {
                    wechatBindText.setText(getResString(R.string.already_bind_device));
                } else {
                    wechatBindText.setText(getResString(R.string.wx_to_bind));
                }
                if (binding.isQqBinding()) {
                    qqBindText.setText(R.string.already_bind_device);
                    qqNotBound = false;
                } else {
                    qqBindText.setText(R.string.no_bind_device);
                    qqNotBound = true;
                }
            }
        } else {
            if (PreferenceHelper.getBoolean(getActivity(), String.valueOf(AccountPrefs.getCurrentUserId()), false)) {//微信是否成功绑定
                wechatBindText.setText(getResString(R.string.already_bind_device));
            } else {
                wechatBindText.setText(getResString(R.string.wx_to_bind));
            }
        }
    }

    @Override
    public void onBrandLogoUpdated(BrandLogoInfo info) {
        long userId = CalroviaApplication.getLoginUserId2();
        Context c = CalroviaApplication.getInstance().getApplicationContext();
        if (c != null && userId != 0) {
            PreferenceHelper.putLong(c, "userId", userId);
        }
    }


    @Override
    public boolean handleBackPress() {
        if (isSwitching) {
            setSwitchMode(false);
            return true;
        }
        return false;
    }

    @Override
    protected void onResetState() {

    }

    @Override
    public void onIntValue(int num) {
        if (num == 12 || num == 10) {//蓝牙状态改变
            if (deviceAdapter != null) {
                deviceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The callbacks from here to the end take no action in this fragment.
     */
    @Override
    public void onSingleValueChanged(double num) {
    }

    @Override
    public void onGeoPositionChanged(int i, int i1, double v, double v1) {

    }

    @Override
    public void onCodeMessage(int num, String msg) {
    }

    @Override
    public void onTextReceived(String msg) {

    }

    @Override
    public void onNamedCountChanged(String name, int num) {

    }

    @Override
    public void onCodeReceived(int num) {

    }

    @Override
    public void onCodeFailed(int num, String msg) {

    }

    @Override
    public void onNamedCodeReceived(String name, int num) {

    }

    @Override
    public void onWarningReceived(int num, String msg) {

    }

    @Override
    public void onErrorReceived(int num, String msg) {

    }

    @Override
    public void onFatalReceived(int num, String msg) {

    }

}
