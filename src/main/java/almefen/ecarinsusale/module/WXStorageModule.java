package almefen.ecarinsusale.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import almefen.ecarinsusale.utils.Constants;
import almefen.ecarinsusale.utils.DataConfig;

/**
 * 页面与原生共用的存储，数据保存在应用的 SharedPreferences 中
 */
public class WXStorageModule extends WXModule {

    private SharedPreferences prefs() {
        Context context = mWXSDKInstance != null ? mWXSDKInstance.getContext() : Constants.crtContext;
        return context.getSharedPreferences(DataConfig.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Map<String, Object> answer(JSCallback callback, Object data) {
        Map<String, Object> map = new HashMap<>();
        map.put("result", "success");
        map.put("data", data);
        if (callback != null) {
            callback.invoke(map);
        }
        return map;
    }

    /** 取值，未设置时为 "undefined" */
    @JSMethod(uiThread = false)
    public Map<String, Object> getItem(String key, JSCallback callback) {
        return answer(callback, prefs().getString(key, "undefined"));
    }

    @JSMethod(uiThread = false)
    public Map<String, Object> setItem(String key, String value, JSCallback callback) {
        prefs().edit().putString(key, value).commit();
        return answer(callback, "undefined");
    }

    @JSMethod(uiThread = false)
    public Map<String, Object> removeItem(String key, JSCallback callback) {
        prefs().edit().remove(key).commit();
        return answer(callback, "undefined");
    }

    /** 清除列出的各个键 */
    public void clearCurrentInfor(List<String> keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }
}
