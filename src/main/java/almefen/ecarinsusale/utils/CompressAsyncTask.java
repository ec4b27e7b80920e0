/*
 * Shrinks a batch of image files on a background thread, writes each one as a JPEG into a
 * "compress" folder under the app cache, and reports on the main thread. doInBackground walks the
 * paths in order and picks the size limit and quality for each image from its flag. It then hands
 * each image to compress. The first image that cannot be read or written aborts the whole batch,
 * so the callback gets either every output file in input order or false with null.
 */
package almefen.ecarinsusale.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片压缩：后台把每张图片缩小并存为 JPEG（应用自己的目录），完成后在主线程回调
 */
public class CompressAsyncTask extends AsyncTask<Void, Void, List<File>> {

    // 清晰图（标记为 true）与普通图的最长边和压缩质量
    private static final int DISTINCT_MAX_SIDE = 1280;
    private static final int DISTINCT_QUALITY = 85;
    private static final int NORMAL_MAX_SIDE = 800;
    private static final int NORMAL_QUALITY = 60;

    private Context mContext;
    private ArrayList<String> paths;
    private ArrayList<Boolean> distincts;
    private CompressCallback callback;

    public CompressAsyncTask(Context context, ArrayList<String> paths, ArrayList<Boolean> distincts, CompressCallback callback) {
        this.mContext = context;
        this.paths = paths;
        this.distincts = distincts;
        this.callback = callback;
    }

    @Override
    protected List<File> doInBackground(Void... voids) {
        File dir = new File(mContext.getCacheDir(), "compress");
        dir.mkdirs();
        // One timestamp is shared by the whole batch, and the index suffix keeps names unique. For
        // example, the third image becomes IMG_<time>_2.jpg.
        String time = Utils.getCurrentTimes("yyyyMMddHHmmssSSS");
        List<File> files = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            // 没有对应标记的图片按清晰图处理
            boolean distinct = i >= distincts.size() || distincts.get(i);
            File out = new File(dir, "IMG_" + time + "_" + i + ".jpg");
            if (!compress(paths.get(i).replace("file://", ""), out, distinct)) {
                return null;
            }
            files.add(out);
        }
        return files;
    }

    @Override
    protected void onPostExecute(List<File> files) {
        if (files != null) {
            callback.compressCallback(true, files);
        } else {
            callback.compressCallback(false, null);
        }
    }

    /**
     * 按最长边缩小并存为 JPEG，图片读不出时返回 false
     */
    private static boolean compress(String path, File out, boolean distinct) {
        int maxSide = distinct ? DISTINCT_MAX_SIDE : NORMAL_MAX_SIDE;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only decode fills outWidth and outHeight without allocating pixels. A
        // non-positive size means the file could not be decoded as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        // 先用 inSampleSize 粗略缩小，省内存
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample while the halved side still reaches the target. A 4000x3000 photo
        // stops at sample 2 (about 2000x1500) for 1280, and at sample 4 (about 1000x750) for 800.
        while (side / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        // A fresh Options object is needed because the previous one still has inJustDecodeBounds
        // set.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        // 再精确缩放到最长边
        side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > maxSide) {
            // Both sides are scaled by maxSide/side so the aspect ratio holds; for example,
            // 2000x1500 becomes 1280x960. Math.max keeps a very thin image from getting a zero
            // side.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, bitmap.getWidth() * maxSide / side),
                    Math.max(1, bitmap.getHeight() * maxSide / side), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, distinct ? DISTINCT_QUALITY : NORMAL_QUALITY, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and on failure, so the bitmap is always released once the JPEG
            // attempt ends.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
