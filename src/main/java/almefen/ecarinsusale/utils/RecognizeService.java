/*
 * Sends an image file to the Baidu OCR SDK for vehicle-license recognition and forwards the
 * outcome through a single-method listener. Success and failure both arrive through onResult.
 * Success carries the SDK's raw JSON text, and failure carries "[code] message", so a listener
 * must tell the two apart from the text itself.
 */
package almefen.ecarinsusale.utils;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import java.io.File;

/**
 * 百度OCR识别服务
 */
public class RecognizeService {

    public interface ServiceListener {
        void onResult(String result);
    }

    /**
     * 行驶证识别：成功回调识别结果的 JSON 文本（含 words_result），失败回调错误码与错误信息
     */
    public static void recVehicleLicense(Context ctx, String filePath, final ServiceListener listener) {
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(filePath));
        OCR.getInstance(ctx).recognizeVehicleLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                listener.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                listener.onResult("[" + error.getErrorCode() + "] " + error.getMessage());
            }
        });
    }
}
