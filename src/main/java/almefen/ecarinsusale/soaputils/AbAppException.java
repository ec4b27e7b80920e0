package almefen.ecarinsusale.soaputils;

/**
 * 类描述：网络请求失败时交给回调的异常
 */
public class AbAppException extends Exception {

    public AbAppException(String message) {
        super(message);
    }
}
