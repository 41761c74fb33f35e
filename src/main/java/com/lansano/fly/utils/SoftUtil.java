/*
 * Swaps an EditText with a placeholder TextView and drives the soft keyboard for it. showSoft
 * hides the placeholder, shows and focuses the emptied field, then toggles the keyboard after 500
 * ms. hideSoft reverses the swap and hides the keyboard. All errors are swallowed.
 */
package com.lansano.fly.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lansano.fly.widget.edit.EditInputView;

import java.util.Timer;
import java.util.TimerTask;

public class SoftUtil {
    public static void hideSoft(Activity activity, EditInputView editText){
        try {
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's current state rather than forcing it hidden.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){

        }
    }

    public static void hideSoft(final EditText editText,final TextView edit_text_view,String hint){
        try {
            edit_text_view.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            edit_text_view.setText(hint);
            editText.setHint(hint);
            editText.setText("");
            //隐藏输入法
            InputMethodManager inputManager =
                    (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.clearFocus();
        }catch (Exception e){

        }
    }

    public static void showSoft(final EditText editText,final TextView edit_text_view,String hint){
        try {
            edit_text_view.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            // Both views get the hint, so the placeholder and the empty field show the same text.
            edit_text_view.setText(hint);
            editText.setHint(hint);
            editText.setText("");
            editText.requestFocus();
            // The delay gives the field time to become visible and focused before the keyboard is
            // toggled. The task runs on the Timer's own thread and cancels the timer after its
            // single run.
            Timer timer = new Timer();

            timer.schedule(new TimerTask()                {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//显示输入法
                    timer.cancel();
                }
            }, 500);
        }catch (Exception e){

        }
    }
}
