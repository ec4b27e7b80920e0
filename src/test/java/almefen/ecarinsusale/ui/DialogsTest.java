/*
 * Robolectric tests that drive the page bridge's dialog events and the DialogUtil helpers, then
 * check the shown views, the answers sent back and the intents started. Each test gets a freshly
 * launched MainActivity from AppRunner.launch, and the server is stopped afterwards. alert sends
 * an "alert" event through call with the shared answers collector and returns ShadowDialog's
 * latest dialog, so each check looks at the most recently shown dialog. click idles the looper
 * after clicking, and answered reads "result" from the newest answer. The wheel pickers are moved
 * by synthetic touch sequences in drag and checked by sampling pixels of a rendered frame.
 */
package almefen.ecarinsusale.ui;

import static almefen.ecarinsusale.ui.AppRunner.args;
import static almefen.ecarinsusale.ui.AppRunner.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import almefen.ecarinsusale.R;
import almefen.ecarinsusale.utils.Constants;
import almefen.ecarinsusale.utils.DialogUtil;
import almefen.ecarinsusale.wheelview.WheelView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest {
    private MainActivity page;
    /**
     * Shared by every call in a test; last() is the newest answer, so a check on it must come
     * after the click that produced it.
     */
    private AppRunner.Answers answers = new AppRunner.Answers();

    @Before
    public void setUp() throws Exception {
        page = AppRunner.launch();
    }

    @After
    public void tearDown() {
        AppRunner.stopServer();
    }

    /**
     * As the calls show, options alternate key and value before args packs them; the answer lands
     * in answers, not in the return value.
     */
    private Dialog alert(Object... options) throws Exception {
        call(page, "event", "alert", args(options), answers);
        return ShadowDialog.getLatestDialog();
    }

    private static TextView text(Dialog dialog, int id) {
        return (TextView) dialog.findViewById(id);
    }

    private static void click(Dialog dialog, int id) {
        // The idle that follows lets the work posted by the click, such as the answer and the
        // dismissal, run before any assertion reads them.
        dialog.findViewById(id).performClick();
        AppRunner.idle();
    }

    private Object answered() {
        return answers.last().get("result");
    }

    /** The text of each coloured run. */
    private static String[] coloured(TextView view) {
        // The cast fails if the dialog set a plain String; each ForegroundColorSpan's start and
        // end are cut out of the text to give one run per span.
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        String[] runs = new String[spans.length];
        for (int i = 0; i < spans.length; i++) {
            runs[i] = text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString();
        }
        return runs;
    }

    @Test
    public void plainAlertAnswersItsButtonsAndHidesWhatIsEmpty() throws Exception {
        // With "left" set, the content is left-aligned; masking with HORIZONTAL_GRAVITY_MASK drops
        // the vertical bits so only the horizontal part is compared.
        Dialog dialog = alert("title", "提示", "message", "确认提交?", "cancelTitle", "否", "okTitle", "是", "left", "yes");
        assertEquals(Gravity.LEFT, text(dialog, R.id.tv_content).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        click(dialog, R.id.dialog_cancle);
        assertEquals("cancel", answered());
        assertFalse(dialog.isShowing());

        // Only okTitle is given, so title, content and the cancel button are all GONE rather than
        // shown empty.
        Dialog bare = alert("okTitle", "好");
        for (int id : new int[]{R.id.tv_title, R.id.tv_content, R.id.dialog_cancle}) {
            assertEquals(View.GONE, bare.findViewById(id).getVisibility());
        }
        // Showing a second plain alert dismisses the first, so the latest dialog is the new one
        // and its ok button answers "ok".
        alert("message", "again", "okTitle", "好");
        assertFalse("a new plain alert replaces the open one", bare.isShowing());
        click(ShadowDialog.getLatestDialog(), R.id.choose_oks);
        assertEquals("ok", answered());
    }

    @Test
    public void alertWithAttributeHasOneButtonAndColoursTheMileage() throws Exception {
        // With attribute "1" the alert has a single button, and in the message only the
        // number-with-unit run "5000公里" is coloured.
        Dialog dialog = alert("message", "里程大于5000公里以上需保养", "okTitle", "知道了", "attribute", "1");
        assertArrayEquals(new String[]{"5000公里"}, coloured(text(dialog, R.id.tv_content)));
        assertEquals("知道了", text(dialog, R.id.choose_oks).getText().toString());
        click(dialog, R.id.choose_oks);
        assertEquals("ok", answered());
    }

    @Test
    public void scanMileAndRetryAlerts() throws Exception {
        // For type "scan" the dialog_cancle button answers "ok", so what that button answers
        // depends on the type.
        click(alert("type", "scan", "title", "验码", "okTitle", "好"), R.id.dialog_cancle);
        assertEquals("ok", answered());

        // colormsg is coloured at every place it occurs: "800公里" appears twice, giving two runs,
        // and the first run uses R.color.image_fail.
        Dialog mile = alert("type", "mile", "message", "已行驶800公里，还剩800公里", "colormsg", "800公里", "okTitle", "好");
        TextView content = text(mile, R.id.tv_content);
        assertArrayEquals(new String[]{"800公里", "800公里"}, coloured(content));
        assertEquals(page.getResources().getColor(R.color.image_fail), ((Spanned) content.getText())
                .getSpans(0, content.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        click(mile, R.id.choose_oks);
        assertEquals("ok", answered());

        Dialog retry = alert("type", "retry", "title", "照片上传失败", "message", "网络不稳定，请重试", "okTitle", "重新上传");
        // The frame is written to target so the layout can be looked at; each of title, content
        // and button must then fit on one line.
        AppRunner.shot(retry.getWindow().getDecorView(), "target/retry-alert.png");
        for (int id : new int[]{R.id.tv_title, R.id.tv_content, R.id.choose_oks}) {
            assertEquals("one line: " + text(retry, id).getText(), 1, text(retry, id).getLineCount());
        }
        // The retry alert's close icon iv_cancel answers "cancel".
        click(retry, R.id.iv_cancel);
        assertEquals("cancel", answered());
    }

    @Test
    public void countAlertKeepsTheSelfPayRowAtZeroOrMoreAndAnswersTheActualCount() throws Exception {
        // The self-pay count is actualcnt minus freecnt, here 3 - 2 = 1.
        Dialog dialog = alert("type", "count", "qmorbj", "漆面", "actualcnt", "3", "freecnt", "2", "okTitle", "确定");
        View payRow = dialog.findViewById(R.id.rl_pay);
        assertEquals("1", text(dialog, R.id.tv_pay_num).getText().toString());
        // Four decrements from 3 go 3→2→1→0 and then stay at 0; the pay count stays at 0 instead
        // of going negative, and its row hides.
        for (int i = 0; i < 4; i++) {
            click(dialog, R.id.btn_jian);
        }
        assertEquals("0", text(dialog, R.id.tv_num_shiji).getText().toString());
        assertEquals("0", text(dialog, R.id.tv_pay_num).getText().toString());
        assertEquals(View.GONE, payRow.getVisibility());
        // Four increments from 0 give 4, so pay is 4 - 2 = 2 and the row shows again; ok answers
        // the actual count as the string "4".
        for (int i = 0; i < 4; i++) {
            click(dialog, R.id.btn_add);
        }
        assertEquals("2", text(dialog, R.id.tv_pay_num).getText().toString());
        assertEquals(View.VISIBLE, payRow.getVisibility());
        click(dialog, R.id.tv_ok);
        assertEquals("ok", answered());
        assertEquals("4", answers.last().get("actualcnt"));
    }

    @Test
    public void phoneCallsOrLeadsToTheSettingsWhenTheCallCannotStart() throws Exception {
        // No answers collector is passed: the phone event shows a confirm dialog, and its ok
        // button starts ACTION_CALL with a tel: URI.
        call(page, "event", "phone", args("tel", "10086"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("拨打电话", text(dialog, R.id.tv_title).getText().toString());
        click(dialog, R.id.choose_oks);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:10086", started.getDataString());

        // checkActivities(true) makes startActivity throw for an intent no activity resolves, so
        // the call fails and the app shows a dialog leading to the settings. It is switched off
        // before that dialog's button is clicked so the settings intent can be recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        call(page, "event", "phone", args("tel", "10086"));
        click(ShadowDialog.getLatestDialog(), R.id.choose_oks);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(text(settings, R.id.tv_title).getText().toString().contains("通话"));
        click(settings, R.id.choose_oks);
        started = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + page.getPackageName(), started.getDataString());
    }

    @Test
    public void smallPageCalls() throws Exception {
        // openURL starts ACTION_VIEW on the given url, getAppVersion answers the build's version
        // name, and clearFocus leaves the focus on Constants.crtContainer.
        call(page, "event", "openURL", args("url", "https://example.com/a"));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/a", started.getDataString());

        call(page, "event", "getAppVersion", answers);
        assertEquals("1.0.0", answers.last().get("version"));

        call(page, "event", "clearFocus");
        assertTrue(Constants.crtContainer.hasFocus());
    }

    @Test
    public void loadingShowsOnlyWhenTheSplashIsGoneAndRmloadingRemovesIt() throws Exception {
        // While the splash still covers the page, loading does not show; after 1000 ms the splash
        // is gone, so the second call shows it and rmloading dismisses it.
        call(page, "event", "loading", args());
        assertFalse("hidden under the splash", Constants.loading.isShowing());
        AppRunner.idleFor(1000);
        call(page, "event", "loading", args());
        assertTrue(Constants.loading.isShowing());
        call(page, "event", "rmloading");
        assertFalse(Constants.loading.isShowing());
    }

    /** A finger drags the wheel by rows (up is positive), slowly, or flings it. */
    private static void drag(WheelView wheel, float rows, boolean fling) {
        // row assumes the wheel shows seven rows. The finger moves in four equal steps to y - rows
        // * row, so a positive count drags upward; for example, a height of 700 gives a row of
        // 100, and rows = 1 moves from 350 to 250 in steps of 25.
        float row = wheel.getHeight() / 7f, x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A fling moves every 10 ms and lifts 5 ms after the last move, keeping its speed; a slow
        // drag moves every 100 ms and pauses 500 ms before lifting, so it does not fling.
        // idleFor(5000) lets any scroll settle.
        int step = fling ? 10 : 100;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * step, MotionEvent.ACTION_MOVE, x, y - rows * row * i / 4, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 4 * step + (fling ? 5 : 500), MotionEvent.ACTION_UP, x, y - rows * row, 0));
        AppRunner.idleFor(5000);
    }

    /**
     * The last picker callback as year, month, day and 1 for confirm or 0 for exit.
     */
    private int[] picked;

    private Dialog date(String value) {
        // The date range is fixed from 2020-01-01 to 2030-12-31, so the year wheel ends at 2020
        // and 2030.
        Dialog dialog = DialogUtil.showDate(page, args("min", "2020-01-01", "max", "2030-12-31", "value", value),
                (y, m, d, ok) -> picked = new int[]{y, m, d, ok ? 1 : 0});
        AppRunner.idle();
        return dialog;
    }

    private static WheelView wheel(Dialog dialog, int id) {
        return (WheelView) dialog.findViewById(id);
    }

    /** Draws the picker as a frame does and checks that each wheel's middle row, between its lines, shows ink. */
    private static void assertMiddleRowsShowInk(Dialog dialog, String png, int... ids) throws Exception {
        // The middle row starts at (height - row) / 2 inside the window; scanning stops 3 px short
        // of each edge to skip the divider lines. A pixel with a red channel below 0x80 counts as
        // ink, for example rows at[1]+303 to at[1]+396 for a height of 700.
        Bitmap frame = AppRunner.shot(dialog.getWindow().getDecorView(), png);
        for (int id : ids) {
            WheelView wheel = wheel(dialog, id);
            int[] at = new int[2];
            wheel.getLocationInWindow(at);
            int row = wheel.getHeight() / 7, top = at[1] + (wheel.getHeight() - row) / 2;
            boolean ink = false;
            for (int y = top + 3; y < top + row - 3; y++) {
                for (int x = at[0]; x < at[0] + wheel.getWidth(); x++) {
                    ink |= Color.red(frame.getPixel(x, y)) < 0x80;
                }
            }
            assertTrue(wheel.getResources().getResourceEntryName(id) + " shows its middle row", ink);
        }
    }

    @Test
    public void dateWheelsFollowTheMonthAndLeapYearAndHandTheDateWithTheButton() throws Exception {
        // Dragging the month up one row from January gives February, and day 31 is clamped to 28
        // because 2023 is not a leap year; complete reports ok = 1 and dismisses.
        Dialog dialog = date("2023-01-31");
        assertMiddleRowsShowInk(dialog, "target/date-picker.png", R.id.year, R.id.month, R.id.day);
        drag(wheel(dialog, R.id.month), 1, false);
        assertMiddleRowsShowInk(dialog, "target/date-picker-dragged.png", R.id.year, R.id.month, R.id.day);
        click(dialog, R.id.complete);
        assertArrayEquals(new int[]{2023, 2, 28, 1}, picked);
        assertFalse(dialog.isShowing());

        // Five rows down from 2021 stop at the minimum, 2020; the month goes up two from 12 and
        // wraps to 2; the day goes down one from 1 and wraps to 29, since 2020 is a leap year.
        // exit still reports the values, with ok = 0.
        dialog = date("2021-12-01");
        drag(wheel(dialog, R.id.year), -5, false);
        drag(wheel(dialog, R.id.month), 2, false);
        drag(wheel(dialog, R.id.day), -1, false);
        click(dialog, R.id.exit);
        assertArrayEquals("the year stops at its end; the month wraps", new int[]{2020, 2, 29, 0}, picked);
    }

    @Test
    public void monthWheelFlungStopsAtItsEnd() throws Exception {
        // A one-wheel picker: the day wheel is GONE, the number sits on the year wheel, and the
        // callback gets 0 for month and day.
        Dialog dialog = DialogUtil.showMonth(page, args("min", "1", "max", "6", "value", "3"),
                (n, m, d, ok) -> picked = new int[]{n, m, d, ok ? 1 : 0});
        AppRunner.idle();
        assertEquals(View.GONE, dialog.findViewById(R.id.day).getVisibility());
        assertMiddleRowsShowInk(dialog, "target/month-picker.png", R.id.year);
        // A fling of two rows from 3 would carry past 6 but stops at the max of 6.
        drag(wheel(dialog, R.id.year), 2, true);
        assertMiddleRowsShowInk(dialog, "target/month-picker-flung.png", R.id.year);
        click(dialog, R.id.complete);
        assertArrayEquals(new int[]{6, 0, 0, 1}, picked);
    }

    @Test
    public void shareQrcodeProgressAndAlertMsgDialogs() throws Exception {
        List<Integer> dealt = new ArrayList<>();
        // Only wx_circle reaches the handler; dialog_user_cancel just dismisses, which is why
        // dealt later holds only that id.
        Dialog share = DialogUtil.shareWxFriends(page, (id, params) -> dealt.add(id), null);
        click(share, R.id.wx_circle);
        click(share, R.id.dialog_user_cancel);
        assertFalse(share.isShowing());

        // The handler gets the clicked view's id together with params, where params[1] is the code
        // TextView, so it can fill the code text.
        Dialog qr = DialogUtil.showQrcode(page, (id, params) -> ((TextView) params[1]).setText("B-" + id));
        assertEquals("B-" + R.id.qr_code_iv, text(qr, R.id.book_code_tv).getText().toString());
        click(qr, R.id.cancle);
        assertFalse(qr.isShowing());
        assertEquals(Arrays.asList(R.id.wx_circle), dealt);

        // showProgressDialog returns the dialog without showing it; the caller must call show().
        ProgressDialog progress = DialogUtil.showProgressDialog(page, null, "请稍候");
        assertFalse(progress.isShowing());
        progress.show();
        assertTrue(progress.isShowing());

        // The negative button is hidden; positive passes BUTTON_POSITIVE to the listener and
        // dismisses. It sits at index 1 because index 0 is wx_circle from the share dialog.
        DialogUtil.showAlertMsg(page, "提示", "已保存", (d, which) -> dealt.add(which));
        AlertDialog msg = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, msg.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        msg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertEquals(AlertDialog.BUTTON_POSITIVE, (int) dealt.get(1));
        assertFalse(msg.isShowing());
    }
}
