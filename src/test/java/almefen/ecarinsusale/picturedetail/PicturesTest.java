/*
 * Robolectric tests, under native graphics so JPEG encoding and decoding give real pixel sizes,
 * for the page's picture calls: chooseImage through the camera or the album picker, uploadImage,
 * getImgBase64Str and goPictureDetails. Each test launches MainActivity afresh, calls module
 * methods through AppRunner and collects the replies in an Answers callback. Helpers write
 * solid-colour JPEGs of a chosen size to disk, drive the chooser dialog and the album picker by
 * clicking their views, and decode bytes read back so that compression is checked by the resulting
 * width.
 */
package almefen.ecarinsusale.picturedetail;

import static almefen.ecarinsusale.ui.AppRunner.args;
import static almefen.ecarinsusale.ui.AppRunner.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import almefen.ecarinsusale.R;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import almefen.ecarinsusale.ui.AlbumPickActivity;
import almefen.ecarinsusale.ui.AppRunner;
import almefen.ecarinsusale.ui.AppRunner.Answers;
import almefen.ecarinsusale.ui.MainActivity;
import almefen.ecarinsusale.ui.WeexApplication;
import almefen.ecarinsusale.utils.Constants;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity page;

    @Before
    public void setUp() throws Exception {
        page = AppRunner.launch();
    }

    @After
    public void tearDown() {
        AppRunner.stopServer();
    }

    private String jpeg(String name, int w, int h) throws Exception {
        return jpeg(new File(app.getCacheDir(), name), w, h);
    }

    private static String jpeg(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid colour is enough because only the dimensions of the output are ever checked.
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f.getPath();
    }

    private static int width(byte[] jpeg) {
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth();
    }

    /** The page's chooseImage, then a tap on one of the dialog's two choices. */
    private IntentForResult choose(Answers answers, int choice, Object... options) throws Exception {
        // choice is the id of a view in the latest dialog; the result is the next activity started
        // for result after the click, which the camera test ignores since its click first asks for
        // permission.
        call(page, "event", "chooseImage", args(options), answers);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return shadowOf(page).getNextStartedActivityForResult();
    }

    @Test
    public void cameraAsksForThePermissionShootsIntoTheImagesFolderAndAnswersThePath() throws Exception {
        // Camera is denied first so the tap requests it; the test then grants it and replays the
        // result with the request code the page used, which makes the page start the capture.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Answers answers = new Answers();
        choose(answers, R.id.dialog_user_photo);
        int code = shadowOf(page).getLastRequestedPermission().requestCode;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        page.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera receives a content URI under the provider authority, while the app keeps the
        // plain file path in mImageCaptureUri, inside saveImagesFilePath, with the same file name
        // as the URI's last segment.
        File photo = new File(WeexApplication.mImageCaptureUri.getPath());
        assertEquals("almefen.ecarinsusale.provider", out.getAuthority());
        assertEquals(photo.getName(), out.getLastPathSegment());
        assertEquals(WeexApplication.saveImagesFilePath, photo.getParentFile());

        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("file://" + photo.getPath()), answers.last().get("localIds"));
        assertEquals("ok", answers.last().get("errMsg"));
    }

    private AlbumPickActivity picker(Intent intent) {
        // The picker gets its own copy of the intent, so extras added for it never touch the one
        // the page later receives back.
        return Robolectric.buildActivity(AlbumPickActivity.class, new Intent(intent)).setup().get();
    }

    /** Ticks the pictures at these positions, then the done button. */
    private GridView tick(AlbumPickActivity picker, int... positions) {
        // Relies on the picker's layout: the first child of the content view holds the grid at
        // index 0 and the done button at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(0);
        for (int p : positions) {
            // performItemClick with a null view ticks by position, passing the position as the id
            // too.
            grid.performItemClick(null, p, p);
        }
        root.getChildAt(1).performClick();
        return grid;
    }

    @Test
    public void albumTicksUpToNineInAllAnswersFileUrlsAndBackGivesNull() throws Exception {
        // Each row inserted into MediaStore gets a DATA path, and the JPEG is written at exactly
        // that path so the picker's query finds a real file.
        String[] photos = new String[2];
        for (int i = 0; i < 2; i++) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, i + ".jpg");
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                photos[i] = jpeg(new File(c.getString(0)), 40, 30);
            }
        }
        Answers answers = new Answers();
        // hadcount 8 with type more leaves room for one more of nine in all, so ticking two keeps
        // only the first and a toast mentioning 9 appears.
        IntentForResult album = choose(answers, R.id.dialog_user_Album, "type", "more", "hadcount", "8");
        assertEquals(AlbumPickActivity.class.getName(),
                app.getPackageManager().resolveActivity(album.intent, 0).activityInfo.name);

        AlbumPickActivity picker = picker(album.intent);
        String ticked = (String) tick(picker, 0, 1).getItemAtPosition(0);
        assertTrue(Arrays.asList(photos).contains(ticked));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("9"));
        shadowOf(page).receiveResult(album.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Collections.singletonList("file://" + ticked), answers.last().get("localIds"));

        // 单选时点另一张即换成那张
        picker = picker(new Intent(album.intent).putExtra("type", "one").putExtra("pathSize", 0));
        // With type one and pathSize 0, ticking 0 then 1 leaves only item 1 in all_path.
        assertArrayEquals(new String[]{(String) tick(picker, 0, 1).getItemAtPosition(1)}, shadowOf(picker).getResultIntent().getStringArrayExtra("all_path"));

        album = choose(answers, R.id.dialog_user_Album);
        picker = picker(album.intent);
        // Back without picking returns a result with no intent, and the page answers its callback
        // with null.
        picker.onBackPressed();
        shadowOf(page).receiveResult(album.intent, shadowOf(picker).getResultCode(), null);
        assertNull(answers.all.get(answers.all.size() - 1));
    }

    private Answers startUpload(String token, String... localIds) throws Exception {
        Answers answers = new Answers();
        // The two types pair with the two localIds in order: vin for the first file, free-car-qm
        // for the second.
        AppRunner.weex(page).callModuleMethod("event", "uploadImage", args("localIds", new JSONArray(Arrays.asList(localIds)),
                "types", new JSONArray(Arrays.asList("vin", "free-car-qm")), "PROV_SID", "1", "TOKEN", token, "TASK_ID", "7"), answers);
        return answers;
    }

    private Map<String, Object> upload(String token, String... localIds) throws Exception {
        return startUpload(token, localIds).await();
    }

    @Test
    public void uploadCompressesSharpOrPlainByTypeAndAnswersOkLoseOrFail() throws Exception {
        // The server accepts token t1 for user c1; the later call with token other is answered
        // lose.
        AppRunner.server.addUser("c1", "t1");
        String big = jpeg("big.jpg", 3000, 2000);
        Answers first = startUpload("t1", "file://" + big, big);
        call(page, "event", "scanQRCode", new Answers()); // keeps its own callback while the upload runs
        assertEquals("ok", first.await().get("errMsg"));
        File[] stored = new File(AppRunner.serverRoot, "uploads").listFiles();
        Arrays.sort(stored); // 1_..., 2_...: in the order sent
        assertEquals(2, stored.length);
        assertEquals(1280, width(Files.readAllBytes(stored[0].toPath())));
        assertEquals(800, width(Files.readAllBytes(stored[1].toPath())));

        assertEquals("lose", upload("other", big, big).get("errMsg"));
        // One missing file fails the whole call even though the other file exists.
        assertEquals("fail", upload("t1", big, "/no/such.jpg").get("errMsg"));
        // With the server stopped the call cannot connect and answers fail rather than lose.
        AppRunner.stopServer();
        assertEquals("fail", upload("t1", big, big).get("errMsg"));
    }

    @Test
    public void imgBase64IsTheCompressedPictureOrFailForAMissingFile() throws Exception {
        Answers answers = new Answers();
        // A 2560x100 picture comes back 1280 wide, the same width as the vin upload, encoded as
        // Base64 under ImgBase64.
        call(page, "event", "getImgBase64Str", args("image", "file://" + jpeg("c.jpg", 2560, 100)), answers);
        assertEquals("ok", answers.await().get("errMsg"));
        assertEquals(1280, width(Base64.decode((String) answers.last().get("ImgBase64"), Base64.DEFAULT)));

        answers = new Answers();
        call(page, "event", "getImgBase64Str", args("image", "/no/such.jpg"), answers);
        assertEquals("fail", answers.await().get("errMsg"));
    }

    @Test
    public void viewerShowsEachPictureWithItsIndicatorPansWhenZoomedAndATapCloses() throws Exception {
        // One image is served over HTTP from the server folder and one read from a local file, so
        // the viewer is shown loading both sources.
        Files.copy(new File(jpeg("d.jpg", 1200, 800)).toPath(), new File(AppRunner.serverRoot, "d.jpg").toPath());
        String images = "{\"images\":[{\"IMAGE\":\"" + Constants.HOST + "/d.jpg\"},{\"IMAGE\":\"file://"
                + jpeg("e.jpg", 40, 60) + "\"}]}";
        // The list is stored under merchantImgs before goPictureDetails starts the viewer
        // activity, which the test then builds from the started intent.
        call(page, "storage", "setItem", "merchantImgs", images, null);
        call(page, "event", "goPictureDetails", args(), null);
        ShowImageDetailsActivity viewer = Robolectric.buildActivity(ShowImageDetailsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        final ImageViewTouchViewPager pager = viewer.findViewById(R.id.pager);
        TextView indicator = viewer.findViewById(R.id.tv_indicator);
        assertEquals("1/2", indicator.getText().toString());
        // Images load asynchronously, so waitFor idles the looper until both pages have a
        // drawable.
        AppRunner.waitFor(() -> image(pager, 0).getDrawable() != null && image(pager, 1).getDrawable() != null);

        int x = pager.getWidth() / 2, y = pager.getHeight() / 2;
        // canScroll with dx -40 at the centre is false at normal scale and true after zooming to
        // 3, so a zoomed image takes the drag for panning.
        assertFalse(pager.canScroll(pager, false, -40, x, y));
        image(pager, 0).zoomTo(3f, 0);
        AppRunner.idleFor(500);
        assertTrue(pager.canScroll(pager, false, -40, x, y));

        pager.setCurrentItem(1);
        assertEquals("2/2", indicator.getText().toString());
        long t = SystemClock.uptimeMillis();
        // A short tap with no movement on the second image, followed by 1000 ms of looper time,
        // finishes the viewer.
        image(pager, 1).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        image(pager, 1).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.idleFor(1000);
        assertTrue(viewer.isFinishing());
    }

    private static ImageViewTouch image(ImageViewTouchViewPager pager, int page) {
        // Each page's image view is looked up by the tag "image#" followed by its position.
        return pager.findViewWithTag("image#" + page);
    }
}
