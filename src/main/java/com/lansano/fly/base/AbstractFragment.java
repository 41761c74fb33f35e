/*
 * Base fragment that gives its subclasses shared helpers: toasts, activity launching, Volley
 * request dispatch with one retry policy, a reusable loading dialog, and login state read from
 * AppCache. onCreateView inflates the subclass layout, scales it and passes it to initView.
 * onActivityCreated then forwards to the onActCreated hook, so subclasses already have their views
 * when that hook runs. Network failures and token errors both close the loading dialog before
 * reporting. A token error also clears the stored token and user model and sends the user back to
 * LoginActivity.
 */
package com.lansano.fly.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HitRequest;
import com.google.gson.Gson;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.application.HitApplication;
import com.lansano.fly.application.MainUrl;
import com.lansano.fly.application.ResponseCode;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.utils.RequestManager;
import com.lansano.lsn.dialog.AlertDialog;
import com.lansano.lsn.dialog.LoadingDialog;
import com.garrivan.multiresolution.MultireSolutionManager;

import org.json.JSONObject;

public abstract class AbstractFragment extends Fragment implements HitRequest.TokenListener,MainUrl,ResponseCode{

    /**
     * Not read in this class; kept for subclasses that page through results.
     */
    protected int page = 1;//当前页

    /**
     * Created on the first showLoadingDialog call and reused after that, so repeated show and hide
     * pairs share one dialog.
     */
    private Dialog loadingDialog = null;

    /**
     * Set in onAttach and cleared in onDetach; getContext uses it as a fallback.
     */
    private Context currentContext = null;

    public final void showToast(String msg){
        // Null, empty and whitespace-only messages are skipped, so callers can pass server
        // messages straight through without a blank toast appearing.
        if(msg != null && !msg.trim().equals("")){
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public final void showCenterToast(String msg){
        if (msg != null && !msg.trim().equals("")){
            Toast toast =  Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public abstract int getViewLayoutResId();



    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(getViewLayoutResId(),container,false);
        // Scaling runs before initView, so subclasses work with the resized views.
        MultireSolutionManager.scale(view);
        initView(view);
        return view;
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActCreated();
    }

    public void onActCreated(){}

    public abstract void initView(View view);

    public final void lancherActivity(Class<? extends Activity> clz){
        Intent intent = new Intent(getContext(),clz);
        startActivity(intent);
    }

    public final void lancherActivity(Class<? extends Activity> clz,int requestCode){
        Intent intent = new Intent(getContext(),clz);
        startActivityForResult(intent,requestCode);
    }

    public final void lancherActivity(Class<? extends Activity> clz,Bundle bundle,int requestCode){
        Intent intent = new Intent(getContext(),clz);
        intent.putExtras(bundle);
        startActivityForResult(intent,requestCode);
    }

    public final void lancherActivity(Class<? extends Activity> clz,Bundle bundle){
        Intent intent = new Intent(getContext(),clz);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    public void executeRequest(Request<?> request) {
        // The timeout is 5 * 2000 = 10000 ms with 0 retries and a backoff multiplier of 1.0. Each
        // request is sent once and fails if no response arrives within ten seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 2000, 0, 1.0f));
        RequestManager.addRequest(request, this);
    }

    /**
     * Builds a new listener on each call. It closes any loading dialog so a failed request does
     * not leave the spinner up, then shows a generic network-error toast.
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
        // The dialog cannot be cancelled, so the user can only leave it through the button, which
        // clears the cached login and restarts.
        new AlertDialog(getActivity()).builder().setMsg("您的账号在其他设备登录！")
                .setPositiveButton("确定",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Once both keys are removed, isLogin returns false.
                        AppCache.removeString("token");
                        AppCache.removeString("UserModel");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so
                        // pressing back on the login screen cannot return to the logged-in
                        // screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("forceLogout", true);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }).setCancelable(false).show();
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        currentContext = context;
    }

    public void onDetach() {
        super.onDetach();
        currentContext = null;
    }

    /**
     * Tries the framework context first, then the one cached in onAttach, then the application
     * context. Helpers called after detach, such as from a late network callback, still get a
     * Context.
     */
    @Override
    public Context getContext() {
        if (super.getContext() != null)
            return super.getContext();
        if (currentContext != null)
            return currentContext;
        return HitApplication.getInstance().getApplicationContext();
    }

    public final boolean isLogin(){
        String data = AppCache.getString("UserModel", null);
        String token = AppCache.getString("token", null);
        // Both the user JSON and the token must be non-blank; a token without a user record, or a
        // user record without a token, counts as logged out.
        if(data != null && !data.trim().equals("") && token != null && !token.trim().equals("")){
            return true;
        }
        return false;
    }

    /**
     * Returns null when nothing is stored, when the string is blank, or when Gson fails to parse
     * it, so callers must check for null.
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

    /**
     * Any exception from creating or showing the dialog is swallowed, and the call then shows
     * nothing.
     */
    public void showLoadingDialog() {
        try {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.createLoadingDialog(getActivity());
            }
            loadingDialog.show();
        } catch (Exception e) {

        }
    }

    public void hideLoadingDialog() {
        try {
            // Only a dialog that is currently showing gets dismissed; calling this without an
            // earlier show does nothing.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

}
