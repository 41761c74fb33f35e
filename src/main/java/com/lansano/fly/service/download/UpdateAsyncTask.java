/*
 * Asks the server for the latest version through the shared Volley queue and, when the returned
 * version number is above this app's version code, shows a dialog whose confirm button opens the
 * download URL in a viewing app. Both listeners run after execute returns. showNewest decides
 * whether a failed check or the up-to-date case produces a toast, while a newer version leads to
 * the dialog whatever showNewest is.
 */
package com.lansano.fly.service.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HitRequest;
import com.lansano.fly.utils.DeviceUtil;
import com.lansano.fly.utils.RequestManager;
import com.lansano.lsn.dialog.AlertDialog;

import org.json.JSONObject;

/**
 * 版本更新检查：向服务器要最新版本（data: version 版本号 versionCode, versionName, url, desc），
 * 比本应用的 versionCode 新时弹框提示，确定后用浏览器打开下载地址。
 * 请求走 Volley 队列，本身已是异步的。
 */
public class UpdateAsyncTask {

    private Context context = null;
    /**
     * 手动检查时为 true：已是最新版本或检查失败也提示；启动时自动检查为 false，只在有新版本时提示。
     */
    private boolean showNewest = false;

    public UpdateAsyncTask(Context context, boolean showNewest) {
        this.context = context;
        this.showNewest = showNewest;
    }

    public void execute() {
        HitRequest request = new HitRequest(context, "https://api.example/app-2-0-0/app/initial/checkVersion.do", null, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // A non-zero code and a missing data object are both handled as a failed check.
                if (response.optInt("code") != 0 || data == null) {
                    if (showNewest) {
                        Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // A missing version reads as -1, so it never counts as newer than a non-negative
                // version code; e.g. server 12 against installed 11 shows the dialog, 11 against
                // 11 does not.
                int version = data.optInt("version", -1);
                if (version > DeviceUtil.getVersionCode(context)) {
                    showUpdateDialog(data.optString("versionName"), data.optString("desc"), data.optString("url"));
                } else if (showNewest) {
                    Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (showNewest) {
                    Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The context is the tag, so RequestManager.cancelAll(context) drops this check if the
        // screen cancels its requests.
        RequestManager.addRequest(request, context);
    }

    private void showUpdateDialog(String versionName, String desc, final String url) {
        // 界面已关闭时不再弹框
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog(context).builder();
        dialog.setMsg("发现新版本" + versionName + "\n" + desc);
        dialog.setPositiveButton("立即更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK is needed because context may be a non-Activity context, and
                    // starting an activity from one fails without it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Reached when no installed app can view the URL; the user then only sees this
                    // toast.
                    Toast.makeText(context, "无法打开下载地址", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setNegativeButton("以后再说", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }
}
