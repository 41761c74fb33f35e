/*
 * Creates a new loading dialog on each call and leaves showing and dismissing to the caller. The
 * back key cancels it, but a touch outside does not.
 */
package com.lansano.lsn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lansano.fly.R;

/**
 * The "加载中" dialog shown while a request runs.
 */
public class LoadingDialog {

    public static Dialog createLoadingDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        Dialog dialog = new Dialog(context, R.style.LoadingDialogStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        return dialog;
    }
}
