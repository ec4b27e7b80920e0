/*
 * Builds local file paths for downloaded content, using external storage when it is mounted and
 * the app cache directory otherwise, and creating the target folder if it is absent. Both path
 * builders first clean the given name with the shared helper. The apk variant names the file by
 * MD5.md5 of the cleaned name, while the other keeps the cleaned name. Each returns null for a
 * null or empty name, with the folder still created.
 */
package almefen.ecarinsusale.checkupdate;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class FileUtil {
    /**
     * 获取保存apk的路径
     */
    public static String getApkPath(Context mContext, String apkName) {
        File saveDir;
        String filePath = null;
        // When storage is not mounted, the cache directory is used instead.
        boolean sdCardExist = Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED);
        if(sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory();
            saveDir = new File(sdDir.getPath() + "/CarMaintenance/Apk/");
            if(!saveDir.exists()) {
                saveDir.mkdirs();
            }
        } else {
            File cacheDir = mContext.getCacheDir();
            saveDir = new File(cacheDir.getPath() + "/CarMaintenance/Apk/");
            if(!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }
        // The directory is already created at this point even when the name is rejected and null
        // is returned.
        if(apkName != null && !"".equals(apkName)) {
            String fileName_true = transactString(apkName);
            try {
                // Because the query is stripped before hashing, "a.apk?v=2" and "a.apk" map to the
                // same file.
                File file = new File(saveDir, MD5.md5(fileName_true));
                filePath = file.getPath();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    public static String getMD5FilePath(Context mContext, String fileName) {
        File saveDir;
        String filePath = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED);
        if(sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory();
            saveDir = new File(sdDir.getPath() + "/CarMaintenance/File/");
            if(!saveDir.exists()) {
                saveDir.mkdirs();
            }
        } else {
            File cacheDir = mContext.getCacheDir();
            saveDir = new File(cacheDir.getPath() + "/CarMaintenance/File/");
            if(!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }
        if(fileName != null && !"".equals(fileName)) {
            String fileName_true = transactString(fileName);
            // For example, " report.pdf?x=1" becomes "report.pdf" under the File folder.
            File file = new File(saveDir, fileName_true);
            filePath = file.getPath();
        }
        return filePath;
    }

    /**
     * Cuts the string off at the first "?" and trims surrounding whitespace.
     */
    private static String transactString(String imageUrl) {
        String imageUrl_true=imageUrl;
        // For "x.apk?v=3", the substring is "x.apk". A name without "?" is kept whole.
        if (imageUrl.indexOf('?')!= -1) {
            imageUrl_true = imageUrl.substring(0, imageUrl.indexOf('?'));
        }
        // Trimming runs after the cut, so spaces before the "?" are removed as well.
        imageUrl_true = imageUrl_true.trim(); // Remove blank
        return imageUrl_true;
    }
}
