/*
 * Sends SOAP 1.1 requests on a background executor and reports results through an AbSoapListener.
 * call checks network availability, reports a start and queues doCall. doCall builds the request
 * from the AbSoapParams pairs, adds a header element carrying fixed token text, posts it with the
 * timeout captured when call started, and turns the reply into token-failure, success or failure
 * messages. The context and executor are static, so each new client replaces them for every
 * instance.
 */
package almefen.ecarinsusale.soap;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import almefen.ecarinsusale.soaputils.AbAppConfig;
import almefen.ecarinsusale.soaputils.AbAppException;
import almefen.ecarinsusale.soaputils.AbThreadFactory;
import almefen.ecarinsusale.utils.AbAppUtil;

/**
 * 类描述：SOAP协议客户端,默认timeout10000ms
 * 功能详细描述：SOAP协议客户端,默认timeout10000ms
 */
public class AbSoapClient {

    /**
     * 线程池.
     */
    public static Executor mExecutorService = null;
    /**
     * TIMEOUT.
     */
    public static final int DEFAULT_SOCKET_TIMEOUT = 10 * 1000;
    //设置.net平台的不一样的地方
    private boolean mDotNet = true;
    //参数集合
    private AbSoapParams mParams = null;
    //超时
    private int mTimeout = DEFAULT_SOCKET_TIMEOUT;
    //上下文
    private static Context mContext = null;

    /**
     * 功能描述：构造器.
     */
    public AbSoapClient(Context context) {
        // Static field, so the most recently constructed client's context is the one every
        // instance uses for the network check.
        mContext = context;
        mExecutorService = AbThreadFactory.getExecutorService();
    }

    /**
     * 功能描述：SOAP协议调用.
     *
     * @param url             URL
     * @param nameSpace       命名空间
     * @param methodName      调用方法
     * @param params          参数
     * @param responseHandler 响应
     */
    public void call(final String url, final String nameSpace, final String methodName, final AbSoapParams params, final AbSoapListener responseHandler) {
        mParams = params;
        // Read now, so an overlapping call that sets another timeout does not change this one.
        final int timeout = mTimeout;
        if (!AbAppUtil.isNetworkAvailable(mContext)) {
            // With no network, the call fails at once with code 600 on the calling thread and no
            // start message is sent.
            responseHandler.sendFailureMessage(600, AbAppConfig.CONNECT_EXCEPTION, new AbAppException(AbAppConfig.CONNECT_EXCEPTION));
        } else {
            responseHandler.sendStartMessage();
            // doCall catches and reports its own exceptions; this catch only logs anything thrown
            // beyond that, such as from the listener's failure handler.
            mExecutorService.execute(new Runnable() {
                public void run() {
                    try {
                        doCall(url, nameSpace, methodName, params, responseHandler, timeout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs on the executor thread. Any exception, from building, transport, timeout or JSON
     * parsing, ends in failure code 900.
     */
    public void doCall(String url, String nameSpace, String methodName, AbSoapParams params, AbSoapListener listener, int timeout, Object... obj) {
        try {
            String soapHeaderStr = "YOUR_SOAP_TOKEN";
            //创建SOAP对象
            SoapObject request = new SoapObject(nameSpace, methodName);
            //向SOAP对象添加参数
            List<BasicNameValuePair> paramsList = params.getParamsList();
            for (NameValuePair nameValuePair : paramsList) {
                // Each pair becomes one request property, in list order.
                request.addProperty(nameValuePair.getName(), nameValuePair.getValue());
            }
            //加入SOAP头部信息
            Element header = new Element().createElement(nameSpace, "SoapHeader");
            Element[] headers = new Element[1];
            headers[0] = header;
            // The header is a single element named SoapHeader in the request namespace, and its
            // only content is the token text.
            headers[0].addChild(Node.TEXT, soapHeaderStr);
            //动态生成Envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.headerOut = headers;
            envelope.bodyOut = request;
            // With dotNet true, the default, ksoap2 adjusts the envelope's serialization for .NET
            // services.
            envelope.dotNet = mDotNet;
            envelope.setOutputSoapObject(request);

            Log.d("+++++=", request.toString());
            HttpTransportSE transport = new HttpTransportSE(url, timeout);
            transport.debug = true;
            // The SOAPAction is a plain concatenation: nameSpace "urn:x/" and methodName "List"
            // give "urn:x/List", and a namespace without a trailing separator gets none.
            transport.call(nameSpace + methodName, envelope);

            // The first property of the response body is taken as the JSON result text; a body
            // that is not a SoapObject ends in failure 900.
            String result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
            // 返回码100时通知令牌失效
            JSONObject object = new JSONObject(result);
            // A reply that is not valid JSON, or that lacks an integer "code", throws here and is
            // reported as failure 900 rather than success.
            int code = object.getInt("code");
            if(code==100){
                // The token failure is sent first, and a success message with the same result
                // still follows.
                listener.sendTokenFailMessage(code);
            }

            if (result != null) {
                // The 200 here is fixed and only means the SOAP call went through, whatever "code"
                // the reply held.
                listener.sendSuccessMessage(200, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.sendFailureMessage(900, AbAppConfig.UNTREATED_EXCEPTION, new AbAppException(AbAppConfig.UNTREATED_EXCEPTION));
        }
    }

    /**
     * 功能描述：设置超时.
     *
     * @param timeout 超时
     */
    public void setTimeout(int timeout) {
        // Affects only calls started afterwards, since call copies the value when it starts.
        this.mTimeout = timeout;
    }


    public boolean isDotNet() {
        return mDotNet;
    }

    //设置软件环境
    public void setDotNet(boolean dotNet) {
        mDotNet = dotNet;
    }


}
