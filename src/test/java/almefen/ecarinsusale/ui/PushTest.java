/*
 * Tests push messages delivered by broadcast. arrive sends ACTION_MESSAGE to this package with a
 * message_string extra, then idles so the receiver runs. A page asks through the bdpush event: a
 * message that arrives later answers it with the message's fields, and a stored message answers a
 * later request at once. An empty message reaches no page.
 */
package almefen.ecarinsusale.ui;

import static almefen.ecarinsusale.ui.AppRunner.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private MainActivity page;

    @Before
    public void setUp() throws Exception {
        page = AppRunner.launch();
    }

    @After
    public void tearDown() {
        AppRunner.stopServer();
    }

    private void arrive(String message) {
        page.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(page.getPackageName())
                .putExtra("message_string", message));
        AppRunner.idle();
    }

    @Test
    public void launchStartsThePushServiceWithTheManifestsApiKey() {
        // The launch starts the push service with the api key from the manifest.
        assertEquals("ecarinsusale-push-key", PushManager.getApiKey());
    }

    @Test
    public void aMessageReachesThePageThatAskedForItAndALaterPageGetsTheStoredOne() throws Exception {
        AppRunner.Answers answers = new AppRunner.Answers();
        // Nothing is answered until a message arrives.
        call(page, "event", "bdpush", answers);
        assertTrue(answers.all.isEmpty());

        arrive("{\"title\":\"新订单\",\"ORDER_ID\":\"9\"}");
        Map<String, Object> message = answers.last();
        assertEquals("新订单", message.get("title"));
        assertEquals("9", message.get("ORDER_ID"));
        // The JSON fields are copied into the answer, together with errMsg "ok".
        assertEquals("ok", message.get("errMsg"));

        AppRunner.Answers later = new AppRunner.Answers();
        // The message is kept, so a later request is answered with it at once.
        call(page, "event", "bdpush", later);
        assertEquals("新订单", later.last().get("title"));
    }

    @Test
    public void anEmptyMessageReachesNoPage() throws Exception {
        AppRunner.Answers answers = new AppRunner.Answers();
        call(page, "event", "bdpush", answers);
        // Neither "{}" nor "" produces an answer.
        arrive("{}");
        arrive("");
        assertTrue(answers.all.isEmpty());
    }
}
