/*
 * Builds a message dialog with up to two buttons. builder() must run before any setter or show,
 * because it creates the dialog and finds the views the setters use. It hides the message, both
 * buttons and the divider, so the setters reveal only what the caller sets.
 */
package com.lansano.lsn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lansano.fly.R;

/**
 * Confirmation dialog: new AlertDialog(context).builder().setMsg(..).setPositiveButton(..).show().
 * Each button runs its listener and then dismisses the dialog; a button without text is hidden.
 */
public class AlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView txt_msg;
    private TextView btn_neg;
    private TextView btn_pos;
    private View btn_divider;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        txt_msg.setVisibility(View.GONE);
        btn_neg = (TextView) view.findViewById(R.id.btn_neg);
        btn_neg.setVisibility(View.GONE);
        btn_pos = (TextView) view.findViewById(R.id.btn_pos);
        btn_pos.setVisibility(View.GONE);
        btn_divider = view.findViewById(R.id.btn_divider);
        btn_divider.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The dialog takes 80% of the screen width; a 1080 px wide display gives an 864 px wide
        // dialog. Its height follows the content.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txt_msg.setVisibility(View.VISIBLE);
        txt_msg.setText(msg);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btn_pos, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btn_neg, text, listener);
        return this;
    }

    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        // The caller's listener runs before dismiss, so it still sees the dialog's views. A null
        // listener turns the button into a plain close.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        // The divider shows only once both buttons are visible, so a single button fills the bar
        // alone. The check runs on each call, so setting positive or negative first gives the same
        // result.
        boolean both = btn_pos.getVisibility() == View.VISIBLE && btn_neg.getVisibility() == View.VISIBLE;
        btn_divider.setVisibility(both ? View.VISIBLE : View.GONE);
    }

    public void show() {
        dialog.show();
    }
}
