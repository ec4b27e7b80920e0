/*
 * Resolves a name inside the app's private files directory. It only builds the File object and
 * creates nothing on disk.
 */
package almefen.ecarinsusale.utils;

import android.content.Context;

import java.io.File;

/**
 * 拍摄（身份证、行驶证）文件的保存位置
 */
public class FileUtil {

    public static File getSaveFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }
}
