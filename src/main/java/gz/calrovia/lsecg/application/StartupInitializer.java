/*
 * Runs startup steps for the application: registers the default jump action, passes user data to
 * the sport device and weight managers, and clears picture directories once. initWeightManager
 * builds weight user info only for a logged-in user and relays each weight update to DeviceManager
 * and to the stored user. clearOldPictures uses two stored flags so that each cleanup runs on only
 * one launch.
 */
package gz.calrovia.lsecg.application;

import android.content.Context;

import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.component.weightmanager.WeightUserInfo;
import com.calrovia.component.weightmanager.database.module.WeightRecord;
import com.calrovia.component.weightmanager.manager.WeightManager;
import com.calrovia.jumpaction.JumpRouter;
import com.calrovia.jumpaction.action.impl.DefaultJumpAction;

import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.utils.AppPropertyUtil;
import gz.calrovia.lsecg.utils.AssetFileUtil;

import java.io.File;

/**
 * Startup steps called from CalroviaApplication.initServices.
 */
public class StartupInitializer {
    public static void initJumpAction(Context context) {
        final DefaultJumpAction action = new DefaultJumpAction();
        JumpRouter.getInstance().register(action);
    }

    public static void initUserInfo() {
        LogicServices.getInstance().getSportDeviceManager().setDeviceUserInfo();
        initWeightManager();
    }

    /**
     * Whether or not anyone is logged in, an upload listener that always allows uploads is set;
     * the weight manager is initialized only when a logged-in user exists.
     */
    private static void initWeightManager() {
        User loginUser;
        WeightUserInfo weightUserInfo = null;
        if (UserManager.getInstance().isLogin() && (loginUser = UserManager.getInstance().getLoginUser()) != null) {
            weightUserInfo = new WeightUserInfo(loginUser.getId(), loginUser.getClientId(), loginUser.getSex(), loginUser.getHeight(), loginUser.getWeight(), loginUser.getBirthday(), loginUser.getWaist(), loginUser.getAge());
        }
        LogicServices.getInstance().getWeightManager().setCanUploadData(new WeightManager.UploadDataListener() {
            @Override
            public boolean isUploadAllowed() {
                return true;
            }
        });
        if (weightUserInfo != null) {
            try {
                LogicServices.getInstance().getWeightManager().init(weightUserInfo, true, new WeightManager.UpdateWeightListener() {
                    @Override
                    public void onWeightUpdated(long userId, WeightRecord weightRecord) {
                        DeviceManager.getInstance().updateUserWeight(userId, weightRecord.getWeight().doubleValue());
                        User loginUser;
                        if ((loginUser = UserManager.getInstance().getLoginUser()) != null && loginUser.getWeight() != weightRecord.getWeight().doubleValue()) {
                            loginUser.setWeight(weightRecord.getWeight());
                            UserManager.getInstance().syncUserInfoToDeviceManager(loginUser);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each flag reads false until it is stored as "true", so on a first launch both blocks run:
     * one thread deletes the picture directory, and the other deletes the picture and
     * picture-cache directories.
     */
    public static void clearOldPictures() {
        if (!Boolean.parseBoolean(AppPropertyUtil.getConfigString("isDeletePic_2_3", "false"))) {
            new Thread() {
                public void run() {
                    super.run();
                    AssetFileUtil.deleteFile(new File(AssetFileUtil.getPicDir()));
                }
            }.start();
            // The flag is written right after the thread starts, without waiting for the deletion
            // to finish, so later launches skip this block.
            AppPropertyUtil.setConfigString("isDeletePic_2_3", "true");
        }
        if (!Boolean.parseBoolean(AppPropertyUtil.getConfigString("isDeletePic_2_5", "false"))) {
            new Thread() {
                public void run() {
                    super.run();
                    AssetFileUtil.deleteFile(new File(AssetFileUtil.getPicDir()));
                    AssetFileUtil.deleteFile(new File(AssetFileUtil.getPicCacheDir()));

                }
            }.start();

            AppPropertyUtil.setConfigString("isDeletePic_2_5", "true");
        }

    }
}
