/*
 * Groups unrelated static helpers for JSON, files, networking, permissions, QR codes and images.
 * Only the permission helpers share state. requrestPermission stores each callback under a fresh
 * request code, and onRequestPermissionsResult must be fed the system's answer so it can remove
 * and invoke that callback. download and unZip do blocking I/O on the calling thread.
 */
package almefen.ecarinsusale.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 通用工具
 */
public class Utils {

    /** 等待系统答复的权限请求：请求码对应回调 */
    private static final Map<Integer, PermissionCallback> permissionCallbacks = new HashMap<>();
    /**
     * Request codes start at 1000 and grow by one per request, so overlapping requests each get
     * their own entry in permissionCallbacks.
     */
    private static int permissionRequestCode = 1000;

    /** 取 map 中的值，没有时为空字符串 */
    public static String getValueOfMap(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        // A null map, a missing key and a null value all yield "". Any other value goes through
        // toString; for example, an Integer 5 becomes "5".
        return value == null ? "" : value.toString();
    }

    /** JSONObject 转为 Map（数组转为 List） */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value passes through jsonValue, so nested objects and arrays become Maps and
            // Lists at every depth.
            map.put(key, jsonValue(json.opt(key)));
        }
        return map;
    }

    private static Object jsonValue(Object value) {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(jsonValue(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes a Java null. Strings, numbers and booleans pass through
        // unchanged.
        return value == JSONObject.NULL ? null : value;
    }

    public static boolean isNetworkAvailable(Context context) {
        return AbAppUtil.isNetworkAvailable(context);
    }

    /**
     * 解压 zip（assets 中的或磁盘上的）到目录
     */
    public static void unZip(Context context, String zipFile, String outDir, boolean isAssets) throws IOException {
        // isAssets decides whether zipFile is read as an asset name or as a filesystem path.
        InputStream in = isAssets ? context.getAssets().open(zipFile) : new FileInputStream(zipFile);
        ZipInputStream zip = new ZipInputStream(in);
        try {
            byte[] buf = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Entry names resolve relative to outDir, so "pages/a.js" lands at
                // outDir/pages/a.js.
                File file = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created for every file, because a zip may list a file before
                // its directory entry or without one.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // ZipInputStream reports the end of the current entry, not of the archive, so
                    // this loop copies exactly one entry.
                    for (int n; (n = zip.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /** 删除文件或整个目录 */
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children are deleted first because a directory must be empty before delete can succeed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** 下载文件到 path，成功返回 true */
    public static boolean download(String url, String path) {
        try {
            // Any IOException, including a timeout after 15 s, is caught below and turns the
            // result into false.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 returns false before a file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File file = new File(path);
            // Creates the destination's folders. The download then replaces any file already at
            // path.
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 申请权限：已有时立即回调 true，否则向系统申请，答复经 BaseActivity.onRequestPermissionsResult 回调
     */
    public static void requrestPermission(Context context, String permission, PermissionCallback callback) {
        // A permission already granted answers synchronously with true, and no system prompt
        // appears.
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.OnPermissionCallback(true);
            }
        } else if (context instanceof Activity) {
            // Only an Activity can show the system prompt. The callback is stored under the new
            // code so the later answer can find it; with a null callback the request is still made
            // but nothing is stored.
            int requestCode = permissionRequestCode++;
            if (callback != null) {
                permissionCallbacks.put(requestCode, callback);
            }
            ((Activity) context).requestPermissions(new String[]{permission}, requestCode);
        } else if (callback != null) {
            // Without an Activity the permission cannot be requested, so the callback gets false
            // at once.
            callback.OnPermissionCallback(false);
        }
    }

    /** 系统对权限申请的答复 */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // remove makes each callback fire at most once, and an unknown or already-handled code is
        // ignored.
        PermissionCallback callback = permissionCallbacks.remove(requestCode);
        if (callback != null) {
            // Only the first result is checked, because requrestPermission always asks for exactly
            // one permission. An empty array counts as denied.
            callback.OnPermissionCallback(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /** manifest 中 application 的 meta-data */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the application has no meta-data, or when the key is absent or is
            // not a string.
            return ai.metaData == null ? null : ai.metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 设备号（IMEI），无权限时为 null */
    @SuppressWarnings("deprecation")
    public static String getDeviceMsg(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission, getDeviceId throws SecurityException, which
            // becomes null.
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** 生成 size×size 的二维码，黑码白底 */
    public static Bitmap createQRCode(String text, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // MARGIN 1 leaves a one-module quiet zone, and the UTF-8 character set lets non-ASCII text
        // be encoded.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Pixels are row-major: (x, y) sits at y*size+x. For example, with size 200, the
                // point (3, 2) is entry 403.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

    public static String getCurrentTimes(String format) {
        // A new formatter per call means no SimpleDateFormat instance, which is not thread-safe,
        // is shared with background callers such as CompressAsyncTask. The default locale and time
        // zone apply.
        return new SimpleDateFormat(format).format(new Date());
    }

    /**
     * 图片（路径可带 file://）转为 JPEG 的 Base64 字符串
     */
    public static String Bitmap2StrByBase64(String path, String name) throws IOException {
        String file = path.replace("file://", "");
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        if (bitmap == null) {
            // A missing or undecodable file raises IOException instead of returning null; name is
            // used only in this message.
            throw new IOException("can't read picture " + name + ": " + file);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Whatever the source format, the image is re-encoded as JPEG at quality 80. NO_WRAP keeps
        // the Base64 text on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** 本应用的系统设置页 */
    public static Intent getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a non-Activity context, such as the application context, start this
        // intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
