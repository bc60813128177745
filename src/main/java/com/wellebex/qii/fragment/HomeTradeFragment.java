/*
 * Shows a trade tab with three tappable rows, and one shared listener routes each tap by view id.
 * Simulation trade first requires login, then opens the trade login page or the trade home page
 * depending on whether a "fund_account" value is stored. Firm offer trade shows only an
 * information dialog, and the college row opens a fixed web page.
 */
package com.wellebex.qii.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.hybrid.app.FragmentActivity;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;

public class HomeTradeFragment extends FragmentBase {

    public static String TAG = HomeTradeFragment.class.getName();
    private View mTradeView;

    private LinearLayout mTradeSimulationView;

    private LinearLayout mTradeFirmOfferView;

    private LinearLayout mTradeCollegeView;

    /**
     * Taken from the inflater in getContentView and used by the confirm dialog; it stays null
     * until the view is created.
     */
    private Context context;


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = inflater.getContext();
        mTradeView = View.inflate(inflater.getContext(), R.layout.activity_neeq_trade_tab, null);

        mTradeSimulationView = (LinearLayout) mTradeView.findViewById(R.id.NeeqSimulationTradeTabLl);
        mTradeFirmOfferView = (LinearLayout) mTradeView.findViewById(R.id.NeeqFirmOfferTradeTabLl);
        mTradeCollegeView = (LinearLayout) mTradeView.findViewById(R.id.NeeqCollegeTabLl);

        mTradeSimulationView.setOnClickListener(tradeTabLLOnClickListener);
        mTradeFirmOfferView.setOnClickListener(tradeTabLLOnClickListener);
        mTradeCollegeView.setOnClickListener(tradeTabLLOnClickListener);

        return mTradeView;
    }


    /**
     * Ids other than the three rows fall through the switch and do nothing.
     */
    private View.OnClickListener tradeTabLLOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.NeeqSimulationTradeTabLl:
                    openSimulationTrade();
                    break;
                case R.id.NeeqFirmOfferTradeTabLl:
                    openNeeqFirmOfferTrade();
                    break;
                case R.id.NeeqCollegeTabLl:
                    openNeeqCollege();
                    break;

            }

        }
    };


    /**
     * 打开模拟交易
     */
    protected void openSimulationTrade() {
        // A logged-out user is sent to registration or login; a logged-in user with an empty or
        // null stored fund account is sent to the trade login page.
        FragmentActivity activity = getActivity();
        if (QiiSsContant.checkLoginAuth(activity)) {
            String account = (String) Core.getInstance(activity).readAppDataForKey("fund_account");
            if (TextUtils.isEmpty(account)) {
                QiiActivityForward.forward(activity, "QII_NEEQ_TRADE_LOGIN");
            } else {
                QiiActivityForward.forward(activity, "QII_NEEQ_TRADE_HOME");
            }
        } else {
            QiiSsContant.openRegisterLogin(activity);
        }

    }

    /**
     * 打开实盘交易
     */
    protected void openNeeqFirmOfferTrade() {
        // The dialog has a single button, and that button only dismisses the dialog.
        QIINotificationHelper.confirm(context, "信息提示", "正在开发中,敬请期待!", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 打开学院页面
     */
    protected void openNeeqCollege() {

        String urls = "http://school.example/apps/school/index.html";
        // Passes null as the second argument, along with the fixed address above.
        QiiSsContant.openLocalWebPage(getActivity(), null, urls);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
