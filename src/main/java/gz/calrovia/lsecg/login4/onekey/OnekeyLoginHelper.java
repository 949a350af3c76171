/*
 * Static helper around an SDK: initOneKeyLogin starts it and, when the start callback reports 1022
 * and nobody is logged in, issues a second call whose outcome is kept in preFetchStatus.
 * fetchOneKeyLoginInfo later reads that state to fail fast; otherwise it issues an SDK call whose
 * two callbacks deliver an OnekeyBean or an error to AuthCallback. Selected error codes are
 * reported as events.
 */
package gz.calrovia.lsecg.login4.onekey;

import android.app.Application;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.chuanglan.shanyan_sdk.a_2;
import com.chuanglan.shanyan_sdk.c.b;
import com.chuanglan.shanyan_sdk.c.c;
import com.chuanglan.shanyan_sdk.c.e;
import com.chuanglan.shanyan_sdk.c.f;
import com.calrovia.component.usermanager.UserManager;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.login4.bean.OnekeyBean;
import gz.calrovia.lsecg.utils.ResourceHelper;

public class OnekeyLoginHelper {
    /**
     * -1 until the second init callback answers, then 1 for code 1022 and 0 for any other code;
     * static, so shared by all callers.
     */
    private static int preFetchStatus = -1;

    public static void initOneKeyLogin(Application application) {
        a_2.a().a(application, "YOUR_APP_ID", "YOUR_APP_KEY", new c() {
            @Override
            public void a(int code, String result) {
                Log.i("onekeyLogin","初始化code="+code+"result="+result);
                if (code == 1022) {
                    // The nested call is skipped when a user is already logged in, leaving the
                    // state at -1.
                    if (UserManager.getInstance().getLoginUser() == null) {
                        a_2.a().a(new b() {
                            @Override
                            public void a(int code, String result) {
                                Log.i("onekeyLogin","预取号code="+code+"result="+result);
                                if (code != 1022) {
                                    preFetchStatus = 0;
                                    reportErrorEvent(code);
                                } else {
                                    preFetchStatus = 1;
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * True only in state 0; -1 and 1 both let a fetch go ahead.
     */
    public static boolean isPreFetchFailed() {
        return preFetchStatus == 0;
    }

    public static void fetchOneKeyLoginInfo(final AuthCallback callback) {
        if (isPreFetchFailed()) {
            //预取号失败，直接回调失败
            callback.onFailure(0, ResourceHelper.getStringRes(R.string.mobile_get_fail));
            return;
        }
        a_2.a().a(false, new f() {
            @Override
            public void a(int code, String result) {
                // Any code other than 1000 here reports failure and the error event; code 1000
                // only logs.
                if (code != 1000) {
                    callback.onFailure(code, result);
                    reportErrorEvent(code);
                }
                Log.e("onekeyLogin","getAuthCode="+code+"result="+result);
            }
        }, new e() {
            @Override
            public void a(int code, String result) {
                // On 1000 the result string is parsed into OnekeyBean with fastjson; a parse error
                // is not caught here.
                if (code == 1000) {
                    OnekeyBean bean = JSON.parseObject(result,OnekeyBean.class);
                    callback.onSuccess(code,bean);
                } else {
                    callback.onFailure(code, result);
                    reportErrorEvent(code);
                }
                Log.e("onekeyLogin","getOneKeyLoginStatus="+code+"result="+result);
            }
        });
    }

    /**
     * Only 1009, 1020 and 1023 are reported, each as the event "register_" plus the code; other
     * codes are ignored.
     */
    public static void reportErrorEvent(int code){
        if(code==1009){
            LogicServices.getInstance().getEventReportManager().addCommonEventReport("register_1009");
        }else if(code==1020){
            LogicServices.getInstance().getEventReportManager().addCommonEventReport("register_1020");
        }else if(code==1023){
            LogicServices.getInstance().getEventReportManager().addCommonEventReport("register_1023");
        }
    }

    public interface AuthCallback {
        void onSuccess(int code, OnekeyBean bean);
        void onFailure(int code, String msg);
    }
}
