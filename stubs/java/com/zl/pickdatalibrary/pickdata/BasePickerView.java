// Stand-in for the pickdata library's BasePickerView: show() opens an android.app.AlertDialog holding
// the picker's view, with "确定" as its positive button (confirm) and, when setCancelVisible(true),
// "取消" as its negative button.
package com.zl.pickdatalibrary.pickdata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public abstract class BasePickerView {
    protected final Context context;
    private boolean mCancelable = true;
    private boolean mCancelVisible;

    public BasePickerView(Context context) {
        this.context = context;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setCancelVisible(boolean cancelVisible) {
        mCancelVisible = cancelVisible;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(createView())
                .setCancelable(mCancelable)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                    }
                });
        if (mCancelVisible) {
            builder.setNegativeButton("取消", null);
        }
        builder.show();
    }

    /** The pickers, made afresh for each show(). */
    protected abstract View createView();

    /** Reads the pickers made by the last createView() and reports the choice. */
    protected abstract void onConfirm();
}
