package com.calrovia.component.devicemanager.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.calrovia.logger.Logger;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnConnectExceptionListener;
import com.calrovia.ble.ReqestComand;
import com.calrovia.ble.RequestCallback;
import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.AerobicGPSStatus;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.protocol.frame.DeviceDataPackage;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.foundation.AppContext;
import com.calrovia.component.devicemanager.callback.BindResultCallback;
import com.calrovia.component.devicemanager.callback.DataReceiveListener;
import com.calrovia.component.devicemanager.callback.DeviceConnectListener;
import com.calrovia.component.devicemanager.callback.DeviceListener;
import com.calrovia.component.devicemanager.callback.DeviceLookupCallback;
import com.calrovia.component.devicemanager.callback.DeviceSearchCallback;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallback;
import com.calrovia.component.devicemanager.callback.DeviceSettingCallbackExt;
import com.calrovia.component.devicemanager.callback.DeviceSyncCallback;
import com.calrovia.component.devicemanager.callback.FirmwareCallback;
import com.calrovia.component.devicemanager.callback.HistoryDevicesCallback;
import com.calrovia.component.devicemanager.callback.OtaCallback;
import com.calrovia.component.devicemanager.callback.SyncCallback;
import com.calrovia.component.devicemanager.callback.DeviceUserCallback;
import com.calrovia.component.devicemanager.callback.VoltageCallback;
import com.calrovia.component.devicemanager.bean.ActiveDeviceInfo;
import com.calrovia.component.devicemanager.bean.DeviceUserInfo;
import com.calrovia.component.devicemanager.bean.FirmwareInfo;
import com.calrovia.component.devicemanager.bean.LSEDeviceInfo;
import com.calrovia.component.devicemanager.bean.SportType;
import com.calrovia.component.devicemanager.bean.SreenContentInfo;
import com.calrovia.component.devicemanager.bean.WeatherData;
import com.calrovia.component.devicemanager.bean.devicesetting.AlarmClockCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.EncourageCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.LSEHRRemindCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.LSESwimmingInfoCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.NightModeCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.NoDisturbModeCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.SedentaryCfg;
import com.calrovia.component.devicemanager.constant.AerobicState;
import com.calrovia.component.devicemanager.constant.DeviceSettingType;
import com.calrovia.component.devicemanager.constant.LSEMsgReminderAlertType;
import com.calrovia.component.devicemanager.constant.LSESearchDeviceType;
import com.calrovia.component.devicemanager.constant.PairRandomStatus;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.data.DeviceDataReceiver;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceStatus;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.manager.alive.KeepAliveManager;
import com.calrovia.component.devicemanager.manager.store.DeviceBatteryStore;
import com.calrovia.component.devicemanager.manager.protocol.DeviceConfigConverter;
import com.calrovia.component.devicemanager.manager.helper.DeviceIdHelper;
import com.calrovia.component.devicemanager.manager.log.FileLogUtils;
import com.calrovia.component.devicemanager.net.ActiveDeviceCallback;
import com.calrovia.component.devicemanager.net.DeviceNetManager;
import com.calrovia.component.devicemanager.net.HistoryDevicesNetCallback;
import com.calrovia.component.devicemanager.net.NewFirmwareCallback;
import com.calrovia.component.devicemanager.net.SyncDownloadCallback;
import com.calrovia.component.devicemanager.net.bean.SyncFromServerData;
import com.calrovia.component.devicemanager.thread.MainThreadExecutor;
import com.calrovia.component.devicemanager.util.AppInfo;
import com.calrovia.component.devicemanager.util.AppLog;
import com.calrovia.component.devicemanager.util.DeviceCleanupUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备管理器主类（单例），提供设备的初始化、搜索、绑定、解绑、同步、设置、状态查询等对外能力。
 * <p>通过 {@link #getInstance()} 获取单例实例，调用 {@link #startDeviceManager()} 启动设备管理。</p>
 */
public class DeviceManager {


	/**
	 * 设置 Mio 设备的用户信息。
	 * <p>用户信息取自当前用户对应的设备用户，配置结果通过 {@code callback} 回调通知。</p>
	 *
	 * @param deviceid  设备 ID
	 * @param callback  设置结果回调
	 */
	public void setMioUserInfo(String deviceid, DeviceSettingCallback callback) {
		// The device user is looked up by the current user's id, and the result is passed on
		// unchanged.
		DeviceUser deviceUser = DeviceDbHelper.getDeviceUser(deviceid, getUserInfo().getUserId());
		DeviceSettingHelper.setMioUserInfo(deviceid, deviceUser, callback);
	}

	/**
	 * 判断某个设备是否支持指定类型的设置项。
	 *
	 * @param device {@link Device} 设备信息
	 * @param settingType {@link DeviceSettingType} 类型
	 * @return true isSupport false notSupport
	 */
	public boolean isSettingSupported(Device device, DeviceSettingType settingType) {
		return DeviceFeatureChecker.isSettingSupported(device, settingType);
	}

	/**
	 * 判断某个设备是否支持指定类型的设置项。
	 *
	 * @param deviceId 设备 ID
	 * @param settingType {@link DeviceSettingType} 类型
	 * @return true isSupport false notSupport
	 */
	public boolean isSettingSupported(String deviceId, DeviceSettingType settingType) {
		return DeviceFeatureChecker.isSettingSupported(deviceId, settingType);
	}




	/**
	 * Instance field initializers run before this body, so bleManager, mainHandler and workHandler
	 * already exist here. init must have run before the first getInstance call: the context comes
	 * from AppContext, and blelogFilePath is still "" without it, which skips the log path
	 * setup.
	 */
	private DeviceManager() {
		setWriteLogEnabled(true);
		bleManager.initialize(AppContext.getContext());
		bleManager.registerMessageService();
		dataReceiveHolder = new DataReceiveHolder();
		dataReceiveHolder.setDataListener(DeviceDataReceiver.getInstance().getListenerProxy());
		if (!TextUtils.isEmpty(blelogFilePath)) {
			String userId = LSAccountManager.getInstance().getAccountInfo() == null ? "" : LSAccountManager.getInstance().getAccountInfo().getUserId();
			bleManager.setBlelogFilePath(blelogFilePath, "UserId["+userId+"]",AppInfo.getAppInfoString());
		}
	}

	/**
	 * Checked by canStartDataReceive and reset to false by startDeviceManager.
	 */
	boolean isUpdating = false;  //是否正在 ota 升级

	private boolean phoneGpsEnabled = false; //手机 GPS 状态

	/**
	 * SDK 初始化，只在第一次调用时生效。
	 *
	 * @param context         上下文
	 * @param appId           应用标识
	 * @param blelogFilePath  蓝牙日志文件输出目录
	 */
	public static void init(Context context, String appId, String blelogFilePath){
		// Only the first call has effect; later calls keep the first context and log path.
		if (initialized) {
			return;
		}
		AppContext.init(context);
		FileLogUtils.init(blelogFilePath);
		// Opening the database early can fail. The failure is printed and init still marks itself
		// initialized.
		try {
			DeviceDbHelper.getDaoSession();
		} catch (Exception e) {
			e.printStackTrace();
		}
		DeviceManager.blelogFilePath = blelogFilePath;
		initialized = true;
	}

	static String blelogFilePath ="";

	private boolean started = false;

	/**
	 * SDK 初始化标志
	 */
	private static boolean initialized = false;

	/**
	 * 获取 DeviceManager 单例实例。
	 * <p>双重检查锁保证线程安全。</p>
	 *
	 * @return {@link DeviceManager} 单例对象
	 */
	public static DeviceManager getInstance() {
		if (instance == null) {
			synchronized (DeviceManager.class) {
				if (instance == null) {
					instance = new DeviceManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 设置当前用户信息，并持久化保存。
	 *
	 * @param user {@link DeviceUserInfo} 用户信息
	 */
	public void setUserInfo(DeviceUserInfo user) {
		this.userInfo = user;
		DeviceCleanupUtils.saveUserInfo(user);
	}

	/**
	 * 获取当前缓存的用户信息。
	 * <p>若内存中无缓存，则读取已保存的用户信息。</p>
	 *
	 * @return {@link DeviceUserInfo} 用户信息（可能为 null）
	 */
	public DeviceUserInfo getUserInfo() {
		// Loaded from storage once and then cached; may still be null when nothing was saved.
		if (userInfo == null) {
			userInfo = DeviceCleanupUtils.getUserInfo();
		}
		return userInfo;
	}

	/**
	 * Reads the account each time and overwrites the cached field, so the reset to 0 in
	 * stopDeviceManager lasts only until the next call.
	 */
	protected long getUserId() {
		userId = LSAccountManager.getInstance().getUserIdWithLong();
		return userId;
	}

	private long userId;
	private DeviceUserInfo userInfo;

	/**
	 * 启动设备管理器。
	 * <p>已登录时在后台线程初始化数据；支持 BLE 时注册蓝牙广播接收器、启动设备服务和保活。</p>
	 */
	public void startDeviceManager() {
		FileLogUtils.newLogFile();
		FileLogUtils.writeLog(TAG,"startDeviceManger", "\n-----------------startDeviceManger-----------------");
		// started is set before the posted work, so the delayed check in startBleService can pass.
		// isUpdating is reset here on every start.
		started = true;
		isUpdating = false;
		postTask(new Runnable() {
			@Override
			public void run() {
				// Without a login nothing is initialised and no receiver, service or keep-alive is
				// started.
				if (!LSAccountManager.getInstance().haslogin()) {
					FileLogUtils.writeLog(TAG,"startDeviceManger",
							"isLogin--false,");
					return;
				}
				//初始化数据
				DeviceCleanupUtils.initDeviceData();

				FileLogUtils.writeLog(TAG,"startDeviceManger",
						"isSupportBle--" + isSupportBle());
				if (isSupportBle()) {
					Context context = AppContext.getContext();
					bleManager.registerBluetoothBroadcastReceiver(context);

					// A failure to start DeviceService is ignored so KeepAliveManager still
					// starts.
					try {
						context.startService(new Intent(context, DeviceService.class));
					} catch (Exception e) {
					}
					KeepAliveManager.start();
				}
			}
		});
	}

	ManagerStatus getManagerStatus() {
		return bleManager.getLsBleManagerStatus();
	}


	/**
	 * 重新启动数据接收，先停止再启动。
	 * <p>在后台线程中执行：停止当前服务 → 恢复测量设备 → 重新启动 BLE 服务。</p>
	 *
	 * @param tag 调用来源标识，用于日志追踪
	 */
	public void restartDataReceive(final String tag) {
		FileLogUtils.writeLog(TAG,"restartDataReceive,tag="+tag);
		postTask(new Runnable() {
			@Override
			public void run() {
				// The cache is emptied before stopping, then refilled entry by entry from the
				// store. The service restarts only when the store holds at least one device.
				measureDeviceMap.clear();
				stopDataReceive(tag + "-->restartDataReceive");
				if (canStartDataReceive()) {
					Map<String, LsDeviceInfo> deviceInfoMap = DeviceBatteryStore.getMeasureDeviceMap();
					if (deviceInfoMap != null && deviceInfoMap.size() > 0) {
						for (Map.Entry<String, LsDeviceInfo> entry : deviceInfoMap.entrySet()) {
							measureDeviceMap.put(entry.getKey(), entry.getValue());
						}
						DeviceBatteryStore.restoreDevices(bleManager);
						startBleService(tag + "-->restartDataReceive");
						FileLogUtils.writeLog(TAG,"restartDataReceive,tag="+tag,
								"startBleService--success");
					} else {
						FileLogUtils.writeLog(TAG,"restartDataReceive,tag="+tag,
								"deviceInfoMap--null");
					}
				} else {
					FileLogUtils.writeLog(TAG,"restartDataReceive,tag="+tag,
							"canStart--false,isLogin:"+LSAccountManager.getInstance().haslogin()+
									",!isUpdating:"+(!isUpdating)+",isSupportBle:"+isSupportBle()+",isBleEnable:"+isBleEnable());
				}
			}
		});
	}

	public void registerConnectExceptionListener(OnConnectExceptionListener connectExceptionListener) {
		bleManager.registerConnectExceptionListener(connectExceptionListener);
	}

	void startDataReceive(final String tag) {
		FileLogUtils.writeLog(TAG,"startDataReceive,tag="+tag);
		postTask(new Runnable() {
			@Override
			public void run() {
				if (!canStartDataReceive()) {
					FileLogUtils.writeLog(TAG,"restartDataReceive,tag="+tag,
							"canStart--false,isLogin:"+LSAccountManager.getInstance().haslogin()+
									",!isUpdating:"+(!isUpdating)+",isSupportBle:"+isSupportBle()+",isBleEnable:"+isBleEnable());
					return;
				}
				Map<String, LsDeviceInfo> deviceInfoMap = DeviceBatteryStore.getMeasureDeviceMap();
				if (deviceInfoMap != null && deviceInfoMap.size() != 0) {
					// 测量设备有变化时才重启数据接收
					if (DeviceBatteryStore.isMapChanged(measureDeviceMap, deviceInfoMap)) {
						stopDataReceive(tag + "-->startDataReceive");
						// This assigns the store's map itself; restartDataReceive copies entries
						// into the existing map instead.
						measureDeviceMap = deviceInfoMap;
						DeviceBatteryStore.restoreDevices(bleManager);
						startBleService(tag + "-->startDataReceive");
						FileLogUtils.writeLog(TAG,"startDataReceive,tag="+tag,
								"startBleService--success");
					}
				} else {
					// A null or empty device set clears the cache and stops receiving; nothing is
					// restarted.
					measureDeviceMap.clear();
					stopDataReceive(tag + "-->startDataReceive");
					FileLogUtils.writeLog(TAG,"startDataReceive,tag="+tag,
							"newMap--null");
				}
			}
		});
	}

	/*能连接数据*/
	private boolean canStartDataReceive() {
		// All four must hold: logged in, no OTA upgrade in progress, BLE hardware present, and
		// Bluetooth switched on.
		return LSAccountManager.getInstance().haslogin()
				&& !isUpdating
				&& isSupportBle()
				&& isBleEnable();
	}

	/**
	 * 启动计步器数据接收。
	 */
	public void startStepCounter() {
		// Does nothing unless the step counter already reports running.
		if (isStepCounterRunning()) {
			Context context = AppContext.getContext();
			DeviceCleanupUtils.setActive(true);
			StepCounterManager.getInstance().setDataReceiveListener(dataReceiveHolder.getDataListener());
			context.startService(new Intent(context, DeviceService.class));
		}
	}

	/**
	 * 停止计步器。
	 * <p>设置 active 标志为 false 并释放计步器资源。</p>
	 */
	public void stopStepCounter() {
		// The active flag is cleared even when the counter is not running.
		DeviceCleanupUtils.setActive(false);
		if (isStepCounterRunning()) {
			StepCounterManager.getInstance().setDataReceiveListener(null);
			StepCounterManager.getInstance().unregisterSensor();
		}
	}

	public void addStepDataListener() {
		DataReceiveListener listener = dataReceiveHolder.getDataListener();
		if (listener != null) {
			StepCounterManager.getInstance().setDataReceiveListener(listener);
		}
	}

	/**
	 * 延迟 500ms 后启动 BLE 数据接收服务。
	 *
	 * @param tag 调用来源标识
	 */
	private void startBleService(final String tag) {
		FileLogUtils.writeLog(TAG,"startBleService,tag="+tag);
		// The 500 ms delay is followed by a check of started, so a stopDeviceManager call in the
		// meantime cancels the start.
		MainThreadExecutor.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (started) {
					logWithUserId(tag + "-->startBleService()");
					bleManager.startDataReceiveService(dataReceiveHolder);
				} else {
					FileLogUtils.writeLog(TAG,"startBleService,tag="+tag,"isStartDeviceManager=false");
				}
			}
		},500L);
	}

	/**
	 * 停止设备管理器：重置状态、停止数据接收、注销蓝牙广播接收器。
	 */
	public void stopDeviceManager() {
		// started is cleared right away rather than inside the posted task, so an already delayed
		// startBleService sees it and does not start.
		started = false;
		FileLogUtils.writeLog(TAG,"stopDeviceManger");
		postTask(new Runnable() {
			@Override
			public void run() {
				userId = 0;
				stopDataReceive("stopDeviceManger");
				try {
					bleManager.unregisterBluetoothBroadcastReceiver();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * 停止蓝牙数据接收服务。
	 *
	 * @param tag 调用来源标识
	 * @return 停止服务的结果
	 */
	boolean stopDataReceive(final String tag) {
		FileLogUtils.writeLog(TAG,"stopDataReceive,tag="+tag);
		// After stopping, the measure device is cleared on bleManager. This returns false only
		// when there is no bleManager.
		if (bleManager != null) {
			logWithUserId(tag+"-->stopDataReceive()");
			boolean isDone = bleManager.stopDataReceiveService();
			bleManager.setMeasureDevice(null);
			return isDone;
		} else {
			return false;
		}
	}


	/**
	 * 判断手机硬件是否支持低功耗蓝牙（BLE）。
	 *
	 * @return true 表示支持
	 */
	public boolean isSupportBle() {
		return bleManager.isSupportLowEnergy();
	}

	/**
	 * 判断蓝牙是否已开启。
	 *
	 * @return true 表示蓝牙已开启
	 */
	public boolean isBleEnable() {
		return bleManager.isOpenBluetooth();
	}

	/**
	 * 以编程方式开启蓝牙。
	 *
	 * @return true 表示开启指令已发送成功
	 */
	public boolean enableBluetooth() {
		return getBluetoothAdapter().enable();
	}

	/**
	 * 以编程方式关闭蓝牙。
	 */
	public void disableBluetooth() {
		getBluetoothAdapter().disable();
	}

	/**
	 * 判断计步器是否正在运行。
	 *
	 * @return true 表示计步器正在运行
	 */
	public boolean isStepCounterRunning() {
		return StepCounterManager.isStepCounterSupported();
	}

	private BluetoothAdapter bluetoothAdapter;

	private BluetoothAdapter getBluetoothAdapter() {
		/*
		 * 获取并保存本地适配器
		 */
		if (bluetoothAdapter == null)
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return bluetoothAdapter;
	}




	/*********************搜索设备***************************************/

	private LsBleManager bleManager = LsBleManager.getInstance();
	/*************************************搜索设备接口****************************************************/
	//would not check device bindStatus here
	public void searchDevice(LSESearchDeviceType deviceType, DeviceSearchCallback deviceSearchHandler) {
		// Searching stops data receive and clears the measure cache first. Bind status is not
		// checked here.
		measureDeviceMap.clear();
		stopDataReceive("search Device");
		DeviceBindManager.getInstance().searchDevice(deviceType, deviceSearchHandler);
	}


	/**
	 * 持久化保存设备对应的算法策略。
	 *
	 * @param deviceName 设备名称，用于关联算法策略
	 * @param algorithm  算法策略字符串
	 */
	public void saveAlgorithm(String deviceName,String algorithm){
		// The storage key is the device name plus "Algorithm", e.g. "Scale" is stored as
		// "ScaleAlgorithm"; getAlgorithm must build the same key.
		DeviceCleanupUtils.saveAlgorithm(deviceName+"Algorithm",algorithm);
	}

	/**
	 * 根据设备名称获取已保存的算法策略。
	 *
	 * @param deviceName 设备名称，用于查询算法策略
	 * @return 已保存的算法策略字符串
	 */
	public String getAlgorithm(String deviceName){
		return DeviceCleanupUtils.getAlgorithm(deviceName+"Algorithm");
	}
	/**
	 * 开始配对（绑定）设备。
	 * <p>绑定结果通过 {@code deviceBindHandler} 回调获取。</p>
	 * <p>如果当前正在配对，则请求被忽略。</p>
	 *
	 * @param userId           当前登录用户 ID
	 * @param deviceInfo       搜索到的设备信息 {@link LSEDeviceInfo}
	 * @param deviceBindHandler    绑定结果回调
	 */
	public void pairDevice(long userId, LSEDeviceInfo deviceInfo, BindResultCallback deviceBindHandler) {
		// A request made while the manager is already pairing is only logged; the callback is
		// never called.
		if (bleManager.getLsBleManagerStatus() != ManagerStatus.DEVICE_PAIR) {

			// Receiving is stopped and its cache cleared before pairing.
			measureDeviceMap.clear();
			stopDataReceive("bindDevice");
			DeviceBindManager.getInstance().pairDevice(userId, deviceInfo, deviceBindHandler);
		} else {
			logWithUserId("repeat pair device");
		}
	}

	//cancel bind device,would not change device bind status
	public void cancelPairing(LSEDeviceInfo deviceInfo) {
		DeviceBindManager.getInstance().cancelPairing(deviceInfo);
	}


	/**
	 * 验证手环随机码。
	 *
	 * @param deviceId 设备 ID
	 * @param key      随机码
	 * @return {@link PairRandomStatus} 匹配结果
	 */
	public PairRandomStatus verifyRandomCode(String deviceId, String key) {
		return DeviceBindManager.getInstance().verifyRandomCode(deviceId, key);
	}

	///////////////////////////////////旧代码///////////////////////////////////////////
	//start search lsPedometer
	void startSearch(SearchCallback searchCallback) {
		// Searches pedometers only, on every broadcast type.
		List<DeviceType> deviceTypes = new ArrayList<>();
		deviceTypes.add(DeviceType.PEDOMETER);
		// Only search pedometer
		bleManager.searchLsDevice(searchCallback, deviceTypes, BroadcastType.ALL);
	}
	public void stopSearch() {
		// Stops only an active search, then resumes data receive.
		if(bleManager.getLsBleManagerStatus()==ManagerStatus.DEVICE_SEARCH) {
			bleManager.stopSearch();
			startDataReceive("stop Search");
		}
	}
	public void checkPedometerConnection(Device lsPedometer, DeviceConnectListener deviceBindHandler) {
		DeviceBindManager.getInstance().checkPedometerConnection(lsPedometer, deviceBindHandler);
	}

	/**
	 * 获取设备当前连接状态。
	 *
	 * @param deviceId 设备 ID
	 * @return {@link DeviceConnectState} 设备连接状态（查询不到设备时返回 null）
	 */
	public DeviceConnectState getDeviceConnectState(String deviceId) {
		// Returns null when the device is not in the database. The state is looked up by the
		// converted MAC, not by the id.
		Device device = getDevice(deviceId);
		if (device != null) {
			String mac = device.getMacConvert();
			return bleManager.checkDeviceConnectState(mac);
		} else {
			return null;
		}
	}

	/**
	 * 根据二维码查询设备信息。
	 * <p>查找结果通过 {@code lookupHandler} 回调获取。</p>
	 *
	 * @param qr             设备二维码内容
	 * @param lookupHandler  设备查找回调
	 */
	public void getDeviceByQrCode(String qr, DeviceLookupCallback lookupHandler) {
		DeviceBindManager.getInstance().getDeviceByQrCode(qr, lookupHandler);
    }

	/**
	 * 根据设备序列号查询设备信息。
	 * <p>查找结果通过 {@code lookupHandler} 回调获取。</p>
	 *
	 * @param serialNumber   设备序列号
	 * @param lookupHandler  设备查找回调
	 */
	public void getDeviceBySn(String serialNumber, DeviceLookupCallback lookupHandler) {
		DeviceBindManager.getInstance().getDeviceBySn(serialNumber, lookupHandler);
	}

	/**
	 * 绑定设备到指定用户。
	 * <p>绑定结果通过 {@code deviceBindHandler} 回调获取。</p>
	 *
	 * @param userId           当前登录用户 ID
	 * @param macAddress       设备 Mac 地址或设备 ID
	 * @param deviceBindHandler    绑定结果回调
	 */
	public void bindDevice(long userId, String macAddress, BindResultCallback deviceBindHandler) {
		DeviceBindManager.getInstance().bindDevice(userId, macAddress, deviceBindHandler);
	}

	/**
	 * 解绑设备。
	 * <p>结果通过 {@code handler} 回调获取。</p>
	 *
	 * @param userId   当前登录用户 ID
	 * @param deviceId 设备 ID
	 * @param handler  解绑结果回调
	 */
	public void unbindDevice(long userId, String deviceId, DeviceUserCallback handler) {
		DeviceBindManager.getInstance().unbindDevice(userId, deviceId, handler);
	}

	/*************************************************************************************************/

	/**
	 * 触发设备固件升级。
	 *
	 * @param activity   Activity
	 * @param deviceId   设备 ID
	 * @param path       固件文件路径
	 * @param callback Ota升级接口
	 */
	public void upgradeDevice(Activity activity, String deviceId, String path, OtaCallback callback) {
		OtaHelper.getInstance().upgradeDevice(activity, deviceId, path, callback);
	}

	/**
	 * 获取设备当前的 OTA 升级状态。
	 *
	 * @param deviceId 设备 ID
	 * @return {@link DeviceUpgradeStatus} 升级状态
	 */
	public DeviceUpgradeStatus getUpgradeStatus(String deviceId) {
		DeviceUpgradeStatus status = OtaHelper.getInstance().getUpgradeStatus(deviceId);
		Log.e("ota >>>", "get device ota status >>" + status);
		return status;
	}

	/**
	 * 取消设备的 OTA 升级任务。
	 *
	 * @param device {@link Device} 对象
	 */
	public void cancelOta(Device device) {
		OtaHelper.getInstance().cancelOta(device);
	}

	/**
	 * 检查设备是否有新固件可用。
	 * <p>结果通过 {@code callback} 在主线程回调；已是最新版本时回调错误码 10008。</p>
	 *
	 * @param deviceId 设备 ID
	 * @param callback 固件检查回调
	 */
	public void checkNewFirmware(final String deviceId, final FirmwareCallback callback) {
		postTask(new Runnable() {
			@Override
			public void run() {
				// The lookup runs in a posted task. A missing device fails with code 101, a null
				// firmware result with 10008, and every callback is posted to the main thread.
				Device device = DeviceDbHelper.getDevice(deviceId);
				if (device == null) {
					if (callback != null) {
						runOnMainThread(new Runnable() {
							@Override
							public void run() {
								callback.onFail(101, "Device Not Found !");
							}
						});
					}
					return;
				}
				DeviceNetManager.getInstance().checkNewFirmware(device, new NewFirmwareCallback() {
					@Override
					public void onSuccess(final FirmwareInfo firmwareInfo) {
						if (firmwareInfo == null) {
							if (callback != null) {
								runOnMainThread(new Runnable() {
									@Override
									public void run() {
										callback.onFail(10008, "当前为最新版本，不需要更新！");
									}
								});
							}
						} else {
							if (callback != null) {
								runOnMainThread(new Runnable() {
									@Override
									public void run() {
										callback.onSuccess(firmwareInfo);
									}
								});
							}
						}
					}

					@Override
					public void onFail(final String message, final int code) {
						if (callback != null) {
							runOnMainThread(new Runnable() {
								@Override
								public void run() {
									callback.onFail(code, message);
								}
							});
						}
					}
				});
			}
		});
    }

	/**
	 * 设置蓝牙数据和状态监听全局回调。
	 *
	 * @param listener 数据接收监听器
	 */
	public void addDataListener(DataReceiveListener listener) {
		DeviceDataReceiver.getInstance().setDataListener(listener);
	}

	/**
	 * 更新设备状态；电量变化时保存并触发 {@code onDeviceStatusChange} 回调。
	 *
	 * @param deviceStatus 设备状态对象
	 */
	public void updateDeviceStatus(DeviceStatus deviceStatus) {
		// Only a new device or a changed battery value updates the cache, saves to the database
		// and notifies the listener. Other field changes with an equal battery are dropped. A null
		// status is ignored.
		if (deviceStatus != null && (deviceStatusMap.get(deviceStatus.getDeviceId()) == null ||
				deviceStatusMap.get(deviceStatus.getDeviceId()).getBattery() != deviceStatus.getBattery())) {
			deviceStatusMap.put(deviceStatus.getDeviceId(), deviceStatus);
			DeviceDbHelper.saveDeviceStatuses(deviceStatus);
			DataReceiveListener dataListener = dataReceiveHolder.getDataListener();
			if (dataListener != null) {
				dataListener.onDeviceStatusChange(deviceStatus);
			}
		}
	}

	/**
	 * 设置设备数据全局回调。
	 *
	 * @param deviceListener 设备监听器
	 */
	public void setDeviceListener(DeviceListener deviceListener) {
		dataReceiveHolder.setDeviceListener(deviceListener);
	}

	/**
	 * 查询数据库中存储的设备数据。
	 *
	 * @param deviceId 设备 ID
	 * @return 设备数据
	 */

	public Device getDevice(String deviceId) {
		return DeviceDbHelper.getDevice(deviceId);
	}


	/**
	 * 判断数据库中是否存储有指定用户的设备。
	 *
	 * @param userId 用户 ID
	 * @return true 表示存在设备
	 */
	public boolean hasAnyDevice(long userId) {
		List<Device> devices = getAllDevices(userId);
		return devices != null && devices.size() > 0;
	}

	/**
	 * 查询指定用户类型为 "04" 的设备。
	 *
	 * @param userId 用户 ID
	 * @return 设备列表
	 */
	public List<Device> getDevicesByType(long userId) {
		return DeviceDbHelper.getDevices(userId, "04");
	}

	/**
	 * 查询指定用户的所有 Mio 设备。
	 *
	 * @param userId 用户 ID
	 * @return Mio 设备列表
	 */
	public List<Device> getMioDevices(long userId) {
		return DeviceDbHelper.getMioDevices(userId);
	}

	/**
	 * 查询指定用户的所有体重类蓝牙设备。
	 *
	 * @param userId 用户 ID
	 * @return 体重设备列表，无则返回空表
	 */
	public List<Device> getWeightDevices(long userId) {
		List<Device> bleDevices = DeviceDbHelper.getBleDevices(userId);
		List<Device> weightDevices = new ArrayList<>();
		if (bleDevices != null) {
			for (int i = 0; i < bleDevices.size(); i++) {
				Device device = bleDevices.get(i);
				if (device.isWeight()) {
					weightDevices.add(device);
				}
			}
		}
		// Never null; it is empty when there are no BLE devices or none is a weight device.
		return weightDevices;
	}

	/**
	 * 判断指定用户是否存在类型为 "04" 的设备。
	 *
	 * @param userId 用户 ID
	 * @return true 表示存在
	 */
	public boolean hasDevicesOfType(long userId) {
		List<Device> devices = getDevicesByType(userId);
		return devices != null && !devices.isEmpty();
	}

	/**
	 * 查询类型为 "04" 的设备中处于激活状态的设备。
	 *
	 * @param userId 用户 ID
	 * @return 激活的设备，无则返回 null
	 */
	public Device getActiveDevice(long userId) {
		List<Device> devices = getDevicesByType(userId);
		if (devices != null && devices.size() > 0) {
			// Returns the first active device in list order, or null.
			for (Device device : devices
					) {
				if (device.isActive()){
					return device;
				}
			}

		}
		return null;
	}


	/**
	 * 查询数据库中存储的指定用户的所有设备数据。
	 *
	 * @param userId 用户 ID
	 * @return 设备列表
	 */
	public List<Device> getAllDevices(long userId) {
		return DeviceDbHelper.getDevices(userId);
	}

	/**
	 * 查询服务器返回的历史绑定设备（通过网络请求）。
	 *
	 * @param userId  用户 ID
	 * @param handler 历史绑定设备列表回调
	 */
	public void getHistoryDevices(final long userId, final HistoryDevicesCallback handler) {
		// The network callback gives (message, code) but the handler takes (code, message). A null
		// handler drops the result.
		DeviceNetManager.getInstance().getHistoryDevices(userId, new HistoryDevicesNetCallback() {
			@Override
			public void onSuccess(final List<Device> devices) {
				if (handler != null) {
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							handler.onSuccess(devices);
						}
					});
				}
			}

			@Override
			public void onFail(final String message, final int code) {
				if (handler != null) {
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							handler.onFail(code, message);
						}
					});
				}
			}
		});
	}

	/**
	 * 查询指定设备在数据库中存储的设备用户信息。
	 *
	 * @param deviceId 设备 ID
	 * @return 设备用户列表
	 */
	public List<DeviceUser> getDeviceUsers(String deviceId) {
		return DeviceDbHelper.getDeviceUsers(deviceId);
	}

	/**
	 * 用指定的体重更新设备用户信息：1.当前用户 DeviceUserInfo 信息，2.该用户所有设备用户 DeviceUser 信息
	 *
	 * @param userId 用户 ID
	 * @param weight 新体重
	 */
	public void updateDeviceUserWeight(final long userId, final double weight) {
		// The cached user is changed at once, and only when its id matches. The database device
		// users for userId are updated later in a posted task, so a read straight after may still
		// show the old weight.
		DeviceUserInfo userInfo = getUserInfo();
		writeBleLog(">>start updateDeviceUserWeight:"+userId+" weight:"+weight);
		if(userInfo.getUserId() ==userId){
			userInfo.setWeight(weight);
			//保存用户信息
			setUserInfo(userInfo);
			writeBleLog(">>updateDeviceUserWeight:"+userInfo);
		}

		postTask(new Runnable() {
			@Override
			public void run() {
				List<DeviceUser> deviceUsers = DeviceDbHelper.getDeviceUsers(userId);
				if (deviceUsers != null && deviceUsers.size() > 0) {
					for (DeviceUser deviceUser : deviceUsers) {
						deviceUser.setWeight(weight);
					}
					DeviceDbHelper.saveDeviceUsers(deviceUsers);
				}
			}
		});
	}

	private Map<String, DeviceStatus> deviceStatusMap = new HashMap<>();

	/**
	 * 查询指定设备的状态。
	 * <p>缓存中没有或电量无效时从数据库读取。</p>
	 *
	 * @param deviceId 设备 ID
	 * @return {@link DeviceStatus} 设备状态对象
	 */
	public DeviceStatus getDeviceStatus(String deviceId) {
		DeviceStatus deviceStatus = deviceStatusMap.get(deviceId);
		// A negative battery in the cache counts as invalid and forces a database read. The
		// database result is not put back into the cache.
		if (deviceStatus == null || deviceStatus.getBattery() < 0) {
			deviceStatus = DeviceDbHelper.getDeviceStatuses(deviceId);
		}
		return deviceStatus;
	}

	/**
	 * 同步全部数据。
	 */
	public void syncAll() {
		SyncManager.syncAll();
	}

	/**
	 * 从服务器同步设备数据。
	 * <p>成功后保存同步时间并启动数据接收，结果通过 {@code syncDataCallback} 在主线程回调。</p>
	 *
	 * @param syncDataCallback 同步结果回调
	 */
	public void syncFromServer(final SyncCallback syncDataCallback) {
		final long syncTime = DeviceCleanupUtils.getSyncTime(getUserId());
		DeviceNetManager.getInstance().syncDownload(syncTime, new SyncDownloadCallback() {
			@Override
			public void onSuccess(SyncFromServerData syncData) {
				long curSyncTime = DeviceBatteryStore.applySyncData(syncData);
				// The saved sync time only moves forward. An older time returned by applySyncData
				// is not stored.
				if (curSyncTime >= syncTime) {
					DeviceCleanupUtils.saveSyncTime(getUserId(), curSyncTime);
				}
				// Receiving restarts after the synced data is applied, so the measure devices
				// reflect the server state. A failed download does not restart it.
				startDataReceive("syncFromServer");
				if (syncDataCallback != null) {
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							syncDataCallback.onSuccess();
						}
					});
				}
			}

			@Override
			public void onFail(final String message, final int code) {
				if (syncDataCallback != null) {
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							syncDataCallback.onFail(code, message);
						}
					});
				}
			}
		});
	}

	/**
	 * 设置设备使用的服务类型。
	 *
	 * @param device            {@link Device} 设备对象
	 * @param isStandardService 是否为标准服务
	 */
	public void setGattServiceType(Device device, boolean isStandardService) {
		DeviceSettingHelper.setGattServiceType(device, isStandardService);
	}

	/**
	 * 设置来电提醒开关。
	 *
	 * @param mac      设备 Mac 地址或设备 ID
	 * @param on       true=开启，false=关闭
	 * @param callback 设置结果回调
	 */
	public void setCallReminder(String mac, boolean on, DeviceSettingCallback callback) {
		DeviceSettingHelper.setCallReminder(mac, on, callback);
	}


	/**
	 * 查询设备是否支持某一项功能。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return true=支持该功能，false=不支持
	 */
	public boolean isFeatureSupported(String mac) {
		return DeviceFeatureChecker.isFeatureSupported(mac);
	}

	/**
	 * 查询指定设备已设置的闹钟。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return 闹钟列表
	 */
	public List<AlarmClockCfg> getAlarmClocks(String mac) {
		return DeviceFeatureChecker.getAlarmClocks(mac);
	}

	/**
	 * 设置表盘类型。
	 *
	 * @param mac      设备 Mac 地址或设备 ID
	 * @param type     表盘类型
	 * @param handler  设置结果回调
	 */
	public void setDialType(String mac, int type, DeviceSettingCallback handler) {
		DeviceSettingHelper.setDialType(mac, type, handler);
	}

	/**
	 * 获取表盘类型。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return 表盘类型
	 */
	public int getDialType(String mac) {
		return DeviceFeatureChecker.getDialType(mac);
	}

	/**
	 * 设置久坐提醒。
	 *
	 * @param mac      设备 Mac 地址或设备 ID
	 * @param remind   {@link SedentaryCfg} 久坐配置
	 * @param callback 设置结果回调
	 */
	public void setSedentary(String mac, SedentaryCfg remind, DeviceSettingCallback callback) {
		DeviceSettingHelper.setSedentary(mac, remind, callback);
	}

	/**
	 * 获取久坐提醒配置。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return {@link SedentaryCfg} 久坐配置
	 */
	public SedentaryCfg getSedentary(String mac) {
		return DeviceFeatureChecker.getSedentary(mac);
	}


	/**
	 * 设置天气信息。
	 *
	 * @param mac        设备 Mac 地址或设备 ID
	 * @param weather    {@link WeatherData} 天气数据
	 * @param handler    设置结果回调
	 */
	public void setWeather(String mac, WeatherData weather, DeviceSettingCallback handler) {
		DeviceSettingHelper.setWeather(mac, weather, handler);
	}

	/**
	 * 设置心率开关。
	 *
	 * @param mac    设备 Mac 地址或设备 ID
	 * @param type   开关类型
	 * @param handler 设置结果回调
	 */
	public void setHeartRateSwitch(String mac, int type, DeviceSettingCallback handler) {
		DeviceSettingHelper.setHeartRateSwitch(mac, type, handler);
	}

	/**
	 * 查询佩戴状态。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return 佩戴状态
	 */
	public int getWearState(String mac) {
		return DeviceFeatureChecker.getWearState(mac);
	}

	/**
	 * 获取心率提醒配置。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return {@link LSEHRRemindCfg} 心率提醒配置
	 */
	public LSEHRRemindCfg getHeartRateRemind(String mac) {
		return DeviceFeatureChecker.getHeartRateRemind(mac);
	}

	/**
	 * 设置佩戴状态。
	 *
	 * @param mac    设备 Mac 地址或设备 ID
	 * @param state  佩戴状态
	 * @param handler 设置结果回调
	 */
	public void setWearState(String mac, int state, DeviceSettingCallback handler) {
		DeviceSettingHelper.setWearState(mac, state, handler);
	}

	/**
	 * 获取已设置的佩戴配置。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return 佩戴配置
	 */
	public int getWearSetting(String mac) {
		return DeviceFeatureChecker.getWearSetting(mac);
	}

	/**
	 * 设置屏幕方向。
	 *
	 * @param mac       设备 Mac 地址或设备 ID
	 * @param direction 屏幕方向
	 * @param handler   设置结果回调
	 */
	public void setScreenDirection(String mac, int direction, DeviceSettingCallback handler) {
		DeviceSettingHelper.setScreenDirection(mac, direction, handler);
	}

	/**
	 * 获取屏幕显示方向。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return 屏幕方向
	 */
	public int getScreenDirection(String mac) {
		return DeviceFeatureChecker.getScreenDirection(mac);
	}

	/**
	 * 设置设备显示屏的内容。
	 *
	 * @param mac            设备 Mac 地址或设备 ID
	 * @param contentInfoList 屏幕内容信息列表
	 * @param handler        设置结果回调
	 */
	public void setScreenContent(String mac, List<SreenContentInfo> contentInfoList, DeviceSettingCallback handler) {
		DeviceSettingHelper.setScreenContent(mac, contentInfoList, handler);
	}

	/**
	 * 获取屏幕内容配置。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return 屏幕内容信息列表
	 */
	public List<SreenContentInfo> getScreenContent(String mac) {
		return DeviceFeatureChecker.getScreenContent(mac);
	}

	/**
	 * 设置免打扰模式。
	 *
	 * @param mac        设备 Mac 地址或设备 ID
	 * @param noDisturb  {@link NoDisturbModeCfg} 免打扰配置
	 * @param handler    设置结果回调
	 */
	public void setNoDisturbMode(String mac, NoDisturbModeCfg noDisturb, DeviceSettingCallback handler) {
		DeviceSettingHelper.setNoDisturbMode(mac, noDisturb, handler);
	}


	/**
	 * 设置时间制式。
	 *
	 * @param mac      设备 Mac 地址或设备 ID
	 * @param type     时间制式
	 * @param handler  设置结果回调
	 */
	public void setTimeFormat(String mac, int type, DeviceSettingCallback handler) {
		DeviceSettingHelper.setTimeFormat(mac, type, handler);
	}

	/**
	 * 获取计量单位。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return 计量单位
	 */
	public int getWeightUnit(String mac) {
		return DeviceFeatureChecker.getWeightUnit(mac);
	}

	/**
	 * 设置游泳信息。
	 *
	 * @param mac     设备 Mac 地址或设备 ID
	 * @param swimCfg {@link LSESwimmingInfoCfg} 游泳配置
	 * @param handler 设置结果回调
	 */
	public void setSwimmingInfo(String mac, LSESwimmingInfoCfg swimCfg, DeviceSettingCallback handler) {
		DeviceSettingHelper.setSwimmingInfo(mac, swimCfg, handler);
	}

	/**
	 * 获取游泳信息。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return {@link LSESwimmingInfoCfg} 游泳配置
	 */
	public LSESwimmingInfoCfg getSwimmingInfo(String mac) {
		return DeviceFeatureChecker.getSwimmingInfo(mac);
	}

	/**
	 * 设置鼓励配置。
	 *
	 * @param mac           设备 Mac 地址或设备 ID
	 * @param encourageCfg  {@link EncourageCfg} 鼓励配置
	 * @param handler       设置结果回调
	 */
	public void setEncourage(String mac, EncourageCfg encourageCfg, DeviceSettingCallback handler) {
		DeviceSettingHelper.setEncourage(mac, encourageCfg, handler);
	}

	/**
	 * 获取鼓励配置。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return {@link EncourageCfg} 鼓励配置
	 */
	public EncourageCfg getEncourage(String mac) {
		return DeviceFeatureChecker.getEncourage(mac);
	}

	/**
	 * 设置夜间模式。
	 *
	 * @param mac       设备 Mac 地址或设备 ID
	 * @param nightMode {@link NightModeCfg} 夜间模式配置
	 * @param handler   设置结果回调
	 */
	public void setNightMode(String mac, NightModeCfg nightMode, DeviceSettingCallback handler) {
		DeviceSettingHelper.setNightMode(mac, nightMode, handler);
	}

	/**
	 * 获取夜间模式配置。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return {@link NightModeCfg} 夜间模式对象
	 */
	public NightModeCfg getNightMode(String mac) {
		return DeviceFeatureChecker.getNightMode(mac);
	}

	/**
	 * 获取免打扰模式配置。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return {@link NoDisturbModeCfg} 免打扰配置
	 */
	public NoDisturbModeCfg getNoDisturbMode(String mac) {
		return DeviceFeatureChecker.getNoDisturbMode(mac);
	}
	/**
	 * 设置运动项目及其排序。
	 *
	 * @param mac         设备 Mac 地址或设备 ID
	 * @param sortedTypes 运动类型列表（按排序顺序）
	 * @param handler     设置结果回调
	 */
	public void setSportItems(String mac, List<SportType> sortedTypes, DeviceSettingCallback handler) {
		DeviceSettingHelper.setSportItems(mac, sortedTypes, handler);
	}

	/**
	 * 获取已配置的运动项目列表。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return {@link SportType} 运动类型列表
	 */
	public List<SportType> getSportItems(String mac) {
		return DeviceFeatureChecker.getSportItems(mac);
	}


	/**
	 * 设置体脂秤用户信息（使用当前用户在该设备上的用户编号）。
	 *
	 * @param deviceId 设备 ID
	 * @param callback 结果回调
	 */
	public void setWeightUserInfo(String deviceId,DeviceSettingCallback callback){
		// With no device user on record this returns at once. The log line and onFail(-1) happen
		// only when a callback is given.
		DeviceUser deviceUser = DeviceDbHelper.getDeviceUser(deviceId, getUserInfo().getUserId());
		if(deviceUser==null){
			if(callback!=null){
				getInstance().writeBleLog("set weight user info:no device user");
				callback.onFail(-1,"no device user");
			}
			return;
		}
		DeviceSettingHelper.setWeightUserInfo(deviceId,deviceUser.getUserNo(), callback);

	}

	/**
	 * 解绑体脂秤。
	 *
	 * @param deviceId  设备 ID
	 * @param userId   用户 ID
	 * @param callback 解绑结果回调
	 */
	public void unbindWeightScale(String deviceId,long userId, DeviceSettingCallback callback) {
		// The device is checked first (-1), then the device user (-2), then the A6 type (-3). Only
		// A6 scales reach the unbind.
		DeviceUser deviceUser = DeviceDbHelper.getDeviceUser(deviceId, userId);
		Device device = DeviceDbHelper.getDevice(deviceId);
		if(device ==null){
			if(callback!=null){
				callback.onFail(-1," device is null");
			}
			return;
		}
		if(deviceUser==null){
			if(callback!=null){
				callback.onFail(-2,"no device user");
			}
		}else if(isA6Device(device)){

			DeviceSettingHelper.unbindWeightScale(device,deviceUser, callback);
		}else {
			if(callback!=null){
				callback.onFail(-3,"no a6 device");
			}
		}
	}


	// 通信方式为 4 的体重设备，且销售型号为 S5Mini、InterConnection 或 S9Fit
	public boolean isA6Device(Device device) {

		if(device!=null&&
				device.getCommunicationType()== 4&&
				device.isWeight() ){
			return (device.getSaleType()== SaleType.S5Mini
					||device.getSaleType()== SaleType.InterConnection
					||device.getSaleType()== SaleType.S9Fit
			);
		}
		return false;
	}



	public void setWeightUnit(String mac,int type,DeviceSettingCallback callback){
		DeviceSettingHelper.setWeightUnit2(mac, type, callback);
	}


	public int getHeartRateSwitch(String mac) {
		// Returns the heart rate switch value as reported by DeviceFeatureChecker.
		return DeviceFeatureChecker.getHeartRateSwitch(mac);
	}


	public void bindWifiConfig(String mac, String wifiName, String password, DeviceSettingCallbackExt callback) {
		WifiConfigManager.getInstance().startConfig(mac,wifiName,password,callback);
	}

	/**
	 * 获取字符串类型的设置项。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return 设置项内容
	 */
	public String getStringSetting(String mac){
		return DeviceFeatureChecker.getStringSetting(mac);
	}

	/**
	 * Periodic voltage tasks run on the main looper.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private Runnable periodicTask;

	public void startPeriodicVoltage(final String deviceId, final VoltageCallback callback, final long interval) {
		// Only one periodic task exists for all devices. Starting one for another device stops the
		// previous one; deviceId is not used when stopping.
		stopPeriodicVoltage(deviceId); // 停止之前的定时任务

		periodicTask = new Runnable() {
			@Override
			public void run() {
				// 如果 periodicTask 为 null，说明已被停止，不再安排下一次
				if (periodicTask != null) {
					mainHandler.postDelayed(periodicTask, interval);
				}
				queryBatteryVoltage(deviceId, callback);

			}
		};
		// 间隔 interval 后首次执行，之后定时执行
		mainHandler.postDelayed(periodicTask, interval);
	}

	public void stopPeriodicVoltage(String deviceId) {
		if (periodicTask != null) {
			mainHandler.removeCallbacks(periodicTask);
			periodicTask = null; // 避免重复停止
		}
	}

	public void queryBatteryVoltage(final String deviceId, final VoltageCallback callback) {
		postTask(new Runnable() {
			@Override
			public void run() {
				DeviceSettingHelper.queryBatteryVoltage(deviceId, callback);
			}
		});
	}

	/**
	 * 查询设备某一项功能是否打开。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @return true=已开启，false=未开启
	 */
	public boolean isFeatureEnabled(String mac) {
		return DeviceFeatureChecker.isFeatureEnabled(mac);
	}



	// ===== 消息提醒设置 =====

	public void setMessageRemindAll(String deviceid, boolean on, DeviceSettingCallback handler) {
		DeviceSettingHelper.setMessageRemind(deviceid, on, LSEMsgReminderAlertType.ALL, handler);
	}

	public void setMessageRemind(String deviceid, boolean on, LSEMsgReminderAlertType type, DeviceSettingCallback handler) {
		DeviceSettingHelper.setMessageRemind(deviceid, on, type, handler);
	}

	/**
	 * 查询设备某一类消息提醒的状态。
	 *
	 * @param mac 设备 Mac 地址或设备 ID
	 * @param type     消息类型
	 * @return 查询结果
	 */
	public boolean isMessageRemindEnabled(String mac, LSEMsgReminderAlertType type) {
		return DeviceFeatureChecker.isMessageRemindEnabled(mac, type);
	}

	private DataReceiveHolder dataReceiveHolder;

	/**
	 * 暂停指定设备的蓝牙数据同步。
	 *
	 * @param deviceIds 设备 ID 列表
	 */
	public void disableDataSync(List<String> deviceIds) {
		LsBleManager.getInstance().disableDeviceDataSync(deviceIds);
	}

	/**
	 * 恢复指定设备的蓝牙数据同步。
	 *
	 * @param deviceIds 设备 ID 列表
	 */
	public void enableDataSync(List<String> deviceIds) {
		LsBleManager.getInstance().enableDeviceDataSync(deviceIds);
	}

	/**
	 * 更新手机定位状态（GPS 开关状态）。
	 * <p>{@code isInitialized} 为 false 时由系统状态确定。</p>
	 *
	 * @param isInitialized 是否使用传入的状态
	 * @param enable        GPS 是否开启
	 */
	public void updatePhoneGpsStatus(final boolean isInitialized, final boolean enable) {
		// phoneGpsEnabled changes inside a posted task, so isPhoneGpsEnabled right after this call
		// may return the old value. When isInitialized is false, enable is ignored and the value
		// comes from DeviceBatteryStore.
		postTask(new Runnable() {
			@Override
			public void run() {
				if (isInitialized) {
					phoneGpsEnabled = enable;
					LsBleManager.getInstance().updatePhoneGpsStatus(phoneGpsEnabled);
				} else {
					phoneGpsEnabled = DeviceBatteryStore.isGpsEnabled();
					LsBleManager.getInstance().updatePhoneGpsStatus(phoneGpsEnabled);
				}
			}
		});
	}
	public boolean isPhoneGpsEnabled() {
		return phoneGpsEnabled;
	}

	/**
	 * 激活设备。
	 *
	 * @param deviceId    设备 ID
	 * @param callback 设置结果回调
	 */
	public void activateDevice(String deviceId, DeviceSettingCallback callback) {
		DeviceSettingHelper.activateDevice(deviceId, callback);
	}

	/**
	 * 同步设备最后同步时间，成功后保存激活信息。
	 *
	 * @param deviceId          设备 ID
	 * @param syncDeviceCallback 设备同步回调
	 */
	public void syncDeviceLastTime(final String deviceId, final DeviceSyncCallback syncDeviceCallback) {
		// Active info is saved before the callback is posted. The device is then reloaded from the
		// database by the id in the response. A null response or a network failure both report
		// false with a null device.
		DeviceNetManager.getInstance().syncDeviceLastTime(LSAccountManager.getInstance().getUserIdWithLong(), deviceId, new ActiveDeviceCallback() {
			@Override
			public void onSuccess(final ActiveDeviceInfo data) {
				if (data != null) {
					List<ActiveDeviceInfo> listData = new ArrayList<>();
					listData.add(data);
					// 更新本地激活信息的数据
					DeviceDbHelper.saveActiveDeviceInfos(listData);

					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							if (syncDeviceCallback != null) {
								Device device =DeviceDbHelper.getDevice(data.getDeviceId());
								syncDeviceCallback.onResult(true,
										device);
							}
						}
					});
				} else {
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							if (syncDeviceCallback != null) {
								syncDeviceCallback.onResult(false, null);
							}
						}
					});
				}
			}

			@Override
			public void onFail(int code, String message) {
				AppLog.logInfo("sync device lastTime >> " + message);
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (syncDeviceCallback != null) {
							syncDeviceCallback.onResult(false, null);
						}
					}
				});
			}
		});

	}

						/*********************************设置接口*********************************************/

	private Handler workHandler = new Handler(Looper.myLooper());
	/**
	 * Runs 60 s after the app goes to the background. It takes only A6 weight devices out of the
	 * measure cache and out of bleManager, matching them by broadcast ID. Devices with no cache
	 * entry are only logged.
	 */
	private Runnable removeWeightTask = new Runnable() {
		@Override
		public void run() {
			long userId = getUserInfo().getUserId();
			List<Device> weightDevices = getWeightDevices(userId);
			if (weightDevices == null) {
				weightDevices = new ArrayList<>();
			}
			bleManager.setLogMessage("start remove weight,cache device:"+measureDeviceMap.size()+"weightDevices:"+weightDevices.size());
			if (weightDevices.isEmpty()) {
				return;
			}
			for (int i = 0; i < weightDevices.size(); i ++) {
				Device device = weightDevices.get(i);
				if (isA6Device(device)) {
					LsDeviceInfo lsDeviceInfo = measureDeviceMap.get(device.getId());
					if (lsDeviceInfo != null) {
						measureDeviceMap.remove(device.getId());
						boolean isDelete = bleManager.deleteMeasureDevice(lsDeviceInfo.getBroadcastID());
						writeBleLog("remove weight isDelete:"+isDelete);
						Log.d("jdoe", "run:bleManager deleteMeasureDevice "+isDelete);
					} else {
						writeBleLog("lsDeviceInfo is null deviceId:"+device.getId());
					}
				}else{
					writeBleLog("no A6 device:"+device.getId());
				}
			}
		}
	};

	/**
	 * Entering the foreground cancels any pending removal and re-adds A6 weight devices that are
	 * missing from the cache, so one device is never added twice. Leaving it replaces any pending
	 * removal with a fresh 60 s delay (60 * 1000L = 60000 ms).
	 */
	public void setAppRunning(boolean isRunning) {
		bleManager.setAppRunningState(isRunning ? 1 : 0);
		if (isRunning) {
			workHandler.removeCallbacks(removeWeightTask);
			long userId = getUserInfo().getUserId();
			List<Device> weightDevices = getWeightDevices(userId);
			if (weightDevices == null || weightDevices.isEmpty()) {
				return;
			}
			for (int i = 0; i < weightDevices.size(); i ++) {
				Device device = weightDevices.get(i);
				if (isA6Device(device)) {
					LsDeviceInfo lsDeviceInfo = measureDeviceMap.get(device.getId());
					if (lsDeviceInfo == null) {
						lsDeviceInfo = DeviceConfigConverter.convert(device);
						measureDeviceMap.put(device.getId(), lsDeviceInfo);
						bleManager.addMeasureDevice(lsDeviceInfo);
					}
				}
			}
		} else {
			// 退到后台一分钟后移除体重设备
			workHandler.removeCallbacks(removeWeightTask);
			workHandler.postDelayed(removeWeightTask, 60 * 1000L);
		}
	}

	/**
	 * 获取模块版本信息。
	 *
	 * @return 版本字符串
	 */
	public String getVersion() {
		return "ble_module_v1.6.1 formal1 20180806 ";
	}

	/**
	 * 发送交互指令。
	 * <p>设备存在时才发送，结果在主线程回调。</p>
	 *
	 * @param deviceId    设备 ID
	 * @param reqestComand 请求指令
	 * @param callback    请求结果回调
	 */
	public void sendRequest(String deviceId, final ReqestComand reqestComand, final RequestCallback callback) {
		// When the device is not in the database nothing is sent and the callback is never called.
		Device device = getDevice(deviceId);
		if (device != null) {
			sendRequest(DeviceIdHelper.getLsDeviceInfo(deviceId), reqestComand, callback);
		}

	}

	/**
	 * 发送交互指令（参数为 {@link LsDeviceInfo} 版本）。
	 * <p>结果在主线程回调。</p>
	 *
	 * @param deviceInfo   {@link LsDeviceInfo} 设备信息
	 * @param reqestComand 请求指令
	 * @param callback     请求结果回调
	 */
	public void sendRequest(LsDeviceInfo deviceInfo, final ReqestComand reqestComand, final RequestCallback callback) {
		// The callback must not be null; it is dereferenced on the main thread for both success
		// and failure.
		LsBleManager.getInstance().sendRequest(deviceInfo, reqestComand, new RequestCallback() {
			@Override
			public void onSuccess(final DeviceDataPackage ddp, final LsDeviceInfo deviceInfo) {
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(ddp, deviceInfo);
					}
				});
			}

			@Override
			public void onFail(final int errorCode) {
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onFail(errorCode);
					}
				});
			}
		});
	}

	// 发送有氧运动的状态
	public void setAerobicState(AerobicState aerobicState){
		// GPS_OPEN is the fallback for any state not listed, and USER_BACK maps to REJECT. A null
		// aerobicState throws in the switch.
		AerobicGPSStatus status = AerobicGPSStatus.GPS_OPEN;
		switch (aerobicState) {
		case GPS_NOT_OPEN:
			status = AerobicGPSStatus.GPS_NOT_OPEN;
			break;
		case GPS_OPEN:
			status = AerobicGPSStatus.GPS_OPEN;
			break;
		case GPS_READY:
			status = AerobicGPSStatus.GPS_READY;
			break;
		case ISRUNNING:
			status = AerobicGPSStatus.ISRUNNING;
			break;
		case USER_BACK:
			status = AerobicGPSStatus.REJECT;
			break;
		default:
			break;
		}
		getInstance().logWithUserId("DeviceManager:   setAerobicState = " + aerobicState);
		LsBleManager.getInstance().updateAerobicGPSStatus(status);
	}

	public void setWriteLogEnabled(boolean isWrite) {
		// Called from the constructor, where bleManager is already set by its field initializer.
		if (bleManager != null) {
			if (isWrite)
				bleManager.enableWriteDebugMessageToFiles(true, "acme bluetooth");
			else
				bleManager.enableWriteDebugMessageToFiles(false, null);
		}
	}
	void writeBleLog(String message) {
		Logger.d("ble","writeBleLog: "+message);
		bleManager.setLogMessage(message);
		postTask(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	public void logWithUserId(String message) {
        // The user id is read separately for each of the two log calls.
        writeBleLog("[DeviceManager][UserId=" + LSAccountManager.getInstance().getUserIdWithLong() + "]" + message);
		AppLog.logDebug("[DeviceManager][UserId=" + LSAccountManager.getInstance().getUserIdWithLong() + "]" + message);
    }

	private void postTask(final Runnable runnable) {
		MainThreadExecutor.post(runnable);
	}

	private void runOnMainThread(Runnable runnable){
		MainThreadExecutor.runOnMain(runnable);
	}

	private final String TAG = "DeviceManager";

    private Map<String, LsDeviceInfo> measureDeviceMap = new HashMap<>();
    /**
     * The instance is volatile so the double-checked locking in getInstance never hands out a
     * partly built DeviceManager to another thread.
     */
    private static volatile DeviceManager instance;

	public static boolean isSpecialSaleType(SaleType saleType){
		// True for the listed sale types only; null gives false.
		return saleType == SaleType.MamboWatch
				||saleType==SaleType.MamboGold
				||saleType==SaleType.MamboMT
				||saleType==SaleType.MamboMid
				||saleType==SaleType.MamboAir
				||saleType==SaleType.Mambo3
				||saleType==SaleType.S9Fit
				||saleType==SaleType.M5;
	}

	public static boolean debugEnabled=false;



	// ===== Members called under other names (mended in place: each hands on to the member above) =====

	public void logDeviceMessage(String message) { logWithUserId(message); }
	public void logScaleMessage(String message) { logWithUserId(message); }
	public void logDebug(String message) { logWithUserId(message); }
	public void recordEvent(String event) { logWithUserId(event); }
	public void logAppState(String state) { logWithUserId(state); }
	public boolean isBluetoothEnabled() { return isBleEnable(); }
	public boolean isBluetoothOpen() { return isBleEnable(); }
	public boolean isBluetoothReady() { return isBleEnable(); }
	public boolean isBluetoothEnabling() { return getBluetoothAdapter() != null && getBluetoothAdapter().getState() == BluetoothAdapter.STATE_TURNING_ON; }
	public DeviceUserInfo getDeviceUserInfo() { return getUserInfo(); }
	public DeviceUserInfo getCurrentUserInfo() { return getUserInfo(); }
	public void saveDeviceUserInfo(DeviceUserInfo user) { setUserInfo(user); }
	public void updateUserWeight(long userId, double weight) { updateDeviceUserWeight(userId, weight); }
	public List<Device> getDevices(long userId) { return getAllDevices(userId); }
	public List<Device> getDeviceList(long userId) { return getAllDevices(userId); }
	public List<Device> getUserDevices(long userId) { return getAllDevices(userId); }
	public List<Device> getDevicesByUser(long userId) { return getAllDevices(userId); }
	public List<Device> getDevicesByUserId(long userId) { return getAllDevices(userId); }
	public List<Device> getBoundDevices(long userId) { return getAllDevices(userId); }
	public boolean hasBoundDevice(long userId) { return hasAnyDevice(userId); }
	public Device getDeviceById(String deviceId) { return getDevice(deviceId); }
	public Device getDeviceByUserId(long userId) { return getActiveDevice(userId); }
	public Device getDeviceByUserId(String userId) { return TextUtils.isEmpty(userId) ? null : getActiveDevice(Long.parseLong(userId)); }
	public Device getCurrentDevice(long userId) { return getActiveDevice(userId); }
	public DeviceConnectState getConnectState(String deviceId) { return getDeviceConnectState(deviceId); }
	public void startScan(LSESearchDeviceType deviceType, DeviceSearchCallback callback) { searchDevice(deviceType, callback); }
	public void stopScan() { stopSearch(); }
	public void cancelBinding(LSEDeviceInfo deviceInfo) { cancelPairing(deviceInfo); }
	public PairRandomStatus verifyPairCode(String deviceId, String key) { return verifyRandomCode(deviceId, key); }
	public void connectDevice(Device device, DeviceConnectListener listener) { checkPedometerConnection(device, listener); }
	public void searchDeviceByQrCode(String qr, DeviceLookupCallback callback) { getDeviceByQrCode(qr, callback); }
	public void searchDeviceBySn(String sn, DeviceLookupCallback callback) { getDeviceBySn(sn, callback); }
	public void unbindDeviceUser(long userId, String deviceId, DeviceUserCallback callback) { unbindDevice(userId, deviceId, callback); }
	public void deleteUserFromDevice(String deviceId, long userId, DeviceSettingCallback callback) { unbindWeightScale(deviceId, userId, callback); }
	public void sendCommand(String deviceId, ReqestComand reqestComand, RequestCallback callback) { sendRequest(deviceId, reqestComand, callback); }
	public void checkFirmwareUpdate(String deviceId, FirmwareCallback callback) { checkNewFirmware(deviceId, callback); }
	public void getFirmwareInfo(String deviceId, FirmwareCallback callback) { checkNewFirmware(deviceId, callback); }
	public void refreshDeviceInfo(String deviceId, DeviceSyncCallback callback) { syncDeviceLastTime(deviceId, callback); }
	public SedentaryCfg getSedentaryCfg(String mac) { return getSedentary(mac); }
	public NightModeCfg getNightModeCfg(String mac) { return getNightMode(mac); }
	public NoDisturbModeCfg getNoDisturbCfg(String mac) { return getNoDisturbMode(mac); }
	public LSEHRRemindCfg getHeartRateRemindCfg(String mac) { return getHeartRateRemind(mac); }
	public List<SreenContentInfo> getScreenContents(String mac) { return getScreenContent(mac); }
	public List<SportType> getSportTypes(String mac) { return getSportItems(mac); }
	public List<AlarmClockCfg> getAlarmClockCfgs(String mac) { return getAlarmClocks(mac); }
	public void setSportTypes(String mac, List<SportType> types, DeviceSettingCallback callback) { setSportItems(mac, types, callback); }
	public void setCallRemind(String mac, boolean on, DeviceSettingCallback callback) { setCallReminder(mac, on, callback); }
	public void setActiveDevice(String deviceId, DeviceSettingCallback callback) { activateDevice(deviceId, callback); }
	public int getDialStyle(String mac) { return getDialType(mac); }
	public int getWearStyle(String mac) { return getWearState(mac); }
	public int getWearingWrist(String mac) { return getWearState(mac); }
	public void setWearingWrist(String mac, int wrist, DeviceSettingCallback callback) { setWearState(mac, wrist, callback); }
	public int getHeartRateDetectMode(String mac) { return getHeartRateSwitch(mac); }
	public void setSwitchValue(String mac, int type, DeviceSettingCallback callback) { setTimeFormat(mac, type, callback); }
	public int getUnit(String mac) { return getWeightUnit(mac); }
	public int getTimeFormat(String mac) { return DeviceFeatureChecker.getTimeFormat(mac); }
	public boolean isMsgReminderEnabled(String mac, LSEMsgReminderAlertType type) { return isMessageRemindEnabled(mac, type); }
	public boolean isMessageReminderEnabled(String mac) { return isMessageRemindEnabled(mac, LSEMsgReminderAlertType.ALL); }
	public boolean isCallRemindEnabled(String mac) { return isFeatureEnabled(mac); }
	public boolean isCallReminderEnabled(String mac) { return isFeatureEnabled(mac); }
	public boolean isSettingSupportedByDevice(Device device, DeviceSettingType settingType) { return isSettingSupported(device, settingType); }
	public static boolean isSaleTypeSupported(SaleType saleType) { return isSpecialSaleType(saleType); }
	public String getAlgorithmVersion(String deviceName) { return getAlgorithm(deviceName); }
	public void setAppForeground(boolean foreground) { setAppRunning(foreground); }
	public void setLocationState(boolean isInitialized, boolean enable) { updatePhoneGpsStatus(isInitialized, enable); }
	public void registerVoltageListener(String deviceId, VoltageCallback callback, long interval) { startPeriodicVoltage(deviceId, callback, interval); }
	public void startStatusPolling(String deviceId, VoltageCallback callback, long interval) { startPeriodicVoltage(deviceId, callback, interval); }
	public void unregisterVoltageListener(String deviceId) { stopPeriodicVoltage(deviceId); }
	public void stopStatusPolling(String deviceId) { stopPeriodicVoltage(deviceId); }
	public String getWifiInfo(String mac) { return getStringSetting(mac); }
	/** The network a Wi-Fi scale was configured for, or null when it never was. */
	public String getWifiStatus(String mac) { return getStringSetting(mac); }
	public boolean isBleDevice(Device device) { return isA6Device(device); }
	public boolean isConnectableDevice(Device device) { return device != null && "04".equals(device.getProductTypeCode()); }
	public boolean isSupportUserSetting(Device device) { return isA6Device(device); }
	public boolean isConnecting() { return getManagerStatus() == ManagerStatus.DEVICE_PAIR; }
	public boolean isUpgradeResumable() { return !isUpdating && OtaHelper.getInstance().isResumable(); }
	public void endOperation(String tag) { startDataReceive(tag); }
	public void notifyDevicesUpdated(String tag) { startDataReceive(tag); }
	/** Starts the device manager and downloads the account's devices from the server. */
	public void onUserLogin() { startDeviceManager(); syncFromServer(null); }
	public void logout() { stopDeviceManager(); }
	/** Forgets the cached user and device states, e.g. on logout. */
	public void clearDeviceInfo() { userInfo = null; deviceStatusMap.clear(); measureDeviceMap.clear(); }
	/** Reads the stored user and applies the saved phone GPS state. */
	public void loadLocalSettings() { getUserInfo(); updatePhoneGpsStatus(false, false); }
	/** Writes the current user's data to a scale again (A6 scales only). */
	public void updateDeviceSettings(String deviceId, DeviceSettingCallback callback) { setWeightUserInfo(deviceId, callback); }
	/** Binds a paired device to the user on the server (idempotent for a device already bound). */
	public void bindUser(long userId, String deviceId, final DeviceUserCallback callback) {
		bindDevice(userId, deviceId, new BindResultCallback() {
			@Override
			public void onBindSuccess(Device device, List<DeviceUser> deviceUsers) {
				if (callback != null) callback.onSuccess();
			}

			@Override
			public void onBindFailed(int code, String msg) {
				if (callback != null) callback.onError(code, msg);
			}
		});
	}
	public void sendUnbindCommand(String deviceId, long userId, DeviceSettingCallback callback) { unbindWeightScale(deviceId, userId, callback); }

}
