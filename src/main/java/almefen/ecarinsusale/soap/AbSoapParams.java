package almefen.ecarinsusale.soap;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：SOAP请求参数，按加入的顺序发送
 */
public class AbSoapParams {

    //参数集合（保持插入顺序）
    private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();

    /**
     * 功能描述：加入参数，同名参数替换旧值
     *
     * @param key   参数名
     * @param value 参数值
     */
    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    /**
     * 功能描述：获取参数列表
     *
     * @return 参数列表
     */
    public List<BasicNameValuePair> getParamsList() {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }
}
