/*
 * Exposes native Android actions to Weex pages: moving between stacked MainActivity pages,
 * dialogs, a loading indicator, camera, album, OCR and QR launchers, image compression to Base64
 * or upload, QR image generation, calls and links. Nearly every method works through
 * Constants.crtContext, so that context must be set (and often be an Activity) before JS calls in.
 * Navigation reads and trims the shared Constants.activityList and activityMap through backKey.
 * Several methods store their JS callback in Constants.jscallback, which uploadImg later reads to
 * report its result. push and pop share the pushTime debounce, so a pop right after a push can be
 * dropped.
 */
package almefen.ecarinsusale.module;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.google.zxing.WriterException;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import almefen.ecarinsusale.R;
import almefen.ecarinsusale.picturedetail.ShowImageDetailsActivity;
import almefen.ecarinsusale.soap.AbSoapListener;
import almefen.ecarinsusale.ui.MainActivity;
import almefen.ecarinsusale.ui.MipcaActivityCapture;
import almefen.ecarinsusale.ui.OcrAcitvity;
import almefen.ecarinsusale.ui.WeexApplication;
import almefen.ecarinsusale.utils.AbStrUtil;
import almefen.ecarinsusale.utils.BackCall;
import almefen.ecarinsusale.utils.CompressAsyncTask;
import almefen.ecarinsusale.utils.CompressCallback;
import almefen.ecarinsusale.utils.Constants;
import almefen.ecarinsusale.utils.CustomDialogButtonClickListener;
import almefen.ecarinsusale.utils.CustomDialogQMorBjClickListener;
import almefen.ecarinsusale.utils.DataConfig;
import almefen.ecarinsusale.utils.DialogUtil;
import almefen.ecarinsusale.utils.DisplayUtil;
import almefen.ecarinsusale.utils.FileUploadAsyncTask;
import almefen.ecarinsusale.utils.FileUtil;
import almefen.ecarinsusale.utils.PermissionCallback;
import almefen.ecarinsusale.utils.QsNetUtil;
import almefen.ecarinsusale.utils.UploadCallback;
import almefen.ecarinsusale.utils.Utils;

/**
 * @Description: 自定义的module
 */

public class WXEventModule extends WXModule {

    // weex拨起原生android的action & category字段
    private static final String WEEX_CATEGORY = "com.taobao.android.intent.category.WEEX";
    private static final String WEEX_ACTION = "com.taobao.android.intent.action.WEEX";
    public static final String ACTION_PICK = "almefen.ACTION_PICK";
    // 多选的Action
    public static final String ACTION_MULTIPLE_PICK = "almefen.ACTION_MULTIPLE_PICK";
    /**
     * Request code passed to startActivityForResult for the ID card front capture; whatever
     * handles the activity result must compare against this same value.
     */
    private static final int REQUEST_CODE_CAMERA = 102;
    /**
     * Request code for the vehicle licence capture, which uses the general content type rather
     * than a card-specific one.
     */
    private static final int REQUEST_CODE_VEHICLE_LICENSE = 120;
    /**
     * Shared result map. Listeners read this field when they fire, not when they were created, so
     * a dialog or network callback writes into whichever map the most recent call assigned.
     */
    private Map<String, Object> plumap;
    /**
     * Holds only the default two-button dialog from alert, so only that dialog is closed when the
     * next alert arrives.
     */
    private Dialog alertDialog;
    private LatLng myLocation;
    private LatLng terminalLocation;
    private double myLongitude;
    private double myLatitude;
    private CompressCallback compresscallback;
    /**
     * Created lazily on the first pop and reused afterwards to delete session keys from storage.
     */
    private WXStorageModule wXStorageModule;
    private DataConfig dConfig;
    private IWXAPI api;
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private String mResultStatus;
    /**
     * Time in milliseconds of the last push or pop attempt. It is also updated when a call is
     * dropped, so calls at 1000, 2000 and 3000 ms after a first one all fail the 1500 ms check and
     * keep restarting the window.
     */
    private long pushTime = 0;
    private long curTime = 0;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;

    /**
     * Navigates back from the current page, first clearing any storage keys named in session and
     * optionally asking the target page to refresh.
     */
    @JSMethod(uiThread = true)
    public void pop(Map<String, Object> options) {
        curTime = new Date().getTime();
        // Zero means no push or pop has run yet, so the first call always passes the debounce.
        if (pushTime == 0 || curTime - pushTime > 1500) {
            pushTime = curTime;
            String index = "" + Utils.getValueOfMap(options, "index");
            String backdepart = "" + Utils.getValueOfMap(options, "backdepart");
            String session = "" + Utils.getValueOfMap(options, "session");
            boolean refresh = false;
            // Only the exact string "yes" turns refresh on; any other value, including "true",
            // leaves it false.
            if ("yes".equals("" + Utils.getValueOfMap(options, "refresh"))) {
                refresh = true;
            }
            if (wXStorageModule == null) {
                wXStorageModule = new WXStorageModule();
            }
            // The five-argument backKey removes the session keys before any activity is finished.
            backKey(index, backdepart, refresh, wXStorageModule, session);
        } else {
            pushTime = curTime;
        }
    }

