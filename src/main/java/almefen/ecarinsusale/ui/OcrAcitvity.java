package almefen.ecarinsusale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import almefen.ecarinsusale.utils.DisplayUtil;
import almefen.ecarinsusale.utils.FileUtil;
import almefen.ecarinsusale.utils.RecognizeService;

/**
 * 行驶证识别页面：拍摄行驶证，识别后显示识别出的文字
 */
public class OcrAcitvity extends Activity {

    private static final int REQUEST_CODE_VEHICLE_LICENSE = 120;
    private static final String SAVE_NAME = "ocr_vehicle_license.jpg"; //拍摄文件名

    private TextView tv_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        tv_result = new TextView(this);
        int padding = DisplayUtil.dip2px(this, 15);
        tv_result.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(tv_result);
        setContentView(scrollView);
        if (savedInstanceState == null) {
            //跳转拍摄页面
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, FileUtil.getSaveFile(this, SAVE_NAME).getAbsolutePath());
            intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL);
            startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_VEHICLE_LICENSE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            //取消拍摄，关闭页面
            finish();
            return;
        }
        tv_result.setText("识别中...");
        RecognizeService.recVehicleLicense(this, FileUtil.getSaveFile(this, SAVE_NAME).getAbsolutePath(), new RecognizeService.ServiceListener() {
            @Override
            public void onResult(String result) {
                tv_result.setText(showWords(result));
            }
        });
    }

    //识别结果的每一项显示为“名称：文字”一行；识别失败时显示错误信息
    private String showWords(String result) {
        try {
            JSONObject words = new JSONObject(result).getJSONObject("words_result");
            StringBuilder sb = new StringBuilder();
            Iterator<String> keys = words.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                sb.append(key).append("：").append(words.getJSONObject(key).optString("words")).append("\n");
            }
            return sb.toString();
        } catch (JSONException e) {
            return "识别失败：" + result;
        }
    }
}
