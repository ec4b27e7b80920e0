/*
 * Checks how a page's request travels through QsNetUtil and AbSoapClient to the local SOAP server,
 * and how the answer or failure comes back to its caller. Requests go either as a request event
 * through AppRunner.call, answered in an AppRunner.Answers, or straight through QsNetUtil with an
 * AbSoapListener. Where timing matters, AbSoapClient's static mExecutorService is replaced by a
 * list, so tasks are only queued and the test then runs them in a chosen order or on a chosen
 * thread. Each test launches its own MainActivity, and tearDown stops the server.
 */
package almefen.ecarinsusale.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import almefen.ecarinsusale.soap.AbSoapClient;
import almefen.ecarinsusale.soap.AbSoapListener;
import almefen.ecarinsusale.soaputils.AbAppConfig;
import almefen.ecarinsusale.utils.Constants;
import almefen.ecarinsusale.utils.QsNetUtil;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @After
    public void tearDown() {
        AppRunner.stopServer();
    }

    /**
     * Sends one request event with CODE and PARAMS and blocks until the page's answer map arrives;
     * the map holds ok and data.
     */
    private static Map<String, Object> request(MainActivity page, String code, String params) throws Exception {
        AppRunner.Answers answers = new AppRunner.Answers();
        AppRunner.call(page, "event", "request", AppRunner.args("CODE", code, "PARAMS", params), answers);
        return answers.await();
    }

    @Test
    public void aPagesRequestGoesToTheServerAndItsAnswerComesBack() throws Exception {
        MainActivity page = AppRunner.launch();

        // The server only adds details when its own app version compares higher than the one sent,
        // so against VERSION 9.0 details comes back empty.
        Map<String, Object> answer = request(page, "buInsuSaleAppUpdate", "{\"VERSION\":\"9.0\"}");

        assertEquals(true, answer.get("ok"));
        JSONObject data = new JSONObject((String) answer.get("data"));
        assertEquals(0, data.getInt("code"));
        assertEquals(0, data.getJSONObject("details").length());
        // The server logs each call as port, a space and the params, so the last entry shows that
        // the params reached it unchanged.
        List<String> calls = AppRunner.server.calls();
        assertEquals("buInsuSaleAppUpdate {\"VERSION\":\"9.0\"}", calls.get(calls.size() - 1));
    }

    @Test
    public void overlappingRequestsEachSendTheirOwnParamsAndAnswerTheirOwnCaller() throws Exception {
        MainActivity page = AppRunner.launch();
        List<Runnable> queued = new CopyOnWriteArrayList<>();
        // Every background task AbSoapClient hands over is only queued, so both requests are set
        // up before either is sent. If the second overwrote state the first still needs, the first
        // would go out with the wrong code or params.
        AbSoapClient.mExecutorService = queued::add;
        AppRunner.Answers first = new AppRunner.Answers();
        AppRunner.Answers second = new AppRunner.Answers();
        AppRunner.call(page, "event", "request", AppRunner.args("CODE", "buInsuSaleAppUpdate", "PARAMS", "{}"), first);
        AppRunner.call(page, "event", "request", AppRunner.args("CODE", "noSuchPort", "PARAMS", "{}"), second);
        // Run in order on the test thread. The first port exists and answers code 0, the unknown
        // one answers code 1, and each answer must reach the Answers it was sent with.
        for (Runnable r : queued) {
            r.run();
        }

        assertEquals(0, new JSONObject((String) first.await().get("data")).getInt("code"));
        assertEquals(1, new JSONObject((String) second.await().get("data")).getInt("code"));
    }

    @Test
    public void anUploadOverlappedByAReadKeepsItsOwnLongerTimeout() throws Exception {
        MainActivity page = AppRunner.launch();
        AppRunner.stopServer();
        // With the server stopped, its port is taken by a plain socket that queues connections in
        // its backlog but never reads or answers, so a request hangs until its timeout or until
        // the socket closes.
        try (ServerSocket silent = new ServerSocket(new URL(Constants.URL).getPort(), 5, InetAddress.getByName("127.0.0.1"))) {
            List<Runnable> queued = new CopyOnWriteArrayList<>();
            AbSoapClient.mExecutorService = queued::add;
            QsNetUtil.requestDateUpdateImage(page, "commonImageUpload", "{}", new AbSoapListener());
            QsNetUtil.requestDate(page, "buInsuSaleAppUpdate", "{}", new AbSoapListener());
            // Only the upload runs; the read is queued after it just to set its own shorter
            // timeout. After 7000 ms, beyond the read's 5 s, the upload must still be waiting,
            // which shows the read's setting did not reach it.
            Thread upload = new Thread(queued.get(0));
            upload.start();
            upload.join(7000);
            assertTrue("the upload still waits for its answer after the read's 5 s", upload.isAlive());
            // Closing the socket ends the hanging upload, so the final join returns.
            silent.close();
            upload.join();
        }
    }

    @Test
    public void withoutNetworkOrServerThePageGetsAFailure() throws Exception {
        MainActivity page = AppRunner.launch();
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the request must fail at once with CONNECT_EXCEPTION, and the
        // unchanged call count shows that nothing reached the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        int before = AppRunner.server.calls().size();

        Map<String, Object> answer = request(page, "buInsuSaleAppUpdate", "{}");
        assertEquals(false, answer.get("ok"));
        assertEquals(AbAppConfig.CONNECT_EXCEPTION, answer.get("data"));
        assertEquals(before, AppRunner.server.calls().size());

        // With the network restored but no server running, the failure becomes UNTREATED_EXCEPTION
        // instead.
        shadowOf(cm).setActiveNetworkInfo(network);
        AppRunner.stopServer();
        answer = request(page, "buInsuSaleAppUpdate", "{}");
        assertEquals(false, answer.get("ok"));
        assertEquals(AbAppConfig.UNTREATED_EXCEPTION, answer.get("data"));
    }

    @Test
    public void aLostTokenReachesOnTokenFailThenTheAnswerOnTheListenersThread() throws Exception {
        MainActivity page = AppRunner.launch();
        // u1's valid token is t1, so the upload below with TOKEN old is refused with the server's
        // code 100.
        AppRunner.server.addUser("u1", "t1");
        final List<String> events = new CopyOnWriteArrayList<>();
        AbSoapListener listener = new AbSoapListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onTokenFail() {
                events.add("tokenFail");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Records the HTTP status and whether the body carries code 100.
                events.add(statusCode + " " + content.contains("\"code\":100"));
            }

            @Override
            public void onFinish() {
                // Records whether onFinish ran on the main looper.
                events.add(Looper.myLooper() == Looper.getMainLooper() ? "finish on main" : "finish elsewhere");
            }
        };

        QsNetUtil.requestDateUpdateImage(page, "commonImageUpload", "{\"CUST_ID\":\"u1\",\"TOKEN\":\"old\"}", listener);
        AppRunner.waitFor(() -> events.size() == 4);

        // The expected order is onStart, then onTokenFail, then onSuccess with status 200 and the
        // code 100 body, then onFinish on the main thread.
        assertEquals(Arrays.asList("start", "tokenFail", "200 true", "finish on main"), events);
        // The server must still have logged the upload with its params as sent.
        assertTrue(AppRunner.server.calls().contains("commonImageUpload {\"CUST_ID\":\"u1\",\"TOKEN\":\"old\"}"));
    }
}