    /**
     * Starts the OCR screen; nothing is returned to JS from here.
     */
    @JSMethod(uiThread = true)
    public void discern() {
        Intent intent = new Intent(Constants.crtContext, OcrAcitvity.class);
        Constants.crtContext.startActivity(intent);
    }

    /**
     * Opens a page URL in a new MainActivity, or returns to an already open page whose file name
     * is listed in Constants.WXURL.
     */
    @JSMethod(uiThread = true)
    public void push(Map<String, Object> options) {
        // Falls back to this Weex instance's context when no current context has been recorded
        // yet.
        if (Constants.crtContext == null) {
            Constants.crtContext = mWXSDKInstance.getContext();
        }
        dConfig = new DataConfig(Constants.crtContext);
        String url = "" + Utils.getValueOfMap(options, "url");
        String index = "" + Utils.getValueOfMap(options, "index");
        String backdepart = "" + Utils.getValueOfMap(options, "backdepart");
        String refresh = "" + Utils.getValueOfMap(options, "refresh");
        String session = "" + Utils.getValueOfMap(options, "session");
        // An empty url makes the call do nothing at all.
        if (!TextUtils.isEmpty(url)) {
            // Scheme
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // If the scheme is not http, https or file, prepend http:
            StringBuilder builder = new StringBuilder();
            // A URL without a scheme such as "dist/home.js" has a null scheme and becomes
            // "http:dist/home.js"; http, https and file URLs pass through unchanged.
            if (!TextUtils.equals("http", scheme) && !TextUtils.equals("https", scheme) && !TextUtils.equals("file", scheme)) {
                builder.append("http:");
                builder.append(url);
            } else {
                builder.append(url);
            }
            if (Constants.WXURL.contains(builder.toString().substring(builder.toString().lastIndexOf("/") + 1)) && Constants.activityList.size() > 1) {
                // With an empty index, backKey pops down to the activity registered under that
                // file name in activityMap; if the name is not registered there, only the top
                // activity is closed.
                backKey("", builder.toString().substring(builder.toString().lastIndexOf("/") + 1), true);
            } else {
                // Same debounce as pop: a second push within 1500 ms is dropped and restarts the
                // window.
                curTime = new Date().getTime();
                if (pushTime == 0 || curTime - pushTime > 1500) {
                    pushTime = curTime;
                    // The new MainActivity receives the normalised URL plus the raw navigation
                    // options as string extras.
                    Intent intent = new Intent(Constants.crtContext, MainActivity.class);
                    intent.putExtra("Uri", builder.toString());
                    intent.putExtra("index", index);
                    intent.putExtra("backdepart", backdepart);
                    intent.putExtra("refresh", refresh);
                    intent.putExtra("session", session);
                    Constants.crtContext.startActivity(intent);
                } else {
                    pushTime = curTime;
                }
            }
        }
    }

    /**
     * Stores the callback as the push-message listener and immediately hands it any message
     * already held in DataConfig.
     */
    @JSMethod(uiThread = true)
    public void bdpush(JSCallback jsCallback) {
        Constants.pushcallback = jsCallback;
        DataConfig dConfig = new DataConfig(Constants.crtContext);
        bdpushcback(dConfig);
    }

