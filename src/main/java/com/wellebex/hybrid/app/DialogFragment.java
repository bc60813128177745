/*
 * Shows the fragment's view in a Dialog instead of a container, hooking show, hide and dismiss
 * into the package-private lifecycle steps.
 */
package com.wellebex.hybrid.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * 在对话框中显示onCreateView创建的View，对话框随Fragment启动显示、停止隐藏、销毁View时关闭
 */
public class DialogFragment extends Fragment {
    private Dialog mDialog = null;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    @Override
    void performCreateView(ViewGroup container) {
        // A null container keeps the view out of any layout, so setContentView can give it to the
        // dialog.
        super.performCreateView(null);
        mDialog = onCreateDialog(null);
        if (mView != null) {
            mDialog.setContentView(mView);
        }
    }

    @Override
    void performStart() {
        super.performStart();
        mDialog.show();
    }

    @Override
    void performStop() {
        mDialog.hide();
        super.performStop();
    }

    @Override
    void performDestroyView() {
        super.performDestroyView();
        mDialog.dismiss();
        mDialog = null;
    }
}
