/*
 * Keeps one lazily made instance of each manager class for the whole process. getInstance creates
 * the locator with double-checked locking, and getService looks the class up in a map, building
 * and caching it through its no-argument constructor on a miss. Each typed getter only forwards to
 * getService, so repeated calls return the same object.
 */
package gz.calrovia.lsecg.logic;

import com.calrovia.component.weightmanager.manager.WeightManager;

import gz.calrovia.lsecg.banner.manager.HomeNotificationManager;
import gz.calrovia.lsecg.logic.device.manage.SportDeviceManager;
import gz.calrovia.lsecg.logic.ecg.EcgManager;
import gz.calrovia.lsecg.logic.eventreport.manager.EventReportManager;
import gz.calrovia.lsecg.logic.eventreport.manager.ReportManager;
import gz.calrovia.lsecg.logic.feedback.manager.FeedbackManager;
import gz.calrovia.lsecg.logic.file.manager.FileHelper;
import gz.calrovia.lsecg.logic.file.manager.FileManager;
import gz.calrovia.lsecg.logic.location.LocationHelper;
import gz.calrovia.lsecg.logic.network.NetWorkManager;
import gz.calrovia.lsecg.logic.share.manager.ShareEventHandler;
import gz.calrovia.lsecg.logic.share.manager.ShareManager;
import gz.calrovia.lsecg.logic.splash.manager.SplashManager;
import gz.calrovia.lsecg.logic.updateapp.AppUpdateManager;
import gz.calrovia.lsecg.logic.user.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's service locator: one instance of each logic manager, made on first use.
 */
public class LogicServices {
    /**
     * volatile lets threads reading this outside the lock in getInstance see a fully constructed
     * locator.
     */
    private static volatile LogicServices sInstance;
    /**
     * Keyed by the exact Class passed in, so a subclass gets its own entry; only touched inside
     * synchronized getService, as HashMap has no locking of its own.
     */
    private final Map<Class<?>, Object> mServices = new HashMap<>();

    private LogicServices() {
    }

    public static LogicServices getInstance() {
        if (sInstance == null) {
            synchronized (LogicServices.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and entering the block.
                if (sInstance == null) {
                    sInstance = new LogicServices();
                }
            }
        }
        return sInstance;
    }

    /**
     * The one instance of the class, made with its no-argument constructor on first use.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> cls) {
        Object service = mServices.get(cls);
        if (service == null) {
            try {
                // The lock is held while the constructor runs: a constructor may call getService
                // for other classes (the monitor is reentrant), but other threads wait.
                java.lang.reflect.Constructor<T> constructor = cls.getDeclaredConstructor();
                // Lets classes with a private or package-private constructor be built.
                constructor.setAccessible(true);
                service = constructor.newInstance();
            } catch (Exception e) {
                // Nothing is cached on failure (e.g. NoSuchMethodException for a class without a
                // no-argument constructor), so the next call tries again.
                throw new IllegalStateException("cannot make " + cls.getName(), e);
            }
            mServices.put(cls, service);
        }
        // The stored value was built from cls, so the unchecked cast matches T.
        return (T) service;
    }

    public EcgManager getEcgManager() {
        return getService(EcgManager.class);
    }

    public SportDeviceManager getSportDeviceManager() {
        return getService(SportDeviceManager.class);
    }

    public UserManager getUserManager() {
        return getService(UserManager.class);
    }

    public WeightManager getWeightManager() {
        return getService(WeightManager.class);
    }

    public EventReportManager getEventReportManager() {
        return getService(EventReportManager.class);
    }

    public FileManager getFileManager() {
        return getService(FileManager.class);
    }

    public FileHelper getFileHelper() {
        return getService(FileHelper.class);
    }

    public LocationHelper getLocationHelper() {
        return getService(LocationHelper.class);
    }

    public ReportManager getReportManager() {
        return getService(ReportManager.class);
    }

    public AppUpdateManager getAppUpdateManager() {
        return getService(AppUpdateManager.class);
    }

    public SplashManager getSplashManager() {
        return getService(SplashManager.class);
    }

    public ShareManager getShareManager() {
        return getService(ShareManager.class);
    }

    public NetWorkManager getNetWorkManager() {
        return getService(NetWorkManager.class);
    }

    /**
     * Shares are recorded by the share manager.
     */
    public ShareEventHandler getShareEventRecorder() {
        // Goes through getShareManager, so the recorder is the same cached ShareManager instance
        // with its state.
        return getShareManager();
    }

    public HomeNotificationManager getHomeNotificationManager() {
        return getService(HomeNotificationManager.class);
    }

    public FeedbackManager getFeedbackManager() {
        return getService(FeedbackManager.class);
    }
}
