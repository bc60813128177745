/*
 * Shows a scanned code string taken from the intent extra "key_scan_bar_code_result". The user can
 * open it as a web page, see a URL broken into host, path and query parameters in a bottom popup,
 * or save it with a label to the QR code database. onInitActivity inflates the layout, loadView
 * binds views and listeners, and then doInit reads the extra, shows the URL-only buttons, and
 * enables or disables saving based on any stored entry. The save dialog is built once and reused.
 * Saving or cancelling runs doInit again to refresh the label and button state.
 */
package com.wellebex.qii.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.gmu.GmuManager;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.Tool;

import java.util.ArrayList;

import org.json.JSONObject;

public class QiiOtherScanBarCodeShowActivity extends QiiSocialBaseActivity {
    public static final String TAG = QiiOtherScanBarCodeShowActivity.class.getName();

    private TextView mScanBarCodeShowTV;
    private TextView mAnalyzeCodeButton;
    private TextView mOpenLink;
    protected EditText mLabelInputEt;
    protected Dialog mPopupWindow;
    private Button mAddDeleteLink;
    private TextView mLabelTV;
    private LinearLayout mCodeAnalyzeLayout;
    private TextView codeProvider;
    private TextView path, extraInfo;
    private PopupWindow popupWindow;
    private String mScanBarCodeTv;
    private AlertDialog mAnalyzePopupWindow;

    /**
     * Only calls the superclass, so the result is unchanged.
     */
    @Override
    public String sendInfomationRequest(Activity activity, String funcId) {
        return super.sendInfomationRequest(activity, funcId);
    }

