/*
 * Wraps one private SharedPreferences file with typed getters and setters. Every setter uses
 * commit, which writes synchronously, so the value is stored when the call returns. Getters fall
 * back to defaults when a key is missing.
 */
package almefen.ecarinsusale.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的本地配置（SharedPreferences，与 storage 模块共用）
 */
public class DataConfig {

    public static final String PREFS_NAME = "ecarinsusale";

    private final SharedPreferences sp;

    public DataConfig(Context context) {
        sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 最近收到的推送消息（JSON） */
    public String getPushMessage() {
        return sp.getString("pushMessage", "");
    }

    public void setPushMessage(String message) {
        sp.edit().putString("pushMessage", message).commit();
    }

    /** 本地页面（js）的版本 */
    public String getJsVersion() {
        // Returns "0" until a version has been saved.
        return sp.getString("jsVersion", "0");
    }

    public void saveJsVersion(String version) {
        sp.edit().putString("jsVersion", version).commit();
    }

    /** 是否首次启动 */
    public boolean getIsFirst() {
        // Reports true until setIsFirst(false) has been stored.
        return sp.getBoolean("isFirst", true);
    }

    public void setIsFirst(boolean isFirst) {
        sp.edit().putBoolean("isFirst", isFirst).commit();
    }

    /** 页面登录后存入 storage 的用户ID与令牌 */
    public String getCustId() {
        return sp.getString("CUST_ID", "");
    }

    public String getUserToken() {
        return sp.getString("TOKEN", "");
    }

    /** 广告信息（JSON） */
    public String getADInfo() {
        // The "{}" default keeps the result parseable as an empty JSON object when nothing is
        // stored.
        return sp.getString("ADInfo", "{}");
    }
}
