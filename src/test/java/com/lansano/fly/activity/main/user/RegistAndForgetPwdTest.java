/*
 * Robolectric tests of registration and password reset, run against the server whose store the
 * tests seed and read. Each test starts a screen and types into its rows with
 * LoginActivityTest.input. It then presses buttons and waits for the screen to finish or for a
 * toast. Finally it checks what reached server.store and AppCache. requestCode runs before any
 * confirm press, because the code to type in exists only once the server has stored it for that
 * mobile. Login and registration link up by passing the started intent back through receiveResult.
 */
package com.lansano.fly.activity.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.MainActivity;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.utils.MD5;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.Store;

import static com.lansano.fly.activity.main.user.LoginActivityTest.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistAndForgetPwdTest extends AppTestCase {

    /** asks for a code with btn_code; the countdown starts once the server has sent it */
    private String requestCode(Activity activity, String mobile) throws Exception {
        input(activity, R.id.row_mobile, mobile);
        activity.findViewById(R.id.btn_code).performClick();
        TextView button = (TextView) activity.findViewById(R.id.btn_code);
        // The label changes to the countdown only after the server answered, so by then
        // store.codes already holds this mobile's code; reading it earlier could return null.
        waitFor(() -> button.getText().toString().startsWith("还剩"));
        return server.store.codes.get(mobile);
    }

    @Test
    public void registerLogsTheNewAccountInAndTheWaitingScreensLearnIt() throws Exception {
        MainActivity main = start(MainActivity.class);
        TextView name = (TextView) ((NavigationView) main.findViewById(R.id.navigationView))
                .getHeaderView(0).findViewById(R.id.user_name);
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.btn_regist).performClick();
        // The intent LoginActivity started is kept so it can be matched when the register result
        // is handed back.
        Intent toRegist = nextStarted();
        RegistActivity regist = start(RegistActivity.class, toRegist);

        String code = requestCode(regist, "13800000021");
        TextView button = (TextView) regist.findViewById(R.id.btn_code);
        // Advancing the main looper 58 seconds leaves one second, and two more end the countdown:
        // 58 + 2 = 60 seconds before the label resets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertEquals("还剩1秒", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("获取短信验证码", button.getText().toString());

        input(regist, R.id.row_code, code);
        input(regist, R.id.row_pwd, "pass21");
        regist.findViewById(R.id.btn_confirm).performClick();
        // Finishing is the only sign of success the screen gives, so the store is checked only
        // after this.
        waitFor(regist::isFinishing);

        Store.User user = server.store.userByAccount("13800000021");
        assertTrue(MD5.getMD5String("pass21").equalsIgnoreCase(user.password));
        // Registration sends the channel id cached under "channelId" as the account's device
        // token.
        assertEquals(AppCache.getString("channelId", null), user.deviceToken);
        assertEquals(user.token, AppCache.getString("token", null));
        assertEquals(user.name, LoginActivityTest.cachedUser().getName());
        // MainActivity was started before the login, so its drawer header must update from the new
        // login and not only on creation.
        assertEquals(user.name, name.getText().toString());
        // Robolectric does not route results between these manually started activities, so the
        // register result is delivered by hand; a normal login then finishes with RESULT_OK.
        shadowOf(login).receiveResult(toRegist, shadowOf(regist).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void registerAfterAForcedLogoutOpensHome() throws Exception {
        // With forceLogout set, the login screen opens MainActivity after registering instead of
        // only returning a result.
        Intent forced = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("forceLogout", true);
        LoginActivity login = start(LoginActivity.class, forced);
        login.findViewById(R.id.btn_regist).performClick();
        Intent toRegist = nextStarted();
        RegistActivity regist = start(RegistActivity.class, toRegist);
        input(regist, R.id.row_code, requestCode(regist, "13800000023"));
        input(regist, R.id.row_pwd, "pass23");
        regist.findViewById(R.id.btn_confirm).performClick();
        waitFor(regist::isFinishing);

        shadowOf(login).receiveResult(toRegist, shadowOf(regist).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registerChecksTheFieldsAndTheCode() throws Exception {
        // Seeds an existing account so the third code request meets the already-registered check.
        server.store.newUser("13800000022", MD5.getMD5String("pass22"), "老张");
        RegistActivity regist = start(RegistActivity.class);
        View codeButton = regist.findViewById(R.id.btn_code);
        View confirm = regist.findViewById(R.id.btn_confirm);
        codeButton.performClick();
        waitForToast("请输入手机号");
        // A number starting with 2 has 11 digits but fails the format check, which comes after the
        // empty check.
        input(regist, R.id.row_mobile, "23800000023");
        codeButton.performClick();
        waitForToast("请输入正确的手机号");
        input(regist, R.id.row_mobile, "13800000022");
        codeButton.performClick();
        waitForToast("该手机号已注册");

        String code = requestCode(regist, "13800000023");
        // The checks run in order: empty code, then empty password, then the server's code check.
        confirm.performClick();
        waitForToast("请输入验证码");
        // Picks a code that surely differs from the real one, whichever value the server
        // generated.
        input(regist, R.id.row_code, code.equals("111111") ? "222222" : "111111");
        confirm.performClick();
        waitForToast("请输入密码");
        input(regist, R.id.row_pwd, "pass23");
        confirm.performClick();
        waitForToast("验证码错误");

        // A refused code creates no account, caches no token and leaves the screen open.
        assertNull(server.store.userByAccount("13800000023"));
        assertNull(AppCache.getString("token", null));
        assertFalse(regist.isFinishing());
    }

    /**
     * Only presses login and does not wait; each caller waits for its own toast or token.
     */
    private void logIn(String mobile, String pwd) {
        LoginActivity login = start(LoginActivity.class);
        input(login, R.id.row_mobile, mobile);
        input(login, R.id.row_pwd, pwd);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        Store.User user = server.store.newUser("13800000031", MD5.getMD5String("old31"), "阿强");
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        String code = requestCode(forget, "13800000031");
        input(forget, R.id.row_code, code);
        input(forget, R.id.row_pwd, "new31");
        forget.findViewById(R.id.btn_confirm).performClick();
        waitFor(forget::isFinishing);

        // The old password must now fail, and no token may be cached by that attempt.
        logIn("13800000031", "old31");
        waitForToast("密码错误");
        assertNull(AppCache.getString("token", null));
        logIn("13800000031", "new31");
        // The new password logs in and caches the token the server holds for this user.
        waitFor(() -> AppCache.getString("token", null) != null);
        assertEquals(user.token, AppCache.getString("token", null));
    }

    @Test
    public void resetChecksTheAccountAndTheCode() throws Exception {
        Store.User user = server.store.newUser("13800000032", MD5.getMD5String("old32"), "阿珍");
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        // An unregistered number is refused before any code is sent.
        input(forget, R.id.row_mobile, "13800000039");
        forget.findViewById(R.id.btn_code).performClick();
        waitForToast("该手机号未注册");
        String code = requestCode(forget, "13800000032");
        input(forget, R.id.row_code, code.equals("111111") ? "222222" : "111111");
        input(forget, R.id.row_pwd, "new32");
        forget.findViewById(R.id.btn_confirm).performClick();
        waitForToast("验证码错误");
        // A wrong code leaves the stored hash of the old password unchanged.
        assertTrue(MD5.getMD5String("old32").equalsIgnoreCase(user.password));
        assertFalse(forget.isFinishing());
    }
}
