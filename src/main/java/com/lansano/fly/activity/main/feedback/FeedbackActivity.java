/*
 * Shows the feedback screen, whose one button hands a fixed card URI to whichever installed app
 * handles its scheme and shows a toast when no app can.
 */
package com.lansano.fly.activity.main.feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lansano.fly.R;
import com.lansano.fly.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {

    @Override
    public int getViewLayout() {
        return R.layout.feedback_layout;
    }

    @Override
    public void onInitView() {
        this.findViewById(R.id.btn_open_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String qqUrl = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=123456789&card_type=group&source=qrcode";
                // startActivity throws ActivityNotFoundException when no installed activity
                // resolves the URI, so catching it turns a missing handler into a message instead
                // of a crash.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
                } catch (ActivityNotFoundException e) {
                    showToast("未安装手机QQ或版本不支持");
                }
            }
        });
    }

    @Override
    public void onActivityCreated() {
        // The screen fetches nothing, so its content is shown right away and only the toolbar
        // title needs setting.
        showContentView(true);
        setToolbarTitle("反馈与加入");
    }

}
