/*
 * Posts text fields and files as one multipart/form-data request on a background thread, then
 * hands the result to the callback on the main thread. doInBackground first records the
 * comma-joined absolute paths of the files. It then writes the body part by part with a random
 * boundary and, when the server answers 200, reads the whole reply as UTF-8. Any other status or
 * an IOException makes the result "fail", and the paths string is passed along in both cases.
 */
package almefen.ecarinsusale.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传：后台以 multipart/form-data 把参数和文件提交到 Constants.UPLOAD_URL，
 * 完成后在主线程把服务器的答复（失败时为 "fail"）和文件路径交给回调
 */
public class FileUploadAsyncTask extends AsyncTask<File, Void, String> {

    private static final String LINE_END = "\r\n";

    private Context mContext;
    private Map<String, String> params;
    private UploadCallback callback;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background step completes. A typical value is "/a/1.jpg,/a/2.jpg".
     */
    private String imgpaths = "";

    public FileUploadAsyncTask(Context context, Map<String, String> params, UploadCallback callback) {
        this.mContext = context;
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(File... files) {
        StringBuilder paths = new StringBuilder();
        for (File file : files) {
            if (paths.length() > 0) {
                paths.append(",");
            }
            paths.append(file.getAbsolutePath());
        }
        imgpaths = paths.toString();

        // The boundary comes from a fresh UUID, so each request uses a different separator.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(Constants.UPLOAD_URL).openConnection();
            // Connecting waits at most 15 s and each read at most 60 s. Exceeding either throws an
            // IOException, which yields "fail".
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // 文本参数
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is "--boundary", a Content-Disposition naming the field, a
                    // content type, a blank line, the UTF-8 value and a closing CRLF.
                    out.write(("--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                            + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END).getBytes("UTF-8"));
                    out.write(entry.getValue().getBytes("UTF-8"));
                    out.write(LINE_END.getBytes("UTF-8"));
                }
            }
            // 文件
            byte[] buffer = new byte[8192];
            for (File file : files) {
                // Every file goes under the same field name "file" and is labelled image/jpeg
                // whatever its content; only the filename differs.
                out.write(("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: image/jpeg" + LINE_END + LINE_END).getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    int len;
                    // Copies the file in 8 KB chunks, so a large image is never held in memory
                    // whole.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
                out.write(LINE_END.getBytes("UTF-8"));
            }
            // The closing delimiter carries two trailing hyphens, which mark the end of the
            // multipart body.
            out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            // getResponseCode waits for the server's answer, so it comes only after the body has
            // been flushed and closed.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "fail";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int len;
            while ((len = in.read(buffer)) != -1) {
                reply.write(buffer, 0, len);
            }
            in.close();
            // The whole reply is buffered before decoding, so UTF-8 characters split across read
            // chunks decode correctly.
            return reply.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "fail";
        } finally {
            if (conn != null) {
                // Disconnect runs on every path, including the early "fail" return for a non-200
                // status.
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread with the server text or "fail", plus the comma-joined paths.
        callback.postCallback(result, imgpaths);
    }
}
