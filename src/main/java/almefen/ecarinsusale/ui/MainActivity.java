/*
 * Runs a native screen that hosts one Weex page, chosen by the "Uri" extra or by Constants.WXURL,
 * and wires it to device features. The first MainActivity of a process, gated by
 * WeexApplication.updateToast, also does one-time work: it unpacks the bundled JS archive on first
 * install, asks the server for updates, fetches an OCR token, starts push and requests runtime
 * permissions. An update reply can start a background download of a new page archive, which
 * ziphandler then unzips on the main thread, and can offer an APK upgrade whose download progress
 * MyHandler turns into dialogs. initWeex builds a fresh WXSDKInstance on every call and renders
 * mUri from local files or the network, while it manages the shared loading dialog and the rl_load
 * splash. onActivityResult and recIDCard send photo-picking and OCR results back to the page
 * through Constants.jscallback, and each instance registers itself in Constants.activityList and
 * Constants.activityMap.
 */
package almefen.ecarinsusale.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.OnWXScrollListener;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import almefen.ecarinsusale.R;
import almefen.ecarinsusale.checkupdate.ApkUtil;
import almefen.ecarinsusale.module.WXEventModule;
import almefen.ecarinsusale.module.WXStorageModule;
import almefen.ecarinsusale.soap.AbSoapListener;
import almefen.ecarinsusale.utils.AbStrUtil;
import almefen.ecarinsusale.utils.Constants;
import almefen.ecarinsusale.utils.CustomDialogButtonClickListener;
import almefen.ecarinsusale.utils.DataConfig;
import almefen.ecarinsusale.utils.DialogUtil;
import almefen.ecarinsusale.utils.FileUtil;
import almefen.ecarinsusale.utils.QsNetUtil;
import almefen.ecarinsusale.utils.RecognizeService;
import almefen.ecarinsusale.utils.Utils;

public class MainActivity extends BaseActivity {

    private int mod;    //引导页当前的页面
    private ViewPager viewPager;//导引页
    /**
     * Backs MyPagerAdapter: count, add and remove all index into this list, so pages must be in it
     * before the adapter is used.
     */
    private List<View> data = new ArrayList<View>();//导引页集合
    private int[] views = new int[]{R.layout.pager_nav_1, R.layout.pager_nav_2, R.layout.pager_nav_3};//导引页布局

    /**
     * Replaced on each initWeex call, with the old instance destroyed first; the lifecycle
     * callbacks below forward to whichever instance is current.
     */
    protected WXSDKInstance mWeexInstance;
    private FrameLayout mContainer;
    /**
     * Download address of the page archive from the update reply; zipnetworkTask reads it on a
     * background thread after onSuccess sets it.
     */
    private String UPDATE_MESSAGE_H5;
    /**
     * Only saved to DataConfig after the unzip succeeds, so a failed unzip leaves the stored
     * version unchanged.
     */
    private String UPDATE_VERSION_H5;//获取到的需要业务更新的版本
    private String adInfo;

    private ImageView iv_ecar_top;
    private RelativeLayout pager3, rl_load;
    private InputMethodManager manager; //隐藏键盘
    private MyCountAD mc3;
    private TextView jump1, jump2, jump3;
    private DataConfig dConfig;
    private Intent intent;
    /**
     * initWeex may rewrite this between the network base Constants.WXNETURL and the local JS
     * folder, so later checks see the rewritten form.
     */
    private String mUri; //从广播或者外部或者跳转带入的链接（可以根据参数进入不同界面）
    private Context mContext;
    private Boolean misScrolled;
    private WXStorageModule wXStorageModule; //调用原生storage获取数据

    //跳转拍摄页面.
    private static final int REQUEST_CODE_VEHICLE_LICENSE = 120;
    private static final int REQUEST_CODE_CAMERA = 102;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;

    /**
     * Set only from the OCR token callbacks; a failed token request leaves it false.
     */
    private boolean hasGotToken = false;   //是否成功获取到Token（百度OCR接口）
    private ConnectionChangeReceiver mNetworkStateReceiver;//网络连接改变监听
    private JSONArray ja = null;
    private RelativeLayout re_emty;
    private TextView tv_look_emty, tv_pass;

