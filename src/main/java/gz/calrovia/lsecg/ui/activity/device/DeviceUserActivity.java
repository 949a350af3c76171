/*
 * Lists the users bound to one device and lets a swipe menu unbind them. initData reads the device
 * id, loads the device and its users, installs a one-button delete menu and binds the list to
 * DeviceUserAdapter. When the device supports user setting and is connected, a delete goes to the
 * device first. Once a delete is allowed, it always ends in deleteUser, which unbinds on the
 * manager side and drops the row by user id. The activity registers as a sync observer in onCreate
 * and unregisters in onDestroy. Each onComplete reruns initData, which refetches users and builds
 * a new adapter.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.callback.DeviceUserCallback;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.device.manage.CompletionListener;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.adapter.DeviceUserAdapter;
import gz.calrovia.lsecg.ui.view.swipemenulistview.MenuCreator;
import gz.calrovia.lsecg.ui.view.swipemenulistview.SwipeMenu;
import gz.calrovia.lsecg.ui.view.swipemenulistview.SwipeMenuItem;
import gz.calrovia.lsecg.ui.view.swipemenulistview.SwipeMenuListView;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ScreenUtils;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 设备绑定用户列表
 */
public class DeviceUserActivity extends BaseActivity implements View.OnClickListener, CompletionListener {
    private SwipeMenuListView userListView;
    /**
     * Backing list for the adapter. It is not null after initData, because a null result from the
     * manager is replaced by an empty list.
     */
    private List<DeviceUser> users;
    private DeviceUserAdapter userAdapter;
    private DeviceManager deviceManager;
    private String deviceId;
    private Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_user);
        initViews();
        initData();
        // Registered after views and data are set up. The matching unregister is in onDestroy, and
        // each completed sync calls onComplete.
        LogicServices.getInstance().getSportDeviceManager().registerSyncObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogicServices.getInstance().getSportDeviceManager().unregisterSyncObserver(this);
    }

    private void initViews() {
        userListView = (SwipeMenuListView) findViewById(R.id.deviceUserListView);
        // Shown in place of the list while the adapter has no rows.
        userListView.setEmptyView(findViewById(R.id.deviceUserEmpty));
    }

    private void initData() {
        deviceManager = DeviceManager.getInstance();
        deviceId = getIntent().getStringExtra("deviceId");
        device = DeviceDbHelper.getDevice(deviceId);
        MenuCreator creator = new MenuCreator() {
            @Override
            public void create(SwipeMenu swipeMenu) {
                SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
                item.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x18, 0x5E)));
                // 75 dp, converted to pixels for this screen.
                item.setWidth(ScreenUtils.dp2px(DeviceUserActivity.this, 75));
                item.setIcon(R.mipmap.btn_delete_listview);
                swipeMenu.addMenuItem(item);
            }
        };

        userListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                if (index == 0) {
                    final DeviceUser user = users.get(position);
                    // The logged-in user's own row can't be removed. A toast says so and nothing
                    // else happens.
                    if (user.getUserId().longValue() == UserManager.getInstance().getLoginUserId()) {
                        ToastUtils.showToast(DeviceUserActivity.this, getString(R.string.device_not_delete_own));
                    } else if (DeviceManager.getInstance().isSupportUserSetting(device)) {
                        // On devices that support user setting, the device must be connected,
                        // because the user is deleted from the device before the unbind. If it is
                        // not connected, a toast is shown and the loading dialog is never opened.
                        if (DeviceManager.getInstance().getDeviceConnectState(deviceId) != DeviceConnectState.CONNECTED_SUCCESS) {
                            ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.bluetooth_not_connect));
                            return;
                        }
                        DialogManager.getInstance().showLoadingDialog(DeviceUserActivity.this);
                        // Both outcomes continue to deleteUser, so the unbind runs whether or not
                        // the device removed the user.
                        DeviceManager.getInstance().deleteUserFromDevice(deviceId, user.getUserId().longValue(), new DeviceSettingCallback() {
                            @Override
                            public void onSuccess() {
                                deleteUser(position, user.getUserId());
                            }

                            @Override
                            public void onFailed(int errorCode, String msg) {
                                deleteUser(position, user.getUserId());
                            }
                        });
                    } else {
                        // Devices without user setting skip the device step and go straight to the
                        // unbind.
                        DialogManager.getInstance().showLoadingDialog(DeviceUserActivity.this);
                        deleteUser(position, user.getUserId());
                    }
                }
            }
        });

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        userListView.setMenuCreator(creator);
        // Refetched on every initData call, including after each sync completion.
        users = deviceManager.getDeviceUsers(deviceId);
        if (users == null) {
            users = new ArrayList<>();
        }
        userAdapter = new DeviceUserAdapter(this);
        userAdapter.setData(users);
        userListView.setAdapter(userAdapter);
        // deleteUser edits users and then calls notifyDataSetChanged on this adapter.
        userAdapter.notifyDataSetChanged();
    }

    /**
     * Unbinds userId from the device. On success it removes the row whose user id matches userId
     * from the current list.
     */
    private void deleteUser(final int position, final long userId) {
        deviceManager.unbindDeviceUser(userId, deviceId, new DeviceUserCallback() {
            @Override
            public void onSuccess() {
                // The loading dialog opened before the delete is closed in both outcomes.
                DialogManager.getInstance().dismissCurrentDialog();
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(mContext, true, true, "userlist_function_delete_click", null, null, null, null);
                // The row is found by user id, since the list may have been rebuilt since the
                // swipe happened.
                if (users != null) {
                    for (int i = 0; i < users.size(); i++) {
                        // position is not used here, and only the first row with this id is
                        // removed.
                        if (users.get(i).getUserId().longValue() == userId) {
                            users.remove(i);
                            break;
                        }
                    }
                }

                userAdapter.notifyDataSetChanged();
                ToastUtils.showToast(DeviceUserActivity.this, getString(R.string.device_unbind_success));
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                DialogManager.getInstance().dismissCurrentDialog();
                // The failure toast shows the raw error code and message, and the row stays in the
                // list.
                ToastUtils.showToast(DeviceUserActivity.this, errorCode + " : " + msg);
            }
        });
    }

    @Override
    protected void initHeader() {
        setHeader_Title(R.string.device_user);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onComplete() {
        // A completed sync reloads the device, users and list from scratch, replacing the adapter
        // and the listeners.
        initData();
    }
}
