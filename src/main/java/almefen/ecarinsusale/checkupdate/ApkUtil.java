package almefen.ecarinsusale.checkupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本升级：下载并安装apk
 */
public class ApkUtil {

    public static final int DOWN_START = 9003;    //开始下载，obj为文件大小
    public static final int DOWN_PROGRESS = 9004; //下载中，obj为已下载大小
    public static final int DOWN_OVER = 9005;     //下载完成
    public static final int DOWN_ERROR = 9006;    //下载失败

    /**
     * 在子线程下载apk到 FileUtil.getApkPath(context, apkName)，通过handler通知进度
     */
    public void down_apk(final Context context, final String url, final String apkName, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    File file = new File(FileUtil.getApkPath(context, apkName));
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    long length = conn.getContentLength();
                    handler.sendMessage(handler.obtainMessage(DOWN_START, Long.valueOf(length)));
                    InputStream is = conn.getInputStream();
                    OutputStream os = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        int n;
                        while ((n = is.read(buf)) != -1) {
                            os.write(buf, 0, n);
                            done += n;
                            handler.sendMessage(handler.obtainMessage(DOWN_PROGRESS, Long.valueOf(done)));
                        }
                    } finally {
                        os.close();
                        is.close();
                    }
                    handler.sendEmptyMessage(DOWN_OVER);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(DOWN_ERROR);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 打开系统安装界面安装已下载的apk（Android 7.0及以上通过FileProvider授权读取）
     */
    public void install_apk(Context context, String apkName) {
        File file = new File(FileUtil.getApkPath(context, apkName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "almefen.ecarinsusale.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
