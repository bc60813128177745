/*
 * Drives the comment page from the stock detail. The test signs in, opens the first my-stocks row,
 * taps the comment count and checks the listed comments and replies. It then checks the toast for
 * empty input, posts a comment and gives an up vote through the vote popup. Last, it returns to
 * the detail and checks that the count there is reloaded. The detail and its count view are held
 * from the start, so the final assertion reads the same TextView after the comment page has
 * finished.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.server.InfoServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Comments and recommendations (QII_QUOTE_RECOMMEND_STOCK) from the stock detail's comment button. */
@RunWith(RobolectricTestRunner.class)
public class QiiQuoteRecommendStockActivityTest {

    @Test
    public void commentsListPostAndVoteAreCountedOnTheDetail() throws Exception {
        // Both resources are closed by try-with-resources even when an assertion fails; signIn
        // runs before app.start so the pages read the signed-in user.
        try (AppRun app = new AppRun(); InfoServerStandIn info = QiiQuoteStockActivityTest.info()) {
            QiiQuoteStockActivityTest.signIn();
            QiiQuoteStockActivity detail = QiiQuoteStockActivityTest.openRow(app.start(), 0);
            TextView count = detail.findViewById(R.id.StockDetailsBottmMenu_Comment);
            // The starting count is three, and the posted comment and the vote's comment raise it
            // to five by the last assertion.
            assertEquals("    3 条评论", count.getText().toString());
            count.performClick();
            QiiQuoteRecommendStockActivity comments = (QiiQuoteRecommendStockActivity) AppRun.follow(5);
            AppRun.idle(2000);
            String shown = QiiQuoteStockActivityTest.shown(comments);
            assertTrue(shown, shown.contains("[我不看好恒远软件 !, 2026-12-14 10:05, 价格：40.30, 看跌, 老股民], [我看好恒远软件 !"));
            assertTrue(shown, shown.contains("回复:, test, 同意"));

            // Sending while the edit text is still empty gives the length-and-empty toast and
            // posts nothing.
            comments.findViewById(R.id.recommend_stock_comment_send_btn).performClick();
            assertEquals("评论内容不能为空，且限制在80个字以内!", ShadowToast.getTextOfLatestToast());
            ((EditText) comments.findViewById(R.id.recommend_stock_comment_et)).setText("业绩稳健");
            comments.findViewById(R.id.recommend_stock_comment_send_btn).performClick();
            AppRun.idle(2000);
            assertEquals("创建评论信息成功!", ShadowToast.getTextOfLatestToast());
            assertTrue(QiiQuoteStockActivityTest.shown(comments), QiiQuoteStockActivityTest.shown(comments).contains("[业绩稳健, "));

            comments.findViewById(R.id.recommend_stock_up_iv).performClick();
            // The popup is not part of the activity's window, so it is taken from the private
            // field and its confirm button is clicked in its own content view.
            PopupWindow vote = ReflectionHelpers.getField(comments, "mRecommendStockPopwindow");
            vote.getContentView().findViewById(R.id.recommend_stock_comment_btn_confirm).performClick();
            AppRun.idle(2000);
            // After one up vote the up value reads 2 and the down value stays 1, and the vote adds
            // its own comment line.
            assertEquals("2", ((TextView) comments.findViewById(R.id.recommend_stock_up_tv_value)).getText().toString());
            assertEquals("1", ((TextView) comments.findViewById(R.id.recommend_stock_down_tv_value)).getText().toString());
            assertTrue(QiiQuoteStockActivityTest.shown(comments).contains("[我看好 恒远软件 !, "));

            comments.finish();
            // onResume is called directly so the detail reloads its count, and the idle lets the
            // reply arrive before the count is read.
            detail.onResume();
            AppRun.idle(1500);
            assertEquals("    5 条评论", count.getText().toString());
        }
    }
}
