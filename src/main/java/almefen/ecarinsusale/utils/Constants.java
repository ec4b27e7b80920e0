/*
 * Holds the app-wide server endpoints and OCR keys, plus mutable static fields that pages share:
 * open activities, the current context and container, loading views, JS callbacks, refresh flags
 * and capture file names. Every field is static and has no synchronization, so each reader sees
 * whatever value was last assigned by any caller.
 */
package almefen.ecarinsusale.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 全局配置与页面共享的状态
 */
public class Constants {

    /** 服务器地址（本机），端口可由系统属性 ecarinsusale.port 设定 */
    public static final String HOST = "http://127.0.0.1:" + System.getProperty("ecarinsusale.port", "18765");
    /** SOAP 服务地址 */
    public static final String URL = HOST + "/soap";
    /** SOAP 命名空间 */
    public static final String NAME_SPACE = "http://service.ecarinsusale.almefen/";
    /** 页面（js）所在地址 */
    public static final String WXNETURL = HOST + "/pages";
    /** 启动页 */
    public static final String WXURL = WXNETURL + "/login.js";
    /** 图片上传地址 */
    public static final String UPLOAD_URL = HOST + "/upload";
    /** 优先使用本地解压的页面 */
    public static final boolean local = true;

    /** 百度OCR的 API Key 与 Secret Key */
    public static final String API_KEY = "ecarinsusale-ocr-ak";
    public static final String SECRET_KEY = "ecarinsusale-ocr-sk";

    /** 打开的页面，栈顶在最后 */
    public static List<Activity> activityList;
    /** 页面文件名对应的页面 */
    public static Map<String, Activity> activityMap;

    public static Context crtContext;
    public static ViewGroup crtContainer;
    public static Dialog loading;
    public static RelativeLayout RL_LOAD;
    public static JSCallback jscallback;
    public static JSCallback pushcallback;
    /**
     * The three flags start false and keep whatever value was last set.
     */
    public static boolean refreshKey = false;
    public static boolean refresh = false;
    public static boolean loaddata = false;
    public static JSONObject jsonAD;

    /** 身份证、行驶证拍摄文件名 */
    public static String saveIdFilePath;
    public static String saveCarFilePath;
}