    private String apk_name; //下载apk名称
    private ApkUtil apkUtil; //版本升级工具类
    /**
     * Created only in the first-run block of onCreate, together with apkUtil, before the update
     * request whose callback uses both.
     */
    private Handler mHandler; //apk版本升级用
    private long firstTime = 0L;

    /**
     * Built as a field during construction, so it binds to the main thread's looper and the unzip
     * below runs on the main thread once the download thread posts. The "value" string is a fixed
     * marker and is only logged.
     */
    Handler ziphandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String val = data.getString("value");
            Log.i("mylog", "请求结果为-->" + val);
            try {
                //解压压缩包
                Utils.unZip(mContext, WeexApplication.saveJsFilePath.toString() + "/" + "merchant.zip", WeexApplication.saveJsFilePath.toString(), false);
                dConfig.saveJsVersion(UPDATE_VERSION_H5);
                Log.i("!!!!!!!!!!", "数据更新成功！");
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.i("!!!!!!!!!!", "下载数据更新失败，解压出错！" + e1);
            }
        }
    };
    //下载网络压缩包，完成后通知解压
    Runnable zipnetworkTask = new Runnable() {
        @Override
        public void run() {
            // Clears the whole JS folder first, so the archive lands in an emptied directory and
            // the unzip does not mix with older files.
            Utils.deleteFile(WeexApplication.saveJsFilePath);
            Utils.download(UPDATE_MESSAGE_H5, WeexApplication.saveJsFilePath.toString() + "/" + "merchant.zip");
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", "请求结果");
            msg.setData(data);
            ziphandler.sendMessage(msg);
        }
    };

    /**
     * Handles the update-check reply; only code 0 counts as success, and a missing code defaults
     * to -3, so such replies are ignored. Both the page-archive update and the APK upgrade are
     * read from the same "details" object.
     */
    AbSoapListener abSoapUpdateListener = new AbSoapListener(){
        @Override
        public void onSuccess(int statusCode, String content) {
            try {
                JSONObject jsonObject =  new JSONObject(content);
                int code = jsonObject.optInt("code",-3);
                if (code == 0){
                    final JSONObject object = jsonObject.optJSONObject("details");

                    // A page update starts only when the archive address is non-empty; the version
                    // is stored now but is written to DataConfig only after the unzip.
                    if (!AbStrUtil.isEmpty(object.optString("UPDATE_MESSAGE_H5"))){
                        UPDATE_MESSAGE_H5 = object.optString("UPDATE_MESSAGE_H5");
                        UPDATE_VERSION_H5 = object.optString("UPDATE_VERSION_H5");
                        new Thread(zipnetworkTask).start();
                    }

                    //升级
                    final String pathString = object.optString("URL","");
                    if (!AbStrUtil.isEmpty(pathString)){
                        if (object.has("BU_BIG_VERSION")&&object.optBoolean("BU_BIG_VERSION",false)){
                            DialogUtil.showUpdateDialog(mContext,false,
                                    "最新版本:"+object.optString("VERSION",""),
                                    object.optString("UPDATE_MESSAGE",""),
                                    "","立即升级",
                                    new CustomDialogButtonClickListener() {
                                        @Override
                                        public void rightButtonOnClickListener(Dialog dialog) {
                                            dialog.dismiss();
                                            // apk_name must be set before down_apk, because
                                            // MyHandler's DOWN_OVER branch installs the file by
                                            // this name.
                                            apk_name = "e养车商户端";
                                            apkUtil.down_apk(mContext, pathString, apk_name, mHandler);
                                        }
                                        @Override
                                        public void leftButtonOnClickListener(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            DialogUtil.showUpdateDialog(mContext,false,
                                    "最新版本:"+object.optString("VERSION",""),
                                    object.optString("UPDATE_MESSAGE",""),
                                    "暂不升级","立即升级",
                                    new CustomDialogButtonClickListener() {
                                        @Override
                                        public void rightButtonOnClickListener(Dialog dialog) {
                                            dialog.dismiss();
                                            apk_name = "e养车商户端";
                                            apkUtil.down_apk(mContext, pathString, apk_name, mHandler);
                                        }
                                        @Override
                                        public void leftButtonOnClickListener(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, String content, Throwable error) {
            // Shows the failure content returned by the request as a long toast; onStart and
            // onFinish do nothing.
            Toast.makeText(mContext, content, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }
    };


    /**
     * 监听apk下载
     *
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ApkUtil.DOWN_START:   //升级弹出框
                    // Closes the shared loading dialog so the progress dialog, sized to the total
                    // length, replaces it.
                    Constants.loading.dismiss();
                    long file_net_length = (long) msg.obj;
                    DialogUtil.showProgressBarDialog(mContext, getString(R.string.version_down), true, file_net_length);
                    break;

                case ApkUtil.DOWN_PROGRESS:    //升级刷新
                    long downLoadFileSize = (long) msg.obj;
                    // Updates the static dialog that showProgressBarDialog created at DOWN_START,
                    // so this relies on START arriving first.
                    DialogUtil.progressBarDialog.setDProgress(downLoadFileSize);
                    break;

                case ApkUtil.DOWN_OVER:     //下载完成开始安装
                    DialogUtil.closeProgressBarDialog();
                    // 安裝程序
                    apkUtil.install_apk(mContext, apk_name);
                    break;

                case ApkUtil.DOWN_ERROR:        //下载失败
                    Constants.loading.dismiss();
                    DialogUtil.closeProgressBarDialog();
                    // 下载程序失败！
                    DialogUtil.showAlertMsg(mContext, getString(R.string.common_prompt_title), getString(R.string.version_down_fail), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A non-null list means an earlier MainActivity was created in this process, so later ones
        // get the NoActionBar theme; setTheme has to come before super.onCreate and setContentView
        // to take effect.
        if(Constants.activityList!=null){
            setTheme(R.style.NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        mContext = this;
        // Publishes this activity as the current context for shared code; onResume publishes it
        // again, so the most recently resumed instance wins.
        Constants.crtContext = mContext;
        Constants.crtContainer = mContainer;
        if(wXStorageModule==null){
            wXStorageModule =  new WXStorageModule();
        }
        // Must run before the rl_load visibility checks below, which need the views it looks up.
        initview();
        intent = getIntent();
        //默认使用后台 传递过来的链接，没有 使用weexApp初始化配置过的


        mUri = intent.getStringExtra("Uri");
        if (mUri == null) {
            mUri = Constants.WXURL;
            if(mUri.contains("login.js")){
                rl_load.setVisibility(View.VISIBLE);
            }else{
                rl_load.setVisibility(View.GONE);
            }
        }else{
            rl_load.setVisibility(View.GONE);
        }
        // Created before the first-run block and before any download finishes, since both that
        // block and ziphandler use it.
        dConfig = new DataConfig(mContext);
        // updateToast is cleared at the end of this block, so the update check, token fetch, push
        // start and permission requests run only for the first MainActivity of the process.
        if (WeexApplication.updateToast) {
            wXStorageModule.setItem("isSale", "yes", null);
            wXStorageModule.removeItem("page", null);
            try {
                // Caches the stored ad info in Constants.jsonAD; if it does not parse, the
                // exception is only printed and the old value stays.
                Constants.jsonAD = new JSONObject(dConfig.getADInfo());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // On first install, unpacks the bundled archive and hides the guide screen; goMain
            // clears the first-run flag so this does not repeat.
            if (dConfig.getIsFirst()) {
                firstUpZip();
                goMain();
            }
            apkUtil = new ApkUtil();
            mHandler = new MyHandler();
            // 检查升级
            QsNetUtil.requestDate(mContext,"buInsuSaleAppUpdate",QsNetUtil.androidProgramUpdate(mContext),abSoapUpdateListener);
            initAccessTokenWithAkSk();//加载token图片识别
            initWithApiKey();//启动百度推送
            WeexApplication.updateToast = false;
            // Runtime permissions exist only from Android M on; on older versions the manifest
            // grants them.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                Utils.requrestPermission(mContext,Manifest.permission.CAMERA,null);
                Utils.requrestPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE,null);
                Utils.requrestPermission(mContext,Manifest.permission.CALL_PHONE,null);
            }
        }
        // Runs after firstUpZip, so initWeex's local-file check can see the freshly extracted
        // pages.
        initWeex();
        if(Constants.activityList==null){
            Constants.activityList = new ArrayList<>();
        }
        Constants.activityList.add(this);

        if(Constants.activityMap==null){
            Constants.activityMap = new HashMap<>();
        }
        // Keyed by the text after the last '/', e.g. ".../pages/login.js" gives "login.js"; a
        // second instance of the same page replaces the earlier entry in the map.
        Constants.activityMap.put(mUri.substring(mUri.lastIndexOf("/")+1),this);
    }




    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch hides the soft keyboard of the focused view when that view has a window token.
        if (getCurrentFocus() != null) {
            if ((getCurrentFocus() != null && getCurrentFocus()
                    .getWindowToken() != null)) {
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // While the splash is visible, every touch is swallowed by returning false before the
        // views see it.
        if (rl_load.getVisibility() == View.VISIBLE) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * app程序第一次安装的解压js 内部文件到assets目录
     */
    private void firstUpZip() {
        try {
            //解压压缩包
            Utils.deleteFile(WeexApplication.saveJsFilePath);
            Utils.unZip(mContext, "merchant.zip", WeexApplication.saveJsFilePath.toString(), true);
        } catch (IOException e1) {
            e1.printStackTrace();
            Log.i("!!!!!!!!!!", "解压出错！");
        }
    }


    /**
     * Constants.RL_LOAD exposes the splash view so code outside this activity can change its
     * visibility.
     */
    private void initview() {
        rl_load = (RelativeLayout) findViewById(R.id.rl_load);
        Constants.RL_LOAD = rl_load;
        mContainer = (FrameLayout) findViewById(R.id.container);
        re_emty = (RelativeLayout) findViewById(R.id.re_emty);
        tv_look_emty = (TextView) findViewById(R.id.tv_look_emty);
        tv_pass = (TextView) findViewById(R.id.tv_pass);

        iv_ecar_top = (ImageView) findViewById(R.id.iv_ecar_top);

        // Retry only works when the network is up and Constants.refreshKey is true; onException
        // sets refreshKey to true and this resets it to false, so a second tap does not start a
        // second render.
        tv_look_emty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(mContext) && Constants.refreshKey) {
                    Constants.refreshKey = false;
                    if(mUri.contains("login.js")){
                        rl_load.setVisibility(View.VISIBLE);
                    }
                    re_emty.setVisibility(View.GONE);
                    initWeex();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            //多张图片
            String[] all_path = data.getStringArrayExtra("all_path");
            Map<String,Object> map = new HashMap<>();
            List<String> list = new ArrayList<String>();
            for (String string : all_path) {
                String filePathString="file://"+string;
                list.add(filePathString);
            }
            map.put("localIds",list);
            map.put("errMsg","ok");
            Constants.jscallback.invoke(map);
        } else if (requestCode == 200 && resultCode == Activity.RESULT_CANCELED) {
            //取消
            Constants.jscallback.invoke(null);
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            //拍照返回
            String filePath = null;
            // With no returned data, the photo is taken from the capture Uri stored in
            // WeexApplication; otherwise the content Uri is resolved through the MediaStore DATA
            // column, with the same fallback when the query yields nothing.
            if (data == null) {
                filePath = WeexApplication.mImageCaptureUri.toString();
            } else {

                Uri uri = data.getData();
                if (uri != null) {
                    Cursor cursor = mContext.getContentResolver().query(uri,
                            new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        filePath = cursor.getString(0);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (TextUtils.isEmpty(filePath)) {
                    filePath = WeexApplication.mImageCaptureUri.toString();
                }
            }
            Map<String,Object> map = new HashMap<>();
            List<String> list = new ArrayList<>();
            list.add(filePath);
            map.put("localIds",list);
            map.put("errMsg","ok");
            Constants.jscallback.invoke(map);
        } else if (requestCode == 100 && resultCode ==  Activity.RESULT_CANCELED) {
            //取消
            Constants.jscallback.invoke(null);
        } else if (requestCode == REQUEST_CODE_VEHICLE_LICENSE && resultCode == Activity.RESULT_OK) {
            // Shows the loading dialog, then has RecognizeService read the photo saved under
            // Constants.saveCarFilePath; the reply is handled 10 ms later on the main thread,
            // which also dismisses the dialog.
            Constants.loading.show();
            RecognizeService.recVehicleLicense(Constants.crtContext, FileUtil.getSaveFile(mContext, Constants.saveCarFilePath).getAbsolutePath(), new RecognizeService.ServiceListener() {
                @Override
                public void onResult(final String result) {
                    // 提示框显示加入延时操作，并且统一返回
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Constants.loading.dismiss();
                            Map<String,Object> map = new HashMap<>();
                            // A reply that contains either of these error codes or "recognize
                            // error" becomes errMsg "fail"; any other reply must parse as JSON
                            // with words_result, or it also becomes "fail".
                            if (result.contains("283504")) {
                                map.put("errMsg","fail");
                            } else if (result.contains("216630") || result.contains("recognize error")) {
                                map.put("errMsg","fail");
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // words_result is passed as a string, and "file" points to the
                                    // same saved image with the file scheme added.
                                    map.put("result",jsonObject.getString("words_result"));
                                    map.put("errMsg","ok");
                                    map.put("errno","0");
                                    map.put("file","file://"+FileUtil.getSaveFile(mContext, Constants.saveCarFilePath).getAbsolutePath());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    map.put("errMsg","fail");
                                }
                            }
                            Constants.jscallback.invoke(map);
                        }
                    }, 10);
                }
            });
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            // The contentType extra selects the card side; values other than IDCardFront and
            // IDCardBack do nothing, and recIDCard reads the image from Constants.saveIdFilePath.
            if (data != null) {
                final String contentType = data.getStringExtra("contentType");
                if (!TextUtils.isEmpty(contentType)) {
                    // 提示框显示加入延时操作，并且统一返回
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if ("IDCardFront".equals(contentType)) {
                                recIDCard("front", FileUtil.getSaveFile(mContext, Constants.saveIdFilePath).getAbsolutePath());
                            } else if ("IDCardBack".equals(contentType)) {
                                recIDCard("back", FileUtil.getSaveFile(mContext, Constants.saveIdFilePath).getAbsolutePath());
                            }
                        }
                    }, 10);
                }
            }
        }
    }

    //关闭等待圈
    public void dismiss() {
        if (!(mUri.contains("tabbar.js")) && !(mUri.contains("index.js"))&& !(mUri.contains("mhqmorderDetail.js"))) {
            Constants.loading.dismiss();
        }
    }

    /**
     * Closes the previous loading dialog, shows a new one unless the splash is visible, destroys
     * the old Weex instance, then creates, wires and renders a new one. It is called from
     * onCreate, from the retry button and from onResume when Constants.refresh is set.
     */
    public void initWeex() {
        if (Constants.loading != null) {
            dismiss();
        }

        // Each call replaces the shared Constants.loading, so later dismiss calls act on this
        // dialog.
        Constants.loading = DialogUtil.showLoadingDialog(this, "");

        if (rl_load.getVisibility() == View.GONE) {
            Constants.loading.show();
        }
        // Destroying the old instance first stops its views and callbacks before the new render
        // fills the container.
        if (mWeexInstance != null) {
            mWeexInstance.destroy();
        }
        re_emty.setVisibility(View.GONE);
        mWeexInstance = new WXSDKInstance(mContext);
        mWeexInstance.registerOnWXScrollListener(new OnWXScrollListener() {//添加滚动事件
            @Override
            public void onScrolled(View view, int offsetX, int offsetY) {
            }

            @Override
            public void onScrollStateChanged(View view, int offsetX, int offsetY, int state) {
            }
        });
        // onViewCreated swaps the container's content for the new root view. onRenderSuccess
        // closes the loading dialog, except for mhorder/myorder.js, and hides the splash one
        // second later. onException shows the retry view only for "wx_network_error", but always
        // re-enables retry and closes the dialog.
        mWeexInstance.registerRenderListener(new IWXRenderListener() {
            @Override
            public void onViewCreated(WXSDKInstance instance, View view) {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                    mContainer.addView(view);
                }
            }

            @Override
            public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
                if (!mUri.contains("mhorder/myorder.js")) {
                    dismiss();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rl_load.setVisibility(View.GONE);
                    }
                }, 1000L);

            }

            @Override
            public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
            }

            @Override
            public void onException(WXSDKInstance instance, String errCode, String msg) {
                if (errCode.equals("wx_network_error")) {
                    re_emty.setVisibility(View.VISIBLE);
                    rl_load.setVisibility(View.GONE);
                }
                Constants.refreshKey = true;
                Constants.loading.dismiss();
            }
        });
        if (Constants.local) {
            if(mUri.contains(Constants.WXNETURL)){
                mUri = mUri.replace(Constants.WXNETURL,"file://" + WeexApplication.saveJsFilePath.toString());
            }
            // Drops the scheme to get a file-system path; a network address that was never
            // rewritten fails exists, and the reverse replace then finds nothing to change.
            File file = new File(mUri.replace("file://", ""));
            if (!file.exists()) {
                mUri = mUri.replace("file://" + WeexApplication.saveJsFilePath.toString(),Constants.WXNETURL);
            }
        }
        mWeexInstance.renderByUrl("pageName", mUri, null, null, WXRenderStrategy.APPEND_ASYNC);
        //启动页面baidumap获取api修改权限
        if(mUri.contains("baiduMap.js")){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                if(!Settings.System.canWrite(Constants.crtContext)){
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,Uri.parse("package:" + Constants.crtContext.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Constants.crtContext.startActivity(intent);
                    finish();
                }
            }
        }
    }

    //首次进入，隐藏引导页
    public void goMain() {
        dConfig.setIsFirst(false);
        findViewById(R.id.rl_navigation).setVisibility(View.GONE);
    }

    /**
     * Starts push with the "api_key" meta-data value read through Utils.getMetaValue.
     */
    private void initWithApiKey() {
        PushManager.startWork(getApplicationContext(),
                0,
                Utils.getMetaValue(mContext, "api_key"));
    }

    /**
     * Takes focus for the Weex container and publishes this activity again as the current context
     * and container, so shared modules act on the screen in front. The tabbar.js page clears the
     * keys listed in WeexApplication.clearCurrentKey.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mContainer.setFocusable(true);
        mContainer.setFocusableInTouchMode(true);
        mContainer.requestFocus();
        mContainer.requestFocusFromTouch();
        Constants.crtContext = mContext;
        Constants.crtContainer = mContainer;

        if (mUri.contains("tabbar.js")){
            if (wXStorageModule == null) {
                wXStorageModule =  new WXStorageModule();
            }
            wXStorageModule.clearCurrentInfor(WeexApplication.clearCurrentKey);
        }
        // Constants.refresh is set outside this activity; it is reset after a single re-render so
        // later resumes do not render again.
        if (Constants.refresh) {
            initWeex();
            Constants.refresh = false;
        }
        // The check runs on every resume, so until write-settings access is granted, each return
        // to this screen shows the toast and opens the settings page again.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(!Settings.System.canWrite(mContext)){
                Toast.makeText(mContext, "请打开允许修改系统权限", Toast.LENGTH_LONG).show();
                WeexApplication.PERMISSION_SET_REQUEST = false;
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,Uri.parse("package:almefen.ecarinsusale"));
                startActivity(intent);
            }

        }
        if (mWeexInstance != null) {
            mWeexInstance.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWeexInstance != null) {
            mWeexInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWeexInstance != null) {
            mWeexInstance.onActivityStop();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWeexInstance != null) {
            mWeexInstance.onActivityDestroy();
        }
    }


    /**
     * Shows a toast when no OCR token has arrived yet and returns the flag unchanged.
     */
    private boolean checkTokenStatus() {
        if (!hasGotToken) {
            Toast.makeText(mContext, "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return hasGotToken;
    }

    /**
     * Requests the OCR token with the SDK's own credential setup rather than the key pair;
     * onRequestPermissionsResult calls it after a grant.
     */
    private void initAccessToken() {
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
            }
        }, mContext);
    }

    /**
     * Requests the OCR token with the key pair from Constants; errors are only printed, so
     * hasGotToken stays false.
     */
    private void initAccessTokenWithAkSk() {
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
            }
        }, mContext,Constants.API_KEY,Constants.SECRET_KEY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 用户同意使用
            initAccessToken();
        } else {
            // 用户拒绝使用
            Toast.makeText(getApplicationContext(), "需要android.permission.READ_PHONE_STATE", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 身份证识别
     *
     * @param filePath
     */
    private void recIDCard(String idCardSide, final String filePath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));

        // 设置身份证正反面
        param.setIdCardSide(idCardSide);

        // 设置方向检测
        param.setDetectDirection(true);

        // 设置图像参数压缩质量0-100, 越大图像质量越好但是请求时间越长。
        param.setImageQuality(20);
        final Map<String,Object> map = new HashMap<>();
        final Map<String,Object> resultMap = new HashMap<>();


        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                Constants.loading.dismiss();
                if (result != null) {
                    map.put("errMsg","ok");
                    map.put("errno","0");
                    map.put("file",filePath);
                    resultMap.put("idNumber",result.getIdNumber());
                    resultMap.put("name",result.getName());
                    map.put("result",resultMap);
                } else {
                    map.put("errMsg","fail");
                }
                Constants.jscallback.invoke(map);
            }

            @Override
            public void onError(OCRError error) {
                Constants.loading.dismiss();
                map.put("errMsg","fail");
                Constants.jscallback.invoke(map);
            }
        });
    }

    //按下返回键的监听
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean return_boolean = false; // 是否拦截返回事件
        if (keyCode == KeyEvent.KEYCODE_BACK && !mUri.contains("error.js")) {
            // A page counts as the home page when the last 8 characters match, e.g. both addresses
            // ending in "tabbar.js" compare "abbar.js"; both strings need at least 8 characters.
            if (Constants.WXURL.substring(Constants.WXURL.length() - 8).equals(mUri.substring(mUri.length() - 8))) {//是首页
                DialogUtil.showHintDialog(Constants.crtContext, false, "提示", "确定要退出程序吗？", "no", "确定", "取消", new CustomDialogButtonClickListener() {
                    @Override
                    public void leftButtonOnClickListener(Dialog dialog) {
                        dialog.dismiss();
                        // Before exiting, closes the other activities in the list by passing their
                        // count as a negative number, e.g. 3 activities give "-3".
                        if(Constants.activityList.size()>1){
                            WXEventModule.backKey(""+(-Constants.activityList.size()),"",false);
                        }
                        System.exit(0);
                    }

                    @Override
                    public void rightButtonOnClickListener(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }else{
                // For other pages, passes the index, backdepart, refresh and session extras from
                // the launching intent, with "" for absent ones, to WXEventModule.backKey, and
                // consumes the key by returning true.
                if(wXStorageModule==null){
                    wXStorageModule = new WXStorageModule();
                }
                String index = intent.getStringExtra("index")!=null?intent.getStringExtra("index"):"";
                String backdepart=intent.getStringExtra("backdepart")!=null?intent.getStringExtra("backdepart"):"";
                String refresh=intent.getStringExtra("refresh")!=null?intent.getStringExtra("refresh"):"";
                WXEventModule.backKey(index,backdepart,"yes".equals(refresh),wXStorageModule,intent.getStringExtra("session")!=null?intent.getStringExtra("session"):"");
                return_boolean = true;
            }
        }

        return return_boolean;
    }

    /**
     * Count-down for the splash: each tick shows whole seconds, e.g. 4999 ms left shows "4秒"
     * through integer division; at the end it hides the counter and plays the anim_to_big
     * animation on the splash before hiding it.
     */
    class MyCountAD extends CountDownTimer {

        public MyCountAD(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_pass.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            tv_pass.setText("0秒");
            tv_pass.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_to_big);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rl_load.clearAnimation();
                }
            });
            // The animation only runs while the splash is still visible; onRenderSuccess or the
            // retry path may already have hidden it.
            if (rl_load.getVisibility() == View.VISIBLE) {
                rl_load.clearAnimation();
                rl_load.startAnimation(animation);
                rl_load.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 导航页的adapter
     *
     */
    public final class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(data.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(data.get(position), 0);
            return data.get(position);
        }
    }
}
