/*
 * Builds a bottom sheet with report, delete and cancel buttons. The constructor shows report or
 * delete depending on isOwner, and wires each action button to dismiss the sheet and then call the
 * listener. The sheet comes from createBottomDialog, which ShareDialog also uses for the same
 * placement.
 */
package com.lansano.lsn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lansano.fly.R;

/**
 * 底部的更多菜单：自己的帖子显示删除，别人的帖子显示举报
 */
public class MoreDialog {

    private Dialog dialog = null;
    private OnMoreDialogListener listener = null;

    public MoreDialog(Context context, boolean isOwner) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_more, null);
        View btn_report = view.findViewById(R.id.btn_report);
        // Exactly one of report and delete is visible, because the same flag hides one and shows
        // the other.
        btn_report.setVisibility(isOwner ? View.GONE : View.VISIBLE);
        btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handlers read dialog when tapped. It is assigned at the end of the
                // constructor, before any tap can come.
                dialog.dismiss();
                // The sheet is already dismissed when the listener runs, so anything the listener
                // opens appears over a closed sheet.
                if (listener != null) {
                    listener.onReportClick();
                }
            }
        });
        View btn_delete = view.findViewById(R.id.btn_delete);
        btn_delete.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDeleteClick();
                }
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = createBottomDialog(context, view);
    }

    /**
     * A full-width sheet at the bottom of the screen showing view; a touch outside closes it.
     */
    static Dialog createBottomDialog(Context context, View view) {
        // A plain Dialog with no title, so the window holds only the given view.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Bottom gravity with MATCH_PARENT width pins the window to the bottom edge at full screen
        // width, and its height follows the content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * The listener can be set before or after show, because the buttons read it on each tap.
     * Without one, report and delete just close the sheet.
     */
    public void setOnMoreDialogListener(OnMoreDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public interface OnMoreDialogListener {
        //举报
        void onReportClick();

        //菜单
        void onMenuClick(int index);

        //删除
        void onDeleteClick();
    }
}
