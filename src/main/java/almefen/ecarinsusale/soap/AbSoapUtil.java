package almefen.ecarinsusale.soap;

import android.content.Context;

/**
 * 类描述：SOAP调用
 */
public class AbSoapUtil {

    private static AbSoapUtil mAbSoapUtil = null;
    private AbSoapClient mClient = null;

    /**
     * The context passed on first use is the only one kept. Later getInstance calls ignore their
     * context.
     */
    private AbSoapUtil(Context context) {
        mClient = new AbSoapClient(context);
    }

    /**
     * 功能描述：获取单例
     *
     * @return AbSoapUtil
     */
    public static AbSoapUtil getInstance(Context context) {
        // Checks once without the lock and again inside it, so only one instance is created.
        if (mAbSoapUtil == null) {
            synchronized (AbSoapUtil.class) {
                if (mAbSoapUtil == null) {
                    mAbSoapUtil = new AbSoapUtil(context);
                }
            }
        }
        return mAbSoapUtil;
    }

    /**
     * 功能描述：SOAP协议调用
     *
     * @param url             地址
     * @param nameSpace       命名空间
     * @param methodName      方法名称
     * @param params          参数
     * @param responseHandler 回调事件
     */
    public void call(String url, String nameSpace, String methodName, AbSoapParams params, AbSoapListener responseHandler) {
        mClient.call(url, nameSpace, methodName, params, responseHandler);
    }

    /**
     * 功能描述：设置超时
     *
     * @param timeout 超时
     */
    public void setTimeout(int timeout) {
        // Changes the one shared client, so every later call uses the new timeout.
        mClient.setTimeout(timeout);
    }

    /**
     * 功能描述：设置软件环境
     *
     * @param dotNet 是否.net平台
     */
    public void setDotNet(boolean dotNet) {
        mClient.setDotNet(dotNet);
    }

}
