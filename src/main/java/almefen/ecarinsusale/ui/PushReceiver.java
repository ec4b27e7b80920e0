package almefen.ecarinsusale.ui;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

import almefen.ecarinsusale.module.WXEventModule;
import almefen.ecarinsusale.utils.DataConfig;

/**
 * 百度推送：保存收到的透传消息并交给注册了 bdpush 的页面
 */
public class PushReceiver extends PushMessageReceiver {

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        DataConfig dConfig = new DataConfig(context);
        dConfig.setPushMessage(message);
        WXEventModule.bdpushcback(dConfig);
    }
}
