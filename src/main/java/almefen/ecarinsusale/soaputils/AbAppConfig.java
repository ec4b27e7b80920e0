package almefen.ecarinsusale.soaputils;

/**
 * 类描述：网络请求的提示信息
 */
public class AbAppConfig {

    /** 没有可用网络 */
    public static final String CONNECT_EXCEPTION = "无法连接到网络，请检查网络设置";

    /** 服务器无回应或回答无法处理 */
    public static final String UNTREATED_EXCEPTION = "服务器繁忙，请稍后再试";
}
