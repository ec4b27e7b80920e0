/* Stand-in for the Baidu OCR SDK's entry point (a network recogniser that can't be had). The token answers
 * for a non-empty API key / secret key pair; no served package reads printed Chinese, so the recognisers read
 * the card's words from a QR code in the picture (zxing): its text is a JSON object of field name -> text.
 * A picture without one answers error 216630 "recognize error". Requests run one at a time on a worker
 * thread and answer on the main thread, as a network SDK does. */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.sdk.model.Word;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OCR {
    static final int ERROR_TOKEN = 110;
    static final int ERROR_IMAGE = 216201;
    static final int ERROR_RECOGNIZE = 216630;

    private static OCR instance;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ocr-worker");
        t.setDaemon(true);
        return t;
    });

    private String token; // written and read on the worker thread only

    private interface Job<T> {
        T call() throws OCRError;
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** Without keys (no licence file here) the token can't be had. */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        initAccessTokenWithAkSk(listener, context, null, null);
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context,
                                        String ak, String sk) {
        // No server is asked, so any non-empty pair gets a token, where the SDK fails on keys its
        // service rejects.
        run(listener, () -> {
            if (ak == null || ak.isEmpty() || sk == null || sk.isEmpty()) {
                throw new OCRError(ERROR_TOKEN, "no API key / secret key");
            }
            token = UUID.nameUUIDFromBytes((ak + ":" + sk + ":" + System.nanoTime()).getBytes()).toString();
            return new AccessToken(token);
        });
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        run(listener, () -> {
            JSONObject words = readWords(params.getImageFile());
            return new IDCardResult(word(words, "公民身份号码"), word(words, "姓名"));
        });
    }

    /** Answers {"words_result_num": n, "words_result": {field: {"words": text}}} as JSON text. */
    public void recognizeVehicleLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        run(listener, () -> {
            JSONObject words = readWords(params.getImageFile());
            try {
                JSONObject result = new JSONObject();
                for (Iterator<String> keys = words.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    result.put(key, new JSONObject().put("words", words.getString(key)));
                }
                JSONObject answer = new JSONObject();
                answer.put("words_result_num", result.length());
                answer.put("words_result", result);
                // The answer lacks the log_id field that the service sends with every result.
                return new OcrResponseResult(answer.toString());
            } catch (JSONException e) {
                throw new OCRError(ERROR_RECOGNIZE, "recognize error");
            }
        });
    }

    private <T> void run(OnResultListener<T> listener, Job<T> job) {
        WORKER.execute(() -> {
            T result = null;
            OCRError error = null;
            try {
                result = job.call();
            } catch (OCRError e) {
                error = e;
            }
            T answer = result;
            OCRError failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (failure != null) {
                    listener.onError(failure);
                } else {
                    listener.onResult(answer);
                }
            });
        });
    }

    private JSONObject readWords(File file) throws OCRError {
        if (token == null) {
            throw new OCRError(ERROR_TOKEN, "access token invalid or no longer valid");
        }
        Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            throw new OCRError(ERROR_IMAGE, "image format error");
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            return new JSONObject(new QRCodeReader().decode(image, hints).getText());
        } catch (ReaderException | JSONException e) {
            throw new OCRError(ERROR_RECOGNIZE, "recognize error");
        }
    }

    private static Word word(JSONObject words, String field) {
        return words.has(field) ? new Word(words.optString(field)) : null;
    }
}
