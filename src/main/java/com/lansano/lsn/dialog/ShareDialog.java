/*
 * Wires the share sheet's three targets and its cancel button: a target closes the sheet and then
 * tells the listener which one was chosen, while cancel only closes. The sheet comes from
 * MoreDialog.createBottomDialog, so it gets the same full-width bottom placement and closes on an
 * outside touch.
 */
package com.lansano.lsn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lansano.fly.R;

/**
 * 分享对话框：a sheet at the bottom of the screen with the share targets (WeChat Moments, WeChat
 * friend, QQ friend) and a cancel button. A choice closes the sheet and is reported to the
 * ShareListener.
 */
public class ShareDialog {

    private Dialog dialog = null;
    private ShareListener listener = null;

    public ShareDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        // Each ShareDialog builds its own sheet here, and show can be called again after a dismiss
        // to reopen the same one.
        dialog = MoreDialog.createBottomDialog(context, view);

        view.findViewById(R.id.share_friend_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the callback. With no listener set, a target tap
                // only closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onFriendCircleClick();
                }
            }
        });
        view.findViewById(R.id.share_wechat_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onWechatFriendClick();
                }
            }
        });
        view.findViewById(R.id.share_qq_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onQqFriendClick();
                }
            }
        });
        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns this, so construction, listener and show can be chained in one expression.
     */
    public ShareDialog setOnShareListener(ShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * 分享目标点击回调
     */
    public interface ShareListener {
        void onFriendCircleClick();

        void onWechatFriendClick();

        void onQqFriendClick();
    }
}