    /**
     * Null views are ignored; every other view goes to handleClick.
     */
    protected View.OnClickListener mClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (v != null) {
                handleClick(v);
            }
        }
    };

    /**
     * Created with the default constructor, so it is bound to the Looper of the thread that builds
     * the activity. Each message goes to mHandlerMessageDo.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mHandlerMessageDo(msg);
        }
    };

    protected void handleClick(View view) {
        switch (view.getId()) {
            // With an empty code, the break exits with no save and the dialog stays open.
            // Otherwise the entry is stored with type 0, using the typed label or, if that is
            // empty, the code itself. There is no break after the toast, so control falls into the
            // cancel case, which dismisses the dialog and runs doInit to show the new label and
            // disable the add button.
            case R.id.qii_qr_code_save:
                String label = mLabelInputEt.getText().toString();
                if (!TextUtils.isEmpty(mScanBarCodeTv)) {
                    if (!TextUtils.isEmpty(label)) {
                        QiiQrCodeIndexActivity.DBHelper.getInstance(this).insertData(mScanBarCodeTv, 0, label);
                    } else {//未输入lable，把code作为入库的lable
                        QiiQrCodeIndexActivity.DBHelper.getInstance(this).insertData(mScanBarCodeTv, 0, mScanBarCodeTv);
                    }
                    QIINotificationHelper.showMessage("收藏成功！");
                } else {
                    break;
                }
            // Reached either from the cancel button or by falling through after a save.
            case R.id.qii_qr_code_cancel:
                mPopupWindow.dismiss();
                doInit();
                break;
            case R.id.qii_qr_code_open_link:
                openLink();
                break;
            case R.id.qii_qr_code_add_link:
                showInputDialog();
                break;
            default:
                break;

        }
    }

    private void showAnalyzeResultPopupWindow() {
        String secondContent = "";
        View scananalyzeResultLayout = View.inflate(this, R.layout.scananalyze_result, null);
        String temp = mScanBarCodeTv;
        int startIndex = temp.indexOf(":");
        int secondXieganIndex = returnPosition(temp, 2);
        int thirdXieganIndex = returnPosition(temp, 3);
        String firstContent;
        if (thirdXieganIndex != -1) {
            firstContent = temp.substring(secondXieganIndex + 1, thirdXieganIndex);
            secondContent = temp.substring(thirdXieganIndex, mScanBarCodeTv.length());
        } else {
            int firstWenhaoIndex = temp.indexOf("?");
            if (firstWenhaoIndex != -1) {
                firstContent = temp.substring(secondXieganIndex + 1, firstWenhaoIndex);
            } else {
                firstContent = temp.substring(secondXieganIndex + 1, mScanBarCodeTv.length());
            }
        }
        TextView codeProvider = (TextView) scananalyzeResultLayout.findViewById(R.id.codeProvider);
        TextView path = (TextView) scananalyzeResultLayout.findViewById(R.id.path);
        TextView analyzeHideButton = (TextView) scananalyzeResultLayout.findViewById(R.id.analyzeHideButton);
        LinearLayout extraContainer = (LinearLayout) scananalyzeResultLayout.findViewById(R.id.extraContainer);
        ScrollView scrollView = (ScrollView) scananalyzeResultLayout.findViewById(R.id.extraContainerScrollView);
        ImageView topLine = (ImageView) scananalyzeResultLayout.findViewById(R.id.extraContainerScrollViewtopLine);
        LinearLayout extraInfoLayout = (LinearLayout) scananalyzeResultLayout.findViewById(R.id.extraInfoLayout);

        codeProvider.setText(firstContent);
        path.setText(secondContent);

        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        String anal = mScanBarCodeTv;
        String wholeParam;
        int wenhaoPosition;
        // Everything after the first '?' is split into pairs. Each pair takes the text before its
        // first '=' as the key and the next segment as the value: "a=b=c" gives value "b", and a
        // bare "m" gives an empty value. A string without '?' adds no rows.
        if (anal.contains("?")) {//本身可能不包含？
            wenhaoPosition = anal.indexOf("?");
            wholeParam = anal.substring(wenhaoPosition + 1, anal.length());
            if (wholeParam.contains("&")) {
                String[] key_values = wholeParam.split("&");
                String[] result;
                for (String key_value : key_values) {
                    result = key_value.split("=");
                    keys.add(result[0]);
                    values.add(result.length > 1 ? result[1] : "");
                }
            } else {
                String[] result = wholeParam.split("=");
                keys.add(result[0]);
                values.add(result.length > 1 ? result[1] : "");
            }
            View itemView;
            TextView key;
            TextView value;
            // One row is inflated per pair and added in query order.
            for (int i = 0; i < keys.size(); i++) {
                itemView = View.inflate(this, R.layout.scanresult__item, null);
                key = (TextView) itemView.findViewById(R.id.key);
                value = (TextView) itemView.findViewById(R.id.value);
                key.setText(keys.get(i));
                value.setText(values.get(i));
                extraContainer.addView(itemView);
            }
        }
        // Dismisses the popupWindow field, which by click time holds the popup created just below.
        analyzeHideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The popup is as wide as the default display and 336dp tall, converted to pixels by
        // Tool.dip2px.
        scananalyzeResultLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        //设置PopupWindow显示的大小
        popupWindow = new PopupWindow(scananalyzeResultLayout, getWindowManager().getDefaultDisplay().getWidth(),
                Tool.dip2px(this, 336.0F));
        // With focus, outside touches and a background drawable all set, a touch outside the popup
        // closes it.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        popupWindow.setOutsideTouchable(true);
        //注意要加这句代码，否则点击PopupWindow的其他地方无法消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The analyze button only supplies the window to attach to. The popup sits at the bottom
        // of that window with no offset.
        popupWindow.showAtLocation(mAnalyzeCodeButton, Gravity.BOTTOM, 0, 0);
    }


    private int returnPosition(String showU, int repNumber) {
        char[] ashowU = showU.toCharArray();
        int count = 0;
        for (int i = 0; i < showU.length(); i++) {
            if ('/' == ashowU[i]) {
                count++;
            }
            if (count == repNumber) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The scanned string is appended as-is as the startPage value of the gmu URL.
     */
    private void openLink() {
        String urls = this.mScanBarCodeTv;
        // 如果扫描的是http开头的地址
        GmuManager.openGmu("gmu://web_light?startPage=" + urls);
    }

    @Override
    protected void onInitActivity(Bundle paramBundle, JSONObject paramJSONObject) {
        // loadView must run before doInit, because doInit writes into the views that loadView
        // looks up.
        super.onInitActivity(paramBundle, paramJSONObject);
        setContentView(R.layout.qii_scan_bar_code_show);
        mPrimaryTitle = "扫描结果";
        mContext = this;
        loadView();
        doInit();
    }

    private void loadView() {
        mScanBarCodeShowTV = (TextView) findViewById(R.id.ScanBarCodeShowTV02);
        mAnalyzeCodeButton = (TextView) findViewById(R.id.analyzeCode);
        mOpenLink = (TextView) findViewById(R.id.qii_qr_code_open_link);
        mOpenLink.setOnClickListener(mClickListener);
        mAddDeleteLink = (Button) findViewById(R.id.qii_qr_code_add_link);
        mAddDeleteLink.setOnClickListener(mClickListener);
        mLabelTV = (TextView) findViewById(R.id.qii_qr_code_label);
        mAnalyzeCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAnalyzeResultPopupWindow();
            }
        });
    }

    private void doInit() {
        try {
            // If reading the extra throws, the exception is printed and the field keeps its
            // previous value. With a null or empty code the whole block is skipped, and the views
            // keep their layout defaults.
            this.mScanBarCodeTv = getIntent().getStringExtra("key_scan_bar_code_result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(mScanBarCodeTv)) {

            mScanBarCodeShowTV.setText(mScanBarCodeTv);
            if (mScanBarCodeTv.startsWith("http://") || mScanBarCodeTv.startsWith("https://")) {
                mOpenLink.setVisibility(View.VISIBLE);
                mAnalyzeCodeButton.setVisibility(View.VISIBLE);
            } else {
                mOpenLink.setVisibility(View.GONE);
                mAnalyzeCodeButton.setVisibility(View.GONE);
            }

            // 检查是否已存在
            String label = QiiQrCodeIndexActivity.DBHelper.getInstance(this).getRowId(this.mScanBarCodeTv, 0);
            // getRowId returns the stored label for this code and type 0. An empty label means the
            // code has not been saved, so adding stays enabled; a saved code disables the add
            // button and shows its label.
            mAddDeleteLink.setEnabled(TextUtils.isEmpty(label));
            mLabelTV.setText(label);
            String mScanBarCodeTv = this.mScanBarCodeTv;
        }
    }


    /**
     * Four message codes show msg.obj, cast to String, as a toast. One code reloads the screen
     * through doInit, and all others are ignored.
     */
    protected void mHandlerMessageDo(Message msg) {
        switch (msg.what) {
            case 2184:
            case 2185:
            case 2192:
            case 2193:
                QiiSsContant.showToast(this, (String) msg.obj);
                break;

            case 2194:
                doInit();
                break;

            default:
                break;
        }
    }

    /**
     * No case matches any id, so every view falls to default and nothing happens.
     */
    protected void mOnClickListenerDo(View view) {
        switch (view.getId()) {

            default:
                break;
        }
    }

    /**
     * The dialog is built on first use only. The input is cleared only then, so text typed earlier
     * stays when the dialog is shown again. A touch outside does not cancel it, and its dismiss
     * listener does nothing.
     */
    protected void showInputDialog() {
        if (mPopupWindow == null) {
            View gridView = View.inflate(this, R.layout.qii_qr_code_confirm_dlg, null);
            View saveBtn = gridView.findViewById(R.id.qii_qr_code_save);
            saveBtn.setOnClickListener(mClickListener);
            gridView.findViewById(R.id.qii_qr_code_cancel).setOnClickListener(mClickListener);

            mLabelInputEt = ((EditText) gridView.findViewById(R.id.qii_qr_code_input));
            mLabelInputEt.setText("");
            mPopupWindow = new Dialog(this);
            mPopupWindow.setTitle("收藏扫描结果");
            mPopupWindow.setCanceledOnTouchOutside(false);
            mPopupWindow.setContentView(gridView);

            mPopupWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                }
            });

        }
        mPopupWindow.show();
        // Focus moves to the label input after the dialog is shown.
        mLabelInputEt.requestFocus();
    }

}