    /**
     * Sends the CODE and PARAMS options through QsNetUtil.requestDate and reports { ok, data } to
     * the caller: the raw response text on success, the failure content otherwise.
     */
    @JSMethod(uiThread = true)
    public void request(Map<String, Object> options, final JSCallback callback) {
        String code = "" + Utils.getValueOfMap(options, "CODE");
        String param = "" + Utils.getValueOfMap(options, "PARAMS");
        AbSoapListener abSoapUpdateListener = new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String updata) {
                plumap = new HashMap<>();
                plumap.put("ok", true);
                plumap.put("data", updata);
                // The result goes to this request's own callback, even when another method has
                // stored its callback in Constants.jscallback meanwhile.
                callback.invoke(plumap);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                plumap = new HashMap<>();
                plumap.put("ok", false);
                plumap.put("data", content);
                callback.invoke(plumap);
            }
        };
        // Kept as the page's latest callback, as the other methods keep theirs; the answer goes to
        // this request's own callback.
        Constants.jscallback = callback;
        // The listener is invoked by QsNetUtil when the call completes; this method returns before
        // that.
        QsNetUtil.requestDate(Constants.crtContext, code, param, abSoapUpdateListener);
    }

    /**
     * Shows one of several native dialogs chosen by options.type and reports the button pressed as
     * result "ok" or "cancel" through the callback.
     */
    @JSMethod(uiThread = true)
    public void alert(Map<String, Object> options, final JSCallback callback) {
        plumap = new HashMap<>();
        String title = "" + Utils.getValueOfMap(options, "title");
        String message = "" + Utils.getValueOfMap(options, "message");
        String okTitle = "" + Utils.getValueOfMap(options, "okTitle");
        String cancelTitle = "" + Utils.getValueOfMap(options, "cancelTitle");
        String left = "" + Utils.getValueOfMap(options, "left");
        String attribute = "" + Utils.getValueOfMap(options, "attribute");
        String type = "" + Utils.getValueOfMap(options, "type");
        String qmorbj = "" + Utils.getValueOfMap(options, "qmorbj");
        String actualcnt = "" + Utils.getValueOfMap(options, "actualcnt");
        String freecnt = "" + Utils.getValueOfMap(options, "freecnt");
        String colormsg = "" + Utils.getValueOfMap(options, "colormsg");

        // Closes a default dialog still open from an earlier alert, so two of them are never
        // stacked.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // "scan" dialog: both buttons report "ok", so JS cannot tell them apart.
        if (!AbStrUtil.isEmpty(type) && "scan".equals(type)) {
            DialogUtil.showHintYanMaDialog(Constants.crtContext, false, title, message, okTitle, new CustomDialogButtonClickListener() {
                @Override
                public void leftButtonOnClickListener(Dialog dialog) {
                    plumap.put("result", "ok");
                    callback.invoke(plumap);
                    dialog.dismiss();
                }

                @Override
                public void rightButtonOnClickListener(Dialog dialog) {
                    plumap.put("result", "ok");
                    callback.invoke(plumap);
                    dialog.dismiss();
                }
            });
        } else if (!AbStrUtil.isEmpty(type) && "count".equals(type)) {
            // "count" dialog: the confirm button also returns the actualcnt value read back from
            // the dialog; the second value it supplies is not passed on.
            DialogUtil.showSelectQMorBJ(Constants.crtContext, false, qmorbj, actualcnt, freecnt, cancelTitle, okTitle, new CustomDialogQMorBjClickListener() {
                @Override
                public void leftButtonOnClickListener(Dialog dialog) {
                    plumap.put("result", "cancel");
                    callback.invoke(plumap);
                    dialog.dismiss();
                }

                @Override
                public void rightButtonOnClickListener(Dialog dialog, String actualcnt, String paycnt) {
                    plumap.put("result", "ok");
                    plumap.put("actualcnt", actualcnt);
                    callback.invoke(plumap);
                    dialog.dismiss();
                }
            });
        } else if (!AbStrUtil.isEmpty(type) && "mile".equals(type)) {
            DialogUtil.showHintMileDialog(Constants.crtContext, false, title, message, colormsg, okTitle, new CustomDialogButtonClickListener() {
                @Override
                public void leftButtonOnClickListener(Dialog dialog) {
                    plumap.put("result", "cancel");
                    callback.invoke(plumap);
                    dialog.dismiss();
                }

                @Override
                public void rightButtonOnClickListener(Dialog dialog) {
                    plumap.put("result", "ok");
                    callback.invoke(plumap);
                    dialog.dismiss();
                }
            });
        }else if (!AbStrUtil.isEmpty(type) && "retry".equals(type)) {
            DialogUtil.showReuploadDialog(Constants.crtContext, false, title, message, okTitle,new CustomDialogButtonClickListener() {
                @Override
                public void leftButtonOnClickListener(Dialog dialog) {
                    plumap.put("result", "cancel");
                    callback.invoke(plumap);
                    dialog.dismiss();
                }

                @Override
                public void rightButtonOnClickListener(Dialog dialog) {
                    plumap.put("result", "ok");
                    callback.invoke(plumap);
                    dialog.dismiss();
                }
            });
        } else {
            // With no attribute, the two-button variant with a cancel title is used and kept in
            // alertDialog; otherwise the overload without cancelTitle is shown and not kept.
            if (AbStrUtil.isEmpty(attribute)) {
                alertDialog = DialogUtil.showHintDialog(Constants.crtContext, false, title, message, left, cancelTitle, okTitle, new CustomDialogButtonClickListener() {
                    @Override
                    public void leftButtonOnClickListener(Dialog dialog) {
                        plumap.put("result", "cancel");
                        callback.invoke(plumap);
                        dialog.dismiss();
                    }

                    @Override
                    public void rightButtonOnClickListener(Dialog dialog) {
                        plumap.put("result", "ok");
                        callback.invoke(plumap);
                        dialog.dismiss();
                    }
                });
            } else {
                DialogUtil.showHintDialog(Constants.crtContext, false, title, message, left, okTitle, new CustomDialogButtonClickListener() {
                    @Override
                    public void leftButtonOnClickListener(Dialog dialog) {
                        plumap.put("result", "cancel");
                        callback.invoke(plumap);
                        dialog.dismiss();
                    }

                    @Override
                    public void rightButtonOnClickListener(Dialog dialog) {
                        plumap.put("result", "ok");
                        callback.invoke(plumap);
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Runs off the UI thread, so it sets the flag there and posts the dialog work to the UI
     * thread; Constants.crtContext must be an Activity for the cast to succeed.
     */
    @JSMethod(uiThread = false)
    public void loading(Map<String, Object> options) {
        Constants.loaddata = true;
        ((Activity) Constants.crtContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load(null);
            }
        });
    }

    /**
     * Replaces any existing loading dialog with a fresh one. It is shown only while
     * Constants.RL_LOAD is GONE; otherwise the dialog is created but left hidden. The options
     * argument is not read.
     */
    public static void load(Map<String, Object> options) {
        if (Constants.loading != null) {
            Constants.loading.dismiss();
        }
        Constants.loading = DialogUtil.showLoadingDialog(Constants.crtContext, "");
        if (Constants.RL_LOAD.getVisibility() == View.GONE)
            Constants.loading.show();
    }

    /**
     * Clears the loading flag and closes the current loading dialog; uploadImg also calls this
     * when an upload sequence ends.
     */
    @JSMethod(uiThread = false)
    public void rmloading() {
        Constants.loaddata = false;
        if (Constants.loading != null) {
            Constants.loading.dismiss();
        }
    }

    /**
     * Delivers the push message stored in DataConfig to the registered push callback, adding
     * errMsg "ok". An empty message or "{}" is skipped, and text that is not valid JSON is printed
     * and dropped. The stored message is not cleared here, so each call delivers it again.
     */
    public static void bdpushcback(DataConfig dConfig) {
        try {
            if (!AbStrUtil.isEmpty(dConfig.getPushMessage()) && !("{}").equals(dConfig.getPushMessage())) {
                JSONObject json = new JSONObject(dConfig.getPushMessage());
                json.put("errMsg", "ok");
                if (Constants.pushcallback != null) {
                    Constants.pushcallback.invoke(Utils.jsonToMap(json));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembers the callback in Constants.jscallback and opens the QR scanner; the scan result is
     * not returned from this method.
     */
    @JSMethod(uiThread = true)
    public void scanQRCode(final JSCallback callback) {
        Constants.jscallback = callback;
        if (Constants.crtContext != null) {
            // From Android 6.0 camera permission must be granted at runtime, so the scanner is
            // only opened after the user allows it; older versions open it directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Utils.requrestPermission(Constants.crtContext, Manifest.permission.CAMERA, new PermissionCallback() {
                    @Override
                    public void OnPermissionCallback(boolean isAllow) {
                        if (isAllow) {
                            Intent intent = new Intent(Constants.crtContext, MipcaActivityCapture.class);
                            Constants.crtContext.startActivity(intent);
                        } else {
                            Toast.makeText(Constants.crtContext, "您拒绝了访问“相机”权限，请在设置中打开", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                Intent intent = new Intent(Constants.crtContext, MipcaActivityCapture.class);
                Constants.crtContext.startActivity(intent);
            }
        }
    }

    /**
     * Reports { version: versionName }; if the package lookup fails the callback receives an empty
     * map.
     */
    @JSMethod(uiThread = true)
    public void getAppVersion(JSCallback callback) {
        PackageManager manager = Constants.crtContext.getPackageManager();
        PackageInfo info = null;
        plumap = new HashMap<>();
        try {
            info = manager.getPackageInfo(Constants.crtContext.getPackageName(), 0);
            plumap.put("version", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        callback.invoke(plumap);
    }

    /**
     * Offers a camera-or-album choice. type defaults to "more" and hadcount to "0"; hadcount is
     * parsed with Integer.parseInt, so a non-numeric value throws before the dialog appears.
     */
    @JSMethod(uiThread = true)
    public void chooseImage(Map<String, Object> mycount, final JSCallback callback) {
        Constants.jscallback = callback;
        if (Constants.crtContext != null) {
            String type;
            if (mycount.get("type") != null) {
                type = "" + mycount.get("type");
            } else {
                type = "more";
            }
            String hadcount = "0";
            if (mycount.get("hadcount") != null) {
                hadcount = "" + mycount.get("hadcount");
            }
            int cnt = Integer.parseInt(hadcount);
            final String pickType = type;
            DialogUtil.showUserPhotoDialog(Constants.crtContext, new BackCall() {
                @Override
                public void deal(int id, Object... params) {
                    switch (id) {
                        case R.id.dialog_user_photo:// 拍照
                            ((Dialog) params[0]).dismiss();
                            // The camera branch is only taken while external storage is mounted,
                            // since the photo is written to a file there.
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                requestPhotoPermission((Activity) Constants.crtContext);
                            } else {
                                Toast.makeText(mWXSDKInstance.getContext(), "请检查手机是否有SD卡", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case R.id.dialog_user_Album:// 我的相册
                            ((Dialog) params[0]).dismiss();
                            // The album picker receives how many images the page already has and
                            // the pick type.
                            pickImage(cnt, pickType, (Activity) Constants.crtContext);
                            break;
                    }
                }
            }, null);
        }
    }

    /**
     * Opens the OCR camera for "id_card" (front side) or "v_l" (general content); any other
     * cardType does nothing.
     */
    @JSMethod(uiThread = true)
    public void recognise(Map<String, Object> mycount, final JSCallback callback) {
        Constants.jscallback = callback;
        if (Constants.crtContext != null) {
            String cardType = "";
            if (mycount.get("cardType") != null) {
                cardType = "" + mycount.get("cardType");
            }
            plumap = new HashMap<>();
            if ("id_card".equals(cardType)) {
                // The output file name is built from Date.toString() plus a suffix and kept in
                // Constants.saveIdFilePath.
                Constants.saveIdFilePath = new Date().toString() + "_id.jpg";
                Intent intent = new Intent(Constants.crtContext, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                        FileUtil.getSaveFile(Constants.crtContext, Constants.saveIdFilePath).getAbsolutePath());
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
                ((Activity) Constants.crtContext).startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else if ("v_l".equals(cardType)) {
                Constants.saveCarFilePath = new Date().toString() + "_car.jpg";
                Intent intent = new Intent(Constants.crtContext, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                        FileUtil.getSaveFile(Constants.crtContext, Constants.saveCarFilePath).getAbsolutePath());
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL);
                ((Activity) Constants.crtContext).startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE);
            }
        }
    }

    /**
     * Opens the image detail screen; the options and callback are not used.
     */
    @JSMethod(uiThread = true)
    public void goPictureDetails(Map<String, Object> mycount, final JSCallback callback) {
        Intent intent = new Intent(Constants.crtContext, ShowImageDetailsActivity.class);
        Constants.crtContext.startActivity(intent);
    }

    /**
     * Compresses the single image at options.image and returns its Base64 text as ImgBase64 with
     * errMsg "ok", or errMsg "fail" if compression fails.
     */
    @JSMethod(uiThread = true)
    public void getImgBase64Str(Map<String, Object> mycount, final JSCallback callback) {
        if (Constants.crtContext != null) {
            String imagePath = "";
            if (mycount.get("image") != null) {
                imagePath = "" + mycount.get("image");
            }
            plumap = new HashMap<>();
            ArrayList<String> pathStringList = new ArrayList<String>();
            ArrayList<Boolean> distincts = new ArrayList<Boolean>();
            pathStringList.add(imagePath);
            distincts.add(true);
            compresscallback = new CompressCallback() {

                @Override
                public void compressCallback(String back) {

                }

                @Override
                public void compressCallback(Boolean succcess, List<File> imgs) {
                    // Only the first compressed file is encoded, matching the one path that was
                    // queued.
                    if (succcess) {
                        plumap.put("errMsg", "ok");
                        plumap.put("ImgBase64", getImgStr(imgs.get(0).toString()));
                        callback.invoke(plumap);
                    } else {
                        plumap.put("errMsg", "fail");
                        callback.invoke(plumap);
                    }
                }
            };
            new CompressAsyncTask(Constants.crtContext, pathStringList, distincts, compresscallback).execute();
        }
    }

    /**
     * 将图片转换成Base64编码的字符串
     */
    public String getImgStr(String imgFile) {
        //待处理的图片
        InputStream inputStream = null;
        byte[] data = null;
        try {
            inputStream = new FileInputStream(imgFile);
            data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //Base64编码
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * 请求相机权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPhotoPermission(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Utils.requrestPermission(activity, Manifest.permission.CAMERA, new PermissionCallback() {
                @Override
                public void OnPermissionCallback(boolean isAllow) {
                    if (isAllow) {
                        takePhoto(activity);
                    } else {
                        Toast.makeText(activity, "您拒绝了访问“相机”权限，请在设置中打开", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            try {
                Camera ca = Camera.open();
                ca.release();
                takePhoto(activity);
            } catch (Exception e) {
                DialogUtil.showHintNewDialog(Constants.crtContext, false, "请在设置中允许应用访问“相机”权限", "", "确定", new CustomDialogButtonClickListener() {
                    @Override
                    public void leftButtonOnClickListener(Dialog dialog) {

                    }

                    @Override
                    public void rightButtonOnClickListener(Dialog dialog) {
                        dialog.dismiss();
                        Intent intent = Utils.getAppDetailSettingIntent(Constants.crtContext);
                        Constants.crtContext.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * 拍照
     */
    private void takePhoto(Activity activity) {
        String timeStampFormat = "yyyyMMdd_HHmmss";
        String timeStamp = Utils.getCurrentTimes(timeStampFormat);
        String imageFileName = "IMG_" + timeStamp + ".png";
        File file = new File(WeexApplication.saveImagesFilePath, imageFileName);

        WeexApplication.mImageCaptureUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //FileProvider 适配
        Uri uriForFile = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = WeexApplication.mImageCaptureUri;
        } else {
            uri = uriForFile;
        }
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Sends an implicit intent with this action literal and request code 200, carrying the
     * existing image count and pick type as extras.
     */
    private void pickImage(int pathSize, String type, Activity activity) {
        Intent imgintent = new Intent("insusale.ACTION_MULTIPLE_PICK");
        imgintent.putExtra("pathSize", pathSize);
        imgintent.putExtra("type", type);
        activity.startActivityForResult(imgintent, 200);
    }

    @JSMethod(uiThread = true)
    public void setPushUserid(Map<String, Object> options) {

    }

    /**
     * Always returns "{}".
     */
    @JSMethod(uiThread = true)
    public String getPushMessage() {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @JSMethod(uiThread = true)
    public void clearPushMessage() {

    }


    /**
     * Uploads the images in imgs one at a time, starting at index i and recursing to i + 1 after
     * each success. With three images, indexes 0, 1 and 2 are sent in turn, and at 2 (length - 1)
     * the loading dialog is closed and errMsg "ok" goes to Constants.jscallback.
     */
    private void uploadImg(final JSONArray imgs, final int i, final String REVIEW_ID, final String cust_id, final String token) {
        try {
            // Each image is Base64 encoded by Utils.Bitmap2StrByBase64, and any "file:" text is
            // stripped from that result before it is sent. An empty array throws JSONException at
            // getString(0), which is printed and nothing is reported.
            QsNetUtil.requestDateUpdateImage(Constants.crtContext, "commonImageUpload", QsNetUtil.commonImageUploadHtml(Constants.crtContext, cust_id, token, REVIEW_ID, "review", "png", Utils.Bitmap2StrByBase64(imgs.getString(i), "" + i).replace("file:", ""), ""), new AbSoapListener() {
                @Override
                public void onSuccess(int statusCode, String updata) {
                    try {
                        JSONObject json = new JSONObject(updata);
                        int code = json.optInt("code", 1);
                        if (code == 0) {
                            if (imgs.length() - 1 == i) {
                                rmloading();
                                JSONObject json11 = new JSONObject();
                                json11.put("errMsg", "ok");
                                Constants.jscallback.invoke(Utils.jsonToMap(json11));
                            } else {
                                uploadImg(imgs, i + 1, REVIEW_ID, cust_id, token);
                            }
                        } else if (code == 100) {
                            backKey("", "login.js", false);
                            Toast.makeText(Constants.crtContext, "令牌失效，请重新登录", Toast.LENGTH_LONG).show();
                        } else {
                            rmloading();
                            Toast.makeText(Constants.crtContext, json.optString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    // Status 900 resends the same image with no limit on the number of attempts;
                    // any other failure ends the sequence with a toast.
                    if (statusCode == 900) {
                        uploadImg(imgs, i, REVIEW_ID, cust_id, token);
                    } else {
                        rmloading();
                        Toast.makeText(Constants.crtContext, content, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onTokenFail() {
                    backKey("", "login.js", false);
                    Toast.makeText(Constants.crtContext, "令牌失效，请重新登录", Toast.LENGTH_LONG).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses, then uploads, the images described in options and reports errMsg "ok", "lose" or
     * "fail" to the callback.
     */
    @JSMethod(uiThread = true)
    public void uploadImage(Map<String, Object> options, final JSCallback callback) {
        Constants.jscallback = callback;
        compress(options, callback);
    }

    /**
     * Needs localIds and types as JSON array text plus PROV_SID, TOKEN and TASK_ID. A missing key
     * makes toString throw a NullPointerException, which the JSONException handler does not catch.
     */
    private void compress(Map<String, Object> options, final JSCallback callback) {
        final Map<String, Object> map = new HashMap<>();
        try {
            final JSONArray imgs = new JSONArray(options.get("localIds").toString());
            final JSONArray types = new JSONArray(options.get("types").toString());
            final Map<String, String> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("PROV_SID", options.get("PROV_SID").toString());
            jsonObject.put("TOKEN", options.get("TOKEN").toString());
            jsonObject.put("TASK_ID", options.get("TASK_ID").toString());
            jsonObject.put("TYPES", types);
            params.put("params", jsonObject.toString());
            ArrayList<String> pathStringList = new ArrayList<>();
            ArrayList<Boolean> distincts = new ArrayList<>();
            // One flag per entry of types, in order: the three free-car types get false and every
            // other type gets true.
            for (int i = 0; i < types.length(); i++) {
                String type = (String) types.get(i);
                if (type.equals("free-car-others") || type.equals("free-car-qm") || type.equals("free-car-qm-repaired")) {
                    distincts.add(false);
                } else {
                    distincts.add(true);
                }
            }
            for (int i = 0; i < imgs.length(); i++) {
                pathStringList.add(((String) imgs.get(i)));
            }
            compresscallback = new CompressCallback() {

                @Override
                public void compressCallback(String back) {

                }

                @Override
                public void compressCallback(Boolean success, List<File> files) {
                    if (success) {
                        // The cast holds because params was created as a HashMap above.
                        upload((HashMap<String, String>) params, files, callback);
                    } else {
                        map.put("errMsg", "fail");
                        callback.invoke(map);
                    }
                }
            };
            new CompressAsyncTask(Constants.crtContext, pathStringList, distincts, compresscallback).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            map.put("errMsg", "fail");
            callback.invoke(map);
        }
    }

    /**
     * Copies the files into an array for the varargs execute call and posts them with params
     * through FileUploadAsyncTask.
     */
    private void upload(HashMap<String, String> params, List<File> files, final JSCallback callback) {
        final Map<String, Object> map = new HashMap<>();
        File[] datas = new File[files.size()];
        for (int i = 0; i < files.size(); i++) {
            datas[i] = files.get(i);
        }
        UploadCallback cback = new UploadCallback() {
            @Override
            public void postCallback(String back) {

            }

            @Override
            public void postCallback(String back, String imgpaths) {
                // An empty reply or the literal "fail" reports failure without parsing.
                if (AbStrUtil.isEmpty(back) || back.equals("fail")) {
                    map.put("errMsg", "fail");
                    callback.invoke(map);
                    return;
                }
                try {
                    // optInt defaults to -1, so a reply without a code is reported as "fail"; code
                    // 100 becomes "lose". A reply that is not JSON is printed and nothing is
                    // reported.
                    if (new JSONObject(back).optInt("code", -1) == 0) {
                        map.put("errMsg", "ok");
                        callback.invoke(map);
                    } else if (new JSONObject(back).optInt("code", -1) == 100) {
                        map.put("errMsg", "lose");
                        callback.invoke(map);
                    } else {
                        map.put("errMsg", "fail");
                        callback.invoke(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        new FileUploadAsyncTask(Constants.crtContext, params, cback).execute(datas);
    }

    /**
     * Draws options.code as a QR bitmap 290 dp wide and saves it as IMG_<timestamp>.png in
     * WeexApplication.saveBitmapFilePath. It reports { image: fileUri }, or an empty map on any
     * failure.
     */
    @JSMethod(uiThread = true)
    public void makeCodeImage(Map<String, Object> options, final JSCallback callback) {
        String url = options.get("code").toString();
        plumap = new HashMap<>();
        Bitmap bitmaps = null;
        try {
            bitmaps = Utils.createQRCode(url, DisplayUtil.dip2px(Constants.crtContext, 290));
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String dateStr = dateFormat.format(new Date());
            // This overwrites the same shared WeexApplication.mImageCaptureUri that takePhoto
            // sets.
            WeexApplication.mImageCaptureUri = Uri.fromFile(new File(WeexApplication.saveBitmapFilePath, "IMG_" + dateStr + ".png"));
            FileOutputStream fos = new FileOutputStream(WeexApplication.mImageCaptureUri.toString().replace("file://", ""));
            // The quality argument is ignored for lossless PNG output.
            bitmaps.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (WriterException e) {
            e.printStackTrace();
            callback.invoke(plumap);
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.invoke(plumap);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            callback.invoke(plumap);
            return;
        }
        plumap.put("image", WeexApplication.mImageCaptureUri.toString());
        callback.invoke(plumap);
    }

    @JSMethod(uiThread = true)
    public void clearCurrentKey(List<String> current) {//清除键值对
        // Keeps the list of keys in WeexApplication.clearCurrentKey.
        WeexApplication.clearCurrentKey = current;
    }

    @JSMethod(uiThread = true)
    public void clearFocus() {//清除view焦点
        // Making the container focusable and requesting focus for it draws focus away from
        // whichever view held it.
        Constants.crtContainer.setFocusable(true);
        Constants.crtContainer.setFocusableInTouchMode(true);
        Constants.crtContainer.requestFocus();
        Constants.crtContainer.requestFocusFromTouch();
    }

    @JSMethod(uiThread = true)
    public void openURL(Map<String, Object> options) {
        String url = "" + Utils.getValueOfMap(options, "url");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // If no installed app can handle ACTION_VIEW for the URL, startActivity throws
        // ActivityNotFoundException, and this method does not catch it.
        Constants.crtContext.startActivity(intent);
    }

    @JSMethod(uiThread = true)
    public void phone(Map<String, Object> options) {
        final String tel = "" + Utils.getValueOfMap(options, "tel");
        DialogUtil.showHintDialog(Constants.crtContext, true, "拨打电话", tel, "", "取消", "拨打", new CustomDialogButtonClickListener() {
            @Override
            public void leftButtonOnClickListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void rightButtonOnClickListener(Dialog dialog) {
                dialog.dismiss();
                try {
                    // ACTION_CALL dials at once rather than opening the dialer. Without the call
                    // permission startActivity throws, and the catch offers a dialog leading to
                    // the app settings page.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                    Constants.crtContext.startActivity(intent);
                } catch (Exception e) {
                    DialogUtil.showHintNewDialog(Constants.crtContext, false, "请在设置中允许应用访问“通话”权限", "", "确定", new CustomDialogButtonClickListener() {
                        @Override
                        public void leftButtonOnClickListener(Dialog dialog) {

                        }

                        @Override
                        public void rightButtonOnClickListener(Dialog dialog) {
                            dialog.dismiss();
                            Intent intent = Utils.getAppDetailSettingIntent(Constants.crtContext);
                            Constants.crtContext.startActivity(intent);
                        }
                    });
                }
            }
        });
    }


    /**
     * Finishes activities from the top of Constants.activityList. It does nothing while only one
     * activity remains, and refresh is only ever set to true here, never cleared.
     */
    public static void backKey(String index, String url, boolean refresh) {
        if (Constants.activityList.size() > 1) {
            if (refresh) {
                Constants.refresh = refresh;
            }
            int cnt = 1;
            if (!TextUtils.isEmpty(index.trim())) {
                // index holds a negative step count: "-2" gives cnt 2. A positive value such as
                // "1" gives -1, so the loop does not run, and a non-numeric value throws
                // NumberFormatException.
                cnt = -Integer.parseInt(index);
            }
            if (!TextUtils.isEmpty(url.trim()) && Constants.activityMap.containsKey(url)) {
                // A registered url overrides index. With list [A, B, C, D] and url mapped to B
                // (position 1), cnt = 3 - 1 = 2, so D and C are finished and B is left on top.
                cnt = (Constants.activityList.size() - 1) - Constants.activityList.indexOf(Constants.activityMap.get(url));
            }
            for (int i = 0; i < cnt; i++) {
                Constants.activityList.get(Constants.activityList.size() - 1).finish();
                // Each finished activity is also dropped from activityMap and the list, so later
                // lookups and size checks match the remaining stack.
                Constants.activityMap.values().remove(Constants.activityList.get(Constants.activityList.size() - 1));
                Constants.activityList.remove(Constants.activityList.size() - 1);
            }
        }
    }

    /**
     * Removes the storage keys named in session, a single key or a comma-separated list such as
     * "a,b" (removing a and b), then pops activities with the three-argument backKey.
     */
    public static void backKey(String index, String url, boolean refresh, WXStorageModule wXStorageModule, String session) {
        if (!TextUtils.isEmpty(session)) {
            if (session.indexOf(",") < 0) {
                wXStorageModule.removeItem(session, null);
            } else {
                String[] sessions = session.split(",");
                for (int i = 0; i < sessions.length; i++) {
                    wXStorageModule.removeItem(sessions[i], null);
                }
            }
        }
        backKey(index, url, refresh);
    }
}
