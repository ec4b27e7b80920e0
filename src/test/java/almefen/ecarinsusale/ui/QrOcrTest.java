/*
 * Drives the app's QR code and OCR features end to end under Robolectric: a page event is sent to
 * MainActivity through AppRunner.call, any activity it starts is built by hand, and the answer
 * collected in an AppRunner.Answers is checked. QR codes are made with Utils.createQRCode and read
 * back with ZXing in decode, so each test proves the picture really holds the expected text.
 * takePicture plays out the camera round trip, writing the picture to the path CameraActivity
 * asked for before the capture result is delivered. recognise chains one event, one such picture
 * and a wait for the answer. Every test starts from AppRunner.launch in setUp, and tearDown stops
 * the server.
 */
package almefen.ecarinsusale.ui;

import static almefen.ecarinsusale.ui.AppRunner.args;
import static almefen.ecarinsusale.ui.AppRunner.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

import almefen.ecarinsusale.utils.Utils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrOcrTest {
    /**
     * JSON text drawn as a QR code in the identity-card picture; the test expects its number and
     * name fields back in the answer's result.
     */
    private static final String ID = "{\"姓名\":\"张三\",\"公民身份号码\":\"110101199001011234\"}";
    /**
     * JSON text drawn for the vehicle-licence picture; both the recognise answer and the OCR
     * screen are expected to carry its plate and type fields.
     */
    private static final String VL = "{\"号牌号码\":\"京A12345\",\"车辆类型\":\"小型轿车\"}";
    /**
     * A fresh MainActivity for each test; events are sent to it, and it starts the camera
     * activities that takePicture answers.
     */
    private MainActivity start;

    @Before
    public void setUp() throws Exception {
        start = AppRunner.launch();
    }

    @After
    public void tearDown() {
        AppRunner.stopServer();
    }

    /**
     * Copies all ARGB pixels row by row (stride = width) into one array, which ZXing turns into
     * luminance, binarizes and decodes. A bitmap with no readable code makes QRCodeReader throw
     * rather than return null.
     */
    private static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** The user takes a picture (a QR code of text, or a blank one for null) through CameraActivity, started by `from`. */
    private static void takePicture(Activity from, String text) throws Exception {
        // The activity `from` must have started an activity for a result; that intent is the one
        // CameraActivity is built with, and it also carries the output file path used below.
        ShadowActivity.IntentForResult camIntent = shadowOf(from).getNextStartedActivityForResult();
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, camIntent.intent).setup().get();
        // Once set up, CameraActivity must itself start the system image-capture action for a
        // result, and the assert checks for it.
        ShadowActivity.IntentForResult capture = shadowOf(cam).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // A 500 by 500 white picture; a 400-pixel code drawn at (50, 50) leaves a 50-pixel white
        // margin on every side (50 + 400 + 50 = 500), the quiet zone a QR reader needs.
        Bitmap picture = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        if (text != null) {
            new Canvas(picture).drawBitmap(Utils.createQRCode(text, 400), 50, 50, null);
        }
        // The PNG is written to the path CameraActivity was given before any result is delivered,
        // so the file is in place when the capture result is handled.
        try (FileOutputStream out = new FileOutputStream(camIntent.intent.getStringExtra(CameraActivity.KEY_OUTPUT_FILE_PATH))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with no data intent; CameraActivity must then finish, and its own result code
        // and intent are passed on to `from` as that activity's result.
        shadowOf(cam).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(cam.isFinishing());
        shadowOf(from).receiveResult(camIntent.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
    }

    /**
     * Sends the recognise event for one card type, supplies a picture of text (a blank one for
     * null) and returns the last answer the page gives. Each poll first calls
     * AppRunner.idleFor(20) and then stops as soon as any answer has arrived.
     */
    private Map<String, Object> recognise(String cardType, String text) throws Exception {
        AppRunner.Answers page = new AppRunner.Answers();
        call(start, "event", "recognise", args("cardType", cardType), page);
        takePicture(start, text);
        AppRunner.waitFor(() -> {
            AppRunner.idleFor(20);
            return !page.all.isEmpty();
        });
        return page.last();
    }

    @Test
    public void makeCodeImageAnswersAPngOfTheCode() throws Exception {
        AppRunner.Answers page = new AppRunner.Answers();
        call(start, "event", "makeCodeImage", args("code", "https://127.0.0.1/a?b=1"), page);
        String image = (String) page.await().get("image");
        assertTrue(image, image.startsWith("file://") && image.endsWith(".png"));
        assertEquals("https://127.0.0.1/a?b=1", decode(BitmapFactory.decodeStream(new FileInputStream(image.substring(7)))));
    }

    @Test
    public void qrComponentShowsTheCodeOfValAndMakeCode() throws Exception {
        // The qrcode component takes its text from either the val or the makeCode attribute; both
        // are checked by decoding the bitmap the ImageView shows.
        ImageView view = (ImageView) AppRunner.weex(start).createComponent("qrcode", args("val", "甲1")).getHostView();
        assertEquals("甲1", decode(((BitmapDrawable) view.getDrawable()).getBitmap()));
        view = (ImageView) AppRunner.weex(start).createComponent("qrcode", args("makeCode", "B2")).getHostView();
        assertEquals("B2", decode(((BitmapDrawable) view.getDrawable()).getBitmap()));
    }

    @Test
    public void scanQRCodeAnswersTheFirstCodeInThePreviewAndReleasesTheCamera() throws Exception {
        AppRunner.Answers page = new AppRunner.Answers();
        call(start, "event", "scanQRCode", page);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The event starts MipcaActivityCapture without asking for a result, so the intent is
        // taken from the application's started activities and the activity is set up by hand; its
        // camera is read from the private mCamera field.
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, next).setup().get();
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        int w = 640, h = 480;
        // 640 x 480 x 3 / 2 = 460800 bytes, the size of one 4:2:0 preview frame such as NV21: a
        // full-size luminance plane followed by half as many chroma bytes. All zeros is a black
        // frame with nothing to find.
        byte[] frame = new byte[w * h * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame); // nothing in sight: goes on
        // A frame without a code must produce no answer; the scanner keeps waiting for the next
        // frame.
        assertTrue(page.all.isEmpty());
        Bitmap qr = Utils.createQRCode("scan-me", 300);
        // Only the luminance plane is written. The 300-pixel code sits centred at x 170..469 and y
        // 90..389, since (640 - 300) / 2 = 170 and (480 - 300) / 2 = 90, and every other pixel is
        // white. The green channel stands in for brightness because the code is pure black and
        // white; the chroma bytes stay zero.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean in = x >= 170 && x < 470 && y >= 90 && y < 390;
                frame[y * w + x] = (byte) (in ? Color.green(qr.getPixel(x - 170, y - 90)) : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // One decodable frame gives the answer and ends the scan: the activity finishes and the
        // camera is released.
        assertEquals("scan-me", page.last().get("result"));
        assertEquals("ok", page.last().get("errMsg"));
        assertTrue(scanner.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void scanQRCodeWithTheCameraRefusedToastsAndOpensNoScanner() throws Exception {
        // With the camera permission denied, the page's request is answered by hand through
        // onRequestPermissionsResult, using the request code it asked with.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        call(start, "event", "scanQRCode", new AppRunner.Answers());
        int code = shadowOf(start).getLastRequestedPermission().requestCode;
        start.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("您拒绝了访问“相机”权限，请在设置中打开"));
        // Drains every started activity; none may name an explicit component, which shows that no
        // scanner activity was opened.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent());
        }
    }

    @Test
    public void recogniseIdCardWithTheTokenOfLaunchReadsTheCardOrFails() throws Exception {
        // Recognition is only tried after MainActivity's private hasGotToken field turns true, so
        // the first call is made with the token obtained at launch.
        AppRunner.waitFor(() -> ReflectionHelpers.<Boolean>getField(start, "hasGotToken"));
        Map<String, Object> answer = recognise("id_card", ID);
        assertEquals("ok", answer.get("errMsg"));
        assertEquals("0", answer.get("errno"));
        // For the identity card, file is a plain path that must exist, and result is a map holding
        // the fields of ID.
        assertTrue(new File((String) answer.get("file")).exists());
        Map<?, ?> result = (Map<?, ?>) answer.get("result");
        assertEquals("110101199001011234", result.get("idNumber").toString());
        assertEquals("张三", result.get("name").toString());
        // A blank picture has nothing to read and must answer with errMsg fail.
        assertEquals("fail", recognise("id_card", null).get("errMsg"));
    }

    @Test
    public void recogniseVehicleLicenseAnswersItsWordsOrFails() throws Exception {
        Map<String, Object> answer = recognise("v_l", VL);
        assertEquals("ok", answer.get("errMsg"));
        assertEquals("0", answer.get("errno"));
        assertTrue(((String) answer.get("file")).startsWith("file://"));
        JSONObject words = new JSONObject((String) answer.get("result"));
        assertEquals("京A12345", words.getJSONObject("号牌号码").getString("words"));
        assertEquals("fail", recognise("v_l", null).get("errMsg"));
    }

    @Test
    public void discernShowsTheWordsOfTheLicencePicture() throws Exception {
        // discern takes no arguments and opens OcrAcitvity, which itself asks for the picture, so
        // takePicture starts from that activity rather than from the page.
        call(start, "event", "discern");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OcrAcitvity ocr = Robolectric.buildActivity(OcrAcitvity.class, next).setup().get();
        takePicture(ocr, VL);
        // The content view's first child is a container whose first child is the TextView with the
        // words. The text is filled in only after recognition, hence the wait, and each line is
        // shown as name：value.
        android.view.ViewGroup scroll = (android.view.ViewGroup) ((android.view.ViewGroup) ocr.findViewById(android.R.id.content)).getChildAt(0);
        TextView shown = (TextView) scroll.getChildAt(0);
        AppRunner.waitFor(() -> shown.getText().toString().contains("号牌号码：京A12345"));
        assertTrue(shown.getText().toString().contains("车辆类型：小型轿车"));
    }
}
