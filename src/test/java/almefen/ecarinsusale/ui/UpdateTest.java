/*
 * Exercises the update check MainActivity makes at launch against the local server: an app update
 * offered as forced or optional, its download and hand-off to the installer, a failed download,
 * and a newer page bundle being unpacked and remembered. launchWith sets what the server offers
 * before the activity starts, so the check at launch already sees it. updateDialog and find pick
 * the update dialog out of Robolectric's shown dialogs by its ll_one view. tearDown stops the
 * server after each test.
 */
package almefen.ecarinsusale.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import almefen.ecarinsusale.R;
import almefen.ecarinsusale.checkupdate.FileUtil;
import almefen.ecarinsusale.checkupdate.ProgressBarDialog;
import almefen.ecarinsusale.utils.Constants;
import almefen.ecarinsusale.utils.DataConfig;
import almefen.ecarinsusale.utils.QsNetUtil;
import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @After
    public void tearDown() {
        AppRunner.stopServer();
    }

    /**
     * Starts the server and, when apk is given, writes it as app.apk in the server's folder; null
     * leaves the file missing, so the download gets a 404. It then sets the offered version,
     * address, message and forced flag, calls AppRunner.grant and launches.
     */
    private static void launchWith(String appVersion, byte[] apk, boolean big) throws Exception {
        AppServer server = AppRunner.startServer();
        if (apk != null) Files.write(new File(AppRunner.serverRoot, "app.apk").toPath(), apk);
        server.setAppUpdate(appVersion, Constants.HOST + "/app.apk", "修复若干问题", big);
        AppRunner.grant();
        AppRunner.launchOnly();
    }

    private static Dialog updateDialog() throws InterruptedException {
        AppRunner.waitFor(() -> find() != null);
        return find();
    }

    /**
     * The update dialog is the shown dialog that holds an ll_one view; null while none is shown.
     */
    private static Dialog find() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.ll_one) != null) return d;
        }
        return null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void aForcedUpdateIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        // 40000 bytes whose last byte is 7, so a download cut short or padded with zeros would not
        // compare equal.
        byte[] apk = new byte[40000];
        apk[39999] = 7;
        // 1.2.0 is newer than the installed app and flagged big, so the dialog must be the forced
        // kind: ll_one shown and ll_two hidden.
        launchWith("1.2.0", apk, true);
        Dialog dialog = updateDialog();
        assertEquals("最新版本:1.2.0", text(dialog, R.id.tv_title));
        assertEquals("修复若干问题", text(dialog, R.id.tv_content));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_one).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_two).getVisibility());

        dialog.findViewById(R.id.choose_ok).performClick();
        final Intent[] install = new Intent[1];
        // Started activities are drained until the ACTION_VIEW one appears; any others started
        // meanwhile are skipped.
        AppRunner.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) install[0] = next;
            return install[0] != null;
        });

        // The installer must get the package-archive type, a content URI of the app's provider
        // authority, and read permission on that URI.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("almefen.ecarinsusale.provider", install[0].getData().getAuthority());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File file = new File(FileUtil.getApkPath(RuntimeEnvironment.getApplication(), "e养车商户端"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        ProgressBarDialog progress = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressBarDialog) progress = (ProgressBarDialog) d;
        }
        // The progress dialog counts bytes: once done, max and progress both equal the 40000-byte
        // size, and the dialog is dismissed.
        assertEquals(40000, progress.getMax());
        assertEquals(40000, progress.getProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void anOptionalUpdateOffersTwoButtonsAndAFailedDownloadIsReported() throws Exception {
        // An optional update: 1.0.10 compares above the app's 1.0.0 part by part (10 > 0 in the
        // third part), and big is false. No apk is written, so the download fails.
        launchWith("1.0.10", null, false);
        Dialog dialog = updateDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_two).getVisibility());
        assertEquals("暂不升级", text(dialog, R.id.dialog_cancle));

        dialog.findViewById(R.id.choose_oks).performClick();
        // The failed download is reported in an AlertDialog with the version_down_fail text.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.version_down_fail),
                shadowOf(alert).getMessage().toString());
    }

    @Test
    public void theSameAppVersionShowsNoDialogAndNewerPagesAreInstalledAndRemembered() throws Exception {
        AppServer server = AppRunner.startServer();
        // A one-entry zip holding login.js is served as page bundle version 5.
        File zip = new File(AppRunner.serverRoot, "h5.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("login.js"));
            out.write("// 第5版页面".getBytes(StandardCharsets.UTF_8));
        }
        server.setPagesUpdate("5", Constants.HOST + "/h5.zip", "页面更新");
        // The offered app version equals the installed one (the first call sends VERSION 1.0.0),
        // so the server offers no app update and no dialog may appear.
        server.setAppUpdate("1.0.0", Constants.HOST + "/app.apk", "同一版本", true);
        AppRunner.grant();
        MainActivity page = AppRunner.launchOnly();
        DataConfig config = new DataConfig(page);

        // Waits until the stored page version reaches 5, then checks the unpacked file and that
        // androidProgramUpdate now reports it as H5VERSION.
        AppRunner.waitFor(() -> "5".equals(config.getJsVersion()));

        assertEquals("// 第5版页面", new String(Files.readAllBytes(
                new File(WeexApplication.saveJsFilePath, "login.js").toPath()), StandardCharsets.UTF_8));
        // The dialog is only looked for after the bundle has been installed, by which time the
        // update answer has already been handled.
        assertTrue(find() == null);
        assertTrue(server.calls().get(0).startsWith("buInsuSaleAppUpdate {\"VERSION\":\"1.0.0\""));
        assertEquals("5", new JSONObject(QsNetUtil.androidProgramUpdate(page)).getString("H5VERSION"));
    }
}
