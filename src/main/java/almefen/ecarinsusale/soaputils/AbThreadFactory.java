package almefen.ecarinsusale.soaputils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 类描述：网络请求共用的线程池
 */
public class AbThreadFactory {

    private static ExecutorService mExecutorService = null;

    /**
     * 功能描述：获取线程池（全局唯一）
     */
    public static synchronized ExecutorService getExecutorService() {
        if (mExecutorService == null) {
            final AtomicInteger count = new AtomicInteger();
            mExecutorService = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "AbSoap #" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return mExecutorService;
    }
}
