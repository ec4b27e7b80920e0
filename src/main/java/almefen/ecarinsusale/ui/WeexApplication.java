package almefen.ecarinsusale.ui;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.taobao.weex.WXSDKEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import almefen.ecarinsusale.component.MyBDMap;
import almefen.ecarinsusale.component.MyListView;
import almefen.ecarinsusale.component.MyQRCodeImageView;
import almefen.ecarinsusale.module.WXEventModule;
import almefen.ecarinsusale.module.WXStorageModule;

/**
 * 应用：建立目录，初始化 weex 并注册模块、组件，初始化图片加载
 */
public class WeexApplication extends Application {

    /** 页面（js）解压目录 */
    public static File saveJsFilePath;
    /** 拍照目录 */
    public static File saveImagesFilePath;
    /** 生成的图片（二维码）目录 */
    public static File saveBitmapFilePath;
    /** 启动时为 true：首页做首次解压、检查升级等启动工作后置为 false */
    public static boolean updateToast;
    /** 拍照或二维码图片的地址 */
    public static Uri mImageCaptureUri;
    /** tabbar.js 每次显示时从 storage 清除的键 */
    public static List<String> clearCurrentKey = new ArrayList<>();
    public static boolean PERMISSION_SET_REQUEST = true;

    @Override
    public void onCreate() {
        super.onCreate();
        updateToast = true;
        saveJsFilePath = new File(getFilesDir(), "merchant");
        saveImagesFilePath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images");
        saveBitmapFilePath = new File(getFilesDir(), "bitmaps");
        saveJsFilePath.mkdirs();
        saveImagesFilePath.mkdirs();
        saveBitmapFilePath.mkdirs();

        WXSDKEngine.initialize(this);
        WXSDKEngine.registerModule("event", WXEventModule.class);
        WXSDKEngine.registerModule("storage", WXStorageModule.class);
        WXSDKEngine.registerComponent("bdmap", MyBDMap.class);
        WXSDKEngine.registerComponent("swipe-list", MyListView.class);
        WXSDKEngine.registerComponent("qrcode", MyQRCodeImageView.class);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
