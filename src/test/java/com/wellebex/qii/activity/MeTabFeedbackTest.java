/*
 * Tests the feedback pages of the 我 tab against the service data that AppRun starts with. The
 * helpers chain together: meTab signs in and then starts the app, newFeedback taps the 问题反馈 row
 * and opens the page it starts, and history goes on from that page's 历史 button. As a result, every
 * look at the history also leaves a new-feedback page beneath it. Each test idles the looper after
 * a tap and then checks toasts, dialogs or shown texts. The last test checks the page picture that
 * feedback attaches.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiSsContant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the 我 tab: a new one, the history list, a thread with its replies, delete. */
@RunWith(RobolectricTestRunner.class)
public class MeTabFeedbackTest {

    /** The history list, reached from the tab's 问题反馈 row and the new-feedback page's 历史 button. */
    private static Activity history(QIIActivity main) throws InterruptedException {
        // On the new-feedback page the 历史 button has the id share_button.
        newFeedback(main).findViewById(R.id.share_button).performClick();
        Activity list = AppRun.follow(5);
        // Gives the history list time to load its rows before callers read them.
        AppRun.idle(1000);
        return list;
    }

    /** The new-feedback page, from the tab's 问题反馈 row. */
    private static Activity newFeedback(QIIActivity main) throws InterruptedException {
        MeTab.row(main, "问题反馈");
        return AppRun.follow(5);
    }

    /** Signed in, the main tab host on its 我 tab. */
    private static QIIActivity meTab(AppRun app) throws Exception {
        // Sign-in is set before start so the state is already in place when the app launches.
        MeTab.signedIn();
        QIIActivity main = app.start();
        AppRun.tab(main, "我");
        return main;
    }

    @Test
    public void newFeedbackOnceEmptyThenInTheHistory() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = meTab(app);
            Activity feedback = newFeedback(main);
            // search_button submits the feedback. With an empty box it only shows the "not empty"
            // toast, and the page stays open.
            feedback.findViewById(R.id.search_button).performClick();
            assertEquals(feedback.getString(R.string.qii_feed_back_content_not_null_more_or_less), ShadowToast.getTextOfLatestToast());
            assertFalse(feedback.isFinishing());

            MeTab.field(feedback.findViewById(R.id.CommonInputWidget)).setText("行情页面刷新太慢了，请改进");
            feedback.findViewById(R.id.search_button).performClick();
            AppRun.idle(1500);
            assertEquals(feedback.getString(R.string.qii_feed_back_submit_successful), ShadowToast.getTextOfLatestToast());
            // A successful submit finishes the page.
            assertTrue(feedback.isFinishing());
            String rows = AppRun.texts(history(main).findViewById(R.id.refresh_list)).toString();
            // The new feedback is listed before the one already in the service data, so the newest
            // comes first.
            assertTrue(rows, rows.indexOf("行情页面刷新太慢了，请改进") < rows.indexOf("自选股在哪里同步到云端？"));
        }
    }

    @Test
    public void backAsksOnceToKeepTheDraftWhichFillsOnlyAnEmptyBox() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = meTab(app);
            Activity feedback = newFeedback(main);
            EditText box = MeTab.field(feedback.findViewById(R.id.CommonInputWidget));
            box.setText("行情页面刷新太慢");
            // the back key, pressed and let go: one question, whose 保存 keeps the draft
            int dialogs = ShadowDialog.getShownDialogs().size();
            feedback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            feedback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
            // The positive button is 保存. It keeps the draft and closes the page.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idle(200);
            assertTrue(feedback.isFinishing());

            // opened again: the draft is back; edited, then the history looked at and left
            MeTab.row(main, "问题反馈");
            Intent again = AppRun.next(5);
            // The page is built here directly rather than through AppRun.open, so its controller
            // is kept for the pause and resume below.
            ActivityController<? extends Activity> page = Robolectric.buildActivity(QiiOtherFeedBackNewActivity.class, again).setup();
            box = MeTab.field(page.get().findViewById(R.id.CommonInputWidget));
            assertEquals("行情页面刷新太慢", box.getText().toString());
            box.setText("行情页面刷新太慢，自选股也慢");
            // Opens the history, which follow then shows over this page.
            page.get().findViewById(R.id.share_button).performClick();
            AppRun.follow(5);
            // Pausing and resuming stands for coming back from the history. The edited text must
            // survive, because the saved draft fills only an empty box.
            page.pause().resume();
            assertEquals("行情页面刷新太慢，自选股也慢", box.getText().toString());
        }
    }

    @Test
    public void threadWithItsRepliesThenAReply() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = meTab(app);
            MeTab.tapRow((ListView) history(main).findViewById(R.id.refresh_list), "自选股在哪里同步到云端？");
            Activity thread = AppRun.follow(5);
            AppRun.idle(500);
            // Each message renders as its own bracketed row of text, time and author, with the 客服
            // reply after the question.
            assertTrue(AppRun.texts(thread.getWindow().getDecorView()).toString()
                    .contains("[自选股在哪里同步到云端？, 发表于:12-03 08:00, test], [登录后自选股会自动同步。, 发表于:12-03 09:00, 客服]"));

            ((EditText) thread.findViewById(R.id.QIIFeedBackListDetailsAddProblemET)).setText("还是没有同步");
            thread.findViewById(R.id.FeedBackPublishAddProblemTV).performClick();
            AppRun.idle(1500);
            // The toast confirms that the reply was posted. The next line checks that it also
            // appears in the thread.
            assertEquals("反馈评论信息成功!", ShadowToast.getTextOfLatestToast());
            assertTrue(AppRun.texts(thread.getWindow().getDecorView()).toString().contains("还是没有同步"));
        }
    }

    @Test
    public void aDeletedFeedbackLeavesTheList() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = meTab(app);
            Activity list = history(main);
            ListView rows = list.findViewById(R.id.refresh_list);
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                if (AppRun.texts(row).toString().contains("自选股在哪里同步到云端？")) {
                    // Rows are built with getView, and only the row showing that question has its
                    // trash icon tapped.
                    row.findViewById(R.id.CanDeleteRefreshLvSwipeItemTrashIv).performClick();
                }
            }
            // The latest alert dialog is the delete confirmation raised by the trash icon.
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idle(1500);
            assertEquals("问题删除成功", ShadowToast.getTextOfLatestToast());
            // After the delete, the list holds no feedback, so its empty text shows. contains
            // matches that text exactly.
            assertTrue(AppRun.texts(list.getWindow().getDecorView()).contains("您还没有反馈问题"));
        }
    }

    @Test
    public void theAttachedPictureIsThePageShownOrNone() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            // Given the activity, the picture decodes to an image exactly as wide as the display,
            // so it is a capture of the page shown.
            byte[] picture = Base64.decode(QiiSsContant.imageConvertToBase64String(main), Base64.DEFAULT);
            assertEquals(main.getWindowManager().getDefaultDisplay().getWidth(),
                    BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth());
            // Given the application context rather than an activity, the same call returns an
            // empty string, so no picture is attached.
            assertEquals("", QiiSsContant.imageConvertToBase64String(main.getApplicationContext()));
        }
    }
}
