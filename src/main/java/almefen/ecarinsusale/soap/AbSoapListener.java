package almefen.ecarinsusale.soap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 类描述：SOAP请求的回调，所有回调都在创建监听器的线程（Looper）上执行
 */
public class AbSoapListener {

    private static final int START_MESSAGE = 0;
    private static final int SUCCESS_MESSAGE = 1;
    private static final int FAILURE_MESSAGE = 2;
    private static final int TOKEN_FAIL_MESSAGE = 3;

    //创建线程的消息处理器（该线程没有Looper时用主线程）
    private final Handler mHandler;

    public AbSoapListener() {
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Object[] obj = (Object[]) msg.obj;
                switch (msg.what) {
                    case START_MESSAGE:
                        onStart();
                        break;
                    case SUCCESS_MESSAGE:
                        onSuccess((Integer) obj[0], (String) obj[1]);
                        onFinish();
                        break;
                    case FAILURE_MESSAGE:
                        onFailure((Integer) obj[0], (String) obj[1], (Throwable) obj[2]);
                        onFinish();
                        break;
                    case TOKEN_FAIL_MESSAGE:
                        onTokenFail();
                        break;
                }
            }
        };
    }

    /** 开始请求 */
    public void onStart() {
    }

    /** 请求成功，content为服务器返回的内容 */
    public void onSuccess(int statusCode, String content) {
    }

    /** 请求失败 */
    public void onFailure(int statusCode, String content, Throwable error) {
    }

    /** 令牌失效 */
    public void onTokenFail() {
    }

    /** 请求结束（成功或失败之后） */
    public void onFinish() {
    }

    public void sendStartMessage() {
        mHandler.sendMessage(mHandler.obtainMessage(START_MESSAGE, null));
    }

    public void sendSuccessMessage(int statusCode, String content) {
        mHandler.sendMessage(mHandler.obtainMessage(SUCCESS_MESSAGE, new Object[]{statusCode, content}));
    }

    public void sendFailureMessage(int statusCode, String content, Throwable error) {
        mHandler.sendMessage(mHandler.obtainMessage(FAILURE_MESSAGE, new Object[]{statusCode, content, error}));
    }

    public void sendTokenFailMessage(int statusCode) {
        mHandler.sendMessage(mHandler.obtainMessage(TOKEN_FAIL_MESSAGE, new Object[]{statusCode}));
    }
}
