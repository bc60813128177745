/*
 * Robolectric tests of the signed-in 我 tab and the pages its rows open: the grade widget and
 * growth records, user info with a nickname change, the tab's list and the 设置与帮助 help list,
 * product recommendation, and the associated-account page. Each test signs in through
 * MeTab.signedIn before app.start, so the tab shows its signed-in state the first time it is
 * drawn. Pages are walked with AppRun.follow, which returns the started activity, or AppRun.next,
 * which returns the started intent. Results are checked three ways: page text through
 * AppRun.texts, toasts through ShadowToast, and stored values read back through QIIConfig.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The 我 tab signed in: grade, user info and profile, the rows it and its help list offer. */
@RunWith(RobolectricTestRunner.class)
public class MeTabPagesTest {

    @Test
    public void gradeRowThenGrowthRecords() throws Exception {
        try (AppRun app = new AppRun()) {
            MeTab.signedIn();
            QIIActivity main = app.start();
            AppRun.tab(main, "我");
            List<String> tab = AppRun.texts(main.mLayout.getContent());
            // The tab shows the user's nickname and grade name as loaded for the signed-in user.
            assertTrue(tab.toString(), tab.contains("test") && tab.contains("初级会员"));
            // Showing the tab has stored the user's points in config, the value the recommendation
            // test later sees rise.
            assertEquals("70", QIIConfig.getConfig("points"));

            // The level chart widget opens the grade page, and its grade-content bar loads the
            // growth records from the service.
            main.findViewById(R.id.Qii_User_Level_Chart_Widget).performClick();
            Activity grade = AppRun.follow(5);
            grade.findViewById(R.id.qii_bar_user_grade_content).performClick();
            AppRun.idle(1500);
            // Records are listed newest first, each row being date, reason, points and sign; 20
            // plus 50 gives the 70 points checked above.
            assertEquals("[[2026-12-02, 完善资料, 20, +], [2026-12-01, 注册奖励, 50, +]]",
                    AppRun.texts(grade.findViewById(R.id.qii_other_user_grade_content)).toString());
        }
    }

    @Test
    public void userInfoThenModifyTheNickName() throws Exception {
        try (AppRun app = new AppRun()) {
            MeTab.signedIn();
            QIIActivity main = app.start();
            AppRun.tab(main, "我");
            main.findViewById(R.id.account_layout).performClick();
            Activity info = AppRun.follow(5);
            // User info shows the nickname and the phone number stored at sign-in.
            assertTrue(AppRun.texts(info.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("test", "13800000001")));
            info.findViewById(R.id.user_info_modify).performClick();
            Activity modify = AppRun.follow(5);

            // an empty nick name is sent as typed; the service refuses it and nothing changes
            modify.findViewById(R.id.search_button).performClick();
            AppRun.idle(1500);
            // assertNull holds because no toast has been shown so far in this test, and the stored
            // nickname stays the same.
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals("test", QIIConfig.getNickName());

            MeTab.field(modify.findViewById(R.id.ModifyInfoNewNicknameET)).setText("老张");
            modify.findViewById(R.id.search_button).performClick();
            AppRun.idle(1500);
            // On success the new nickname is stored, so back shows it on the tab.
            assertEquals("资料修改成功!", ShadowToast.getTextOfLatestToast());
            assertTrue(MeTab.back(main).contains("老张"));
        }
    }

    @Test
    public void rowsOfTheTabAndTheHelpListOpenTheirPages() throws Exception {
        try (AppRun app = new AppRun()) {
            MeTab.signedIn();
            QIIActivity main = app.start();
            AppRun.tab(main, "我");
            // The tab lists exactly these six rows in this order, one text per row.
            assertEquals("[[扫一扫], [行情刷新设置], [问题反馈], [推荐此产品], [版权信息], [设置与帮助]]",
                    AppRun.texts(main.findViewById(R.id.lh_list)).toString());
            MeTab.row(main, "扫一扫");
            // follow returns the activity the row started, so its class tells which page the row
            // opens.
            assertTrue(AppRun.follow(5) instanceof QiiQrCodeIndexActivity);
            MeTab.row(main, "行情刷新设置");
            assertTrue(AppRun.follow(5) instanceof QiiOtherParamsSettingActivity);
            MeTab.row(main, "版权信息");
            assertTrue(AppRun.texts(AppRun.follow(5).getWindow().getDecorView()).contains("Copyright © Qii. All rights reserved."));

            MeTab.row(main, "设置与帮助");
            // The help list stays open while its rows are tapped, and each tap starts a page over
            // it.
            ListView help = AppRun.follow(5).findViewById(R.id.refresh_list);
            MeTab.tapRow(help, "设置参数上传");
            assertTrue(AppRun.follow(5) instanceof QiiOtherParamsSettingActivity);
            MeTab.tapRow(help, "问题反馈");
            assertTrue(AppRun.follow(5) instanceof QiiOtherFeedBackActivity);
            MeTab.tapRow(help, "推荐此产品");
            // Only the started intent is read here: the recommend page is named by its
            // hl_key_fragment_class extra, not by its activity class.
            assertEquals(QiiOtherProductRecommendActivity.class.getName(), AppRun.next(5).getStringExtra("hl_key_fragment_class"));
            MeTab.tapRow(help, "版权信息");
            assertTrue(AppRun.texts(AppRun.follow(5).getWindow().getDecorView()).contains("版权信息"));
        }
    }

    @Test
    public void recommendTheProductEarnsPoints() throws Exception {
        try (AppRun app = new AppRun()) {
            MeTab.signedIn();
            QIIActivity main = app.start();
            AppRun.tab(main, "我");
            MeTab.row(main, "推荐此产品");
            Activity recommend = AppRun.follow(5);
            // The share button ends in a toast asking to check that the app is installed, yet the
            // attempt still earns points.
            recommend.findViewById(R.id.ProductRecommendWeixinIV).performClick();
            AppRun.idle(1500);
            assertEquals("请确认您手机上已安装微信", ShadowToast.getTextOfLatestToast());
            MeTab.back(main);
            // Points go from 70 to 75 once the tab shows again after back, so the attempt alone is
            // credited 5.
            assertEquals("75", QIIConfig.getConfig("points"));
        }
    }

    @Test
    public void associatedAccountShownThenSignedOff() throws Exception {
        try (AppRun app = new AppRun()) {
            MeTab.signedIn();
            // the Weibo authorization page left its token and user
            Core.getInstance(CommonApplication.getInstance()).writeConfig("token", "wb-token");
            Core.getInstance(CommonApplication.getInstance()).writeConfig("username", "qii_weibo");
            QIIActivity main = app.start();
            AppRun.tab(main, "我");
            MeTab.row(main, "设置与帮助");
            // The help list's 关联账号上传 row opens the account page, which reads the token and user
            // name written above.
            MeTab.tapRow((ListView) AppRun.follow(5).findViewById(R.id.refresh_list), "关联账号上传");
            Activity account = AppRun.follow(5);
            AppRun.idle(1500);
            // The page shows the account as 已登录 along with the stored user name.
            assertTrue(AppRun.texts(account.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Qii微博用户", "已登录", "qii_weibo")));
            account.findViewById(R.id.UploadAssociateAccountBtn).performClick();
            // Tapping the button signs off at once: its label becomes 注销登录成功 and the stored user
            // name is cleared.
            assertEquals("注销登录成功", ((android.widget.Button) account.findViewById(R.id.UploadAssociateAccountBtn)).getText().toString());
            assertEquals("", QIIConfig.getUserName());
        }
    }
}
