/*
 * Activities built on this get a fixed order in onCreate: inflate getRootLayoutId, scale it, set
 * it as content, register a connectivity receiver, then call onInitRootLayout. Requests sent
 * through executeRequest are tagged with the activity and show the shared loading dialog, which
 * the error listener and onTokenError hide again. Login state is read from the "token" and
 * "UserModel" entries of AppCache, and onTokenError clears both. onDestroy runs onRelease, which
 * undoes what onCreate and executeRequest set up.
 */
package com.lansano.fly.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HitRequest;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.application.MainUrl;
import com.lansano.fly.application.ResponseCode;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.utils.NetUtil;
import com.lansano.fly.utils.RequestManager;
import com.lansano.lsn.dialog.AlertDialog;
import com.lansano.lsn.dialog.LoadingDialog;
import com.garrivan.multiresolution.MultireSolutionManager;

import org.json.JSONObject;

/**
 * Base for activities, the counterpart of AbstractFragment. Subclasses supply the root layout id
 * and onInitRootLayout; this class inflates and scales the layout, handles requests, the loading
 * dialog, login state and a lost Wi-Fi connection.
 */
public abstract class AbstractActivity extends AppCompatActivity implements HitRequest.TokenListener,MainUrl,ResponseCode{

    protected int page = 1;//当前页

    /**
     * Created on the first showLoadingDialog and then reused; hideLoadingDialog only dismisses it,
     * so one instance serves every request of the activity.
     */
    private Dialog loadingDialog = null;

    /**
     * Set in onCreate and cleared in onRelease; the null check there means a second onRelease call
     * skips unregistering.
     */
    private BroadcastReceiver networkReceiver = null;

    public abstract int getRootLayoutId();

    public abstract void onInitRootLayout();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no parent given, the root element's layout_ attributes are not applied;
        // setContentView then gives the view the window's full size.
        View view = LayoutInflater.from(this).inflate(getRootLayoutId(), null, false);
        // Scaling runs before onInitRootLayout, so subclasses see sizes already adjusted.
        MultireSolutionManager.scale(view);
        setContentView(view);
        registerNetworkReceiver();
        onInitRootLayout();
    }

    @Override
    protected void onDestroy() {
        // onRelease runs before super.onDestroy, so requests are cancelled and the dialog
        // dismissed while the activity is still alive.
        onRelease();
        super.onDestroy();
    }

    /**
     * Called once as the activity is destroyed: pending requests are cancelled and the network
     * receiver removed. Subclasses release their own resources and call super.
     */
    public void onRelease() {
        // The same activity object is passed to addRequest in executeRequest.
        RequestManager.cancelAll(this);
        hideLoadingDialog();
        if (networkReceiver != null) {
            try {
                // A receiver that is no longer registered makes this throw; the empty catch lets
                // onRelease go on.
                unregisterReceiver(networkReceiver);
            } catch (Exception e) {
            }
            networkReceiver = null;
        }
    }

    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every CONNECTIVITY_ACTION broadcast is checked, so onWifyDisable can run several
                // times in a row, also when the change is to no connection at all.
                if (!NetUtil.isWifi(context)) {
                    onWifyDisable();
                }
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Called when the connection changes and is not Wi-Fi. Empty by default.
     */
    public void onWifyDisable() {

    }

    public Activity getActivity() {
        return this;
    }

    public final void showToast(String msg){
        // The message is trimmed before the check, so null, "" and "   " show no toast.
        if(msg != null && !msg.trim().equals("")){
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public final void showCenterToast(String msg){
        if (msg != null && !msg.trim().equals("")){
            Toast toast =  Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public final void lancherActivity(Class<? extends Activity> clz){
        Intent intent = new Intent(this,clz);
        startActivity(intent);
    }

    /**
     * The result comes back to onActivityResult with this requestCode.
     */
    public final void lancherActivity(Class<? extends Activity> clz,int requestCode){
        Intent intent = new Intent(this,clz);
        startActivityForResult(intent,requestCode);
    }

    public final void lancherActivity(Class<? extends Activity> clz,Bundle bundle,int requestCode){
        Intent intent = new Intent(this,clz);
        intent.putExtras(bundle);
        startActivityForResult(intent,requestCode);
    }

    public final void lancherActivity(Class<? extends Activity> clz,Bundle bundle){
        Intent intent = new Intent(this,clz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Shows the loading dialog while the request runs; the listeners hide it.
     */
    public void executeRequest(Request<?> request) {
        executeRequest(request, true);
    }

    public void executeRequest(Request<?> request, boolean showLoading) {
        if (showLoading) {
            // With showLoading false no dialog appears; a listener calling hideLoadingDialog then
            // does nothing, because it only dismisses a showing dialog.
            showLoadingDialog();
        }
        // Sent once, failing after ten seconds, as in AbstractFragment.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 2000, 0, 1.0f));
        RequestManager.addRequest(request, this);
    }

    /**
     * A new listener is built on each call; every error type gets the same "网络异常" toast.
     */
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                showToast("网络异常");
            }
        };
    }

    @Override
    public void onTokenError(JSONObject response) {
        hideLoadingDialog();
        // Not cancelable, so the only way out is the button, which logs the user out.
        new AlertDialog(this).builder().setMsg("您的账号在其他设备登录！")
                .setPositiveButton("确定",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing both entries makes isLogin return false and getUserModel return
                        // null from then on.
                        AppCache.removeString("token");
                        AppCache.removeString("UserModel");
                        Intent intent = new Intent(AbstractActivity.this, LoginActivity.class);
                        // CLEAR_TASK with NEW_TASK removes every activity of the task, so back
                        // cannot return to a screen that needed the old login.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("forceLogout", true);
                        startActivity(intent);
                        finish();
                    }
                }).setCancelable(false).show();
    }

    public final boolean isLogin(){
        String data = AppCache.getString("UserModel", null);
        String token = AppCache.getString("token", null);
        // Both entries must be non-blank: a stored token without "UserModel" still gives false.
        if(data != null && !data.trim().equals("") && token != null && !token.trim().equals("")){
            return true;
        }
        return false;
    }

    /**
     * Returns null when the JSON is absent, blank or fails to parse, and a new Gson parses it on
     * each call; the token is not checked, so this can return a user while isLogin is false.
     */
    public final UserModel getUserModel(){
        try {
            String data = AppCache.getString("UserModel", null);
            if(data != null && !data.trim().equals("")){
                return new Gson().fromJson(data,UserModel.class);
            }
            return null;
        }catch (Exception e){
            return null;
        }
    }

    public void showLoadingDialog() {
        try {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.createLoadingDialog(this);
            }
            // Exceptions are swallowed, for example showing the dialog after the activity's window
            // is gone.
            loadingDialog.show();
        } catch (Exception e) {

        }
    }

    public void hideLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // The platform dimen is looked up by name; when it is not found the result stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Read again on each call, so it follows rotation; the height is the one getMetrics
        // reports for the default display.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Colour the status bar is tinted with.
     */
    public int getStatusBarTintColor() {
        // Subclasses override this to tint the bar in another colour.
        return getResources().getColor(R.color.colorPrimary);
    }
}
