/*
 * Base for response beans: parseData turns a reply string into a subclass instance, sending arrays
 * through subclass hooks, and rawData can carry the untouched reply.
 */
package gz.calrovia.lsecg.login4.http;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

public class BaseBean implements Serializable {

    /**
     * Set by SimpleHttpManager to the root JSON text when a request asks for raw data; otherwise
     * left null.
     */
    public Object rawData;

    public static <T extends BaseBean> T parseData(String responseData, Class<T> clazz) {
        if (!TextUtils.isEmpty(responseData) && clazz != null) {
            T t = null;
            try {
                // Array replies need a public no-arg constructor and a subclass overriding
                // elementType and setDataList; the base hooks do nothing.
                if (responseData.startsWith("[")) {
                    t = clazz.newInstance();
                    t.setDataList(JSON.parseArray(responseData, t.elementType()));
                } else {
                    t = JSON.parseObject(responseData, clazz);
                }
            } catch (Exception e) {
                // Failures are logged and swallowed; if newInstance worked but parseArray threw,
                // the empty instance is returned, otherwise null.
                e.printStackTrace();
                Log.i("parseData","数据解析失败! Exception: " + e.getMessage());
            }
            return t;
        }
        return null;
    }

    public JSONObject parseObject(String content) {
        if (content != null) {
            try {
                return JSON.parseObject(content);
            } catch (Exception e) {
            }
        }
        return null;
    }

    public void setDataList(List<?> data) {

    }

    public Class<?> elementType() {
        return null;
    }
}
