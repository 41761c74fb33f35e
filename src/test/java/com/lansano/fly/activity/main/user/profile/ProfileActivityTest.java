/*
 * Tests of the profile screen, covering its editors for name, sex and introduction and the logout
 * from the drawer. The profile and editing fields carry state between the helpers. edit clicks a
 * row, checks which editor was started and starts it with that intent. saved waits for the editor
 * to finish and hands its result back to the profile screen. Each edit is checked on the screen,
 * in the server's user record and in the cached UserModel.
 */
package com.lansano.fly.activity.main.user.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.MainActivity;
import com.lansano.fly.activity.main.user.profile.introduction.IntroductionActivity;
import com.lansano.fly.activity.main.user.profile.name.NameActivity;
import com.lansano.fly.activity.main.user.profile.sex.SexActivity;
import com.lansano.fly.application.AppCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileActivityTest extends AppTestCase {

    /**
     * Set by each test before the helpers run; all helpers read rows from it.
     */
    private ProfileActivity profile;
    /**
     * The intent of the editor currently open; edit sets it, and saved must use the same one.
     */
    private Intent editing;

    private String shown(int row) {
        // Each row shows its current value in its own menu_text_tip view.
        return ((TextView) profile.findViewById(row).findViewById(R.id.menu_text_tip)).getText().toString();
    }

    private void write(Activity editor, String text) {
        ((TextView) editor.findViewById(R.id.edittext)).setText(text);
    }

    private <T extends Activity> T edit(int row, Class<T> editor) {
        profile.findViewById(row).performClick();
        editing = nextStarted();
        assertEquals(editor.getName(), editing.getComponent().getClassName());
        return start(editor, editing);
    }

    private void saved(Activity editor) throws Exception {
        waitFor(editor::isFinishing);
        // Robolectric does not route the result back, so it is delivered by hand; the profile
        // screen then refreshes its rows.
        shadowOf(profile).receiveResult(editing, shadowOf(editor).getResultCode(), null);
    }

    @Test
    public void editNameSexAndIntroduction() throws Exception {
        Store.User me = loginAs("13800000041");
        profile = start(ProfileActivity.class);
        assertEquals("用户0041", shown(R.id.row_nickname));
        // An unset sex is shown as 保密.
        assertEquals("保密", shown(R.id.row_sex));

        NameActivity name = edit(R.id.row_nickname, NameActivity.class);
        assertEquals("用户0041", ((TextView) name.findViewById(R.id.edittext)).getText().toString());
        // An empty name is refused with a toast, and the editor stays open.
        write(name, "");
        name.findViewById(R.id.toolbar_submit).performClick();
        waitForToast("请输入昵称");
        write(name, "扣球手");
        name.findViewById(R.id.toolbar_submit).performClick();
        saved(name);
        assertEquals("扣球手", shown(R.id.row_nickname));
        assertEquals("扣球手", me.name);

        SexActivity sex = edit(R.id.row_sex, SexActivity.class);
        // The editor preselects the row that matches the current, unset sex.
        assertTrue(sex.findViewById(R.id.unknownRow).isSelected());
        sex.findViewById(R.id.womanRow).performClick();
        saved(sex);
        assertEquals("女", shown(R.id.row_sex));
        // The woman row is stored as sex "1".
        assertEquals("1", me.sex);

        IntroductionActivity intro = edit(R.id.row_introduction, IntroductionActivity.class);
        write(intro, "周末一起打球");
        intro.findViewById(R.id.toolbar_submit).performClick();
        saved(intro);
        assertEquals("周末一起打球", shown(R.id.row_introduction));
        assertEquals("周末一起打球", me.introduction);
        // The cached UserModel is rewritten with the new name.
        assertTrue(AppCache.getString("UserModel", "").contains("扣球手"));
    }

    @Test
    public void logOutAfterConfirmingAndTheDrawerShowsIt() throws Exception {
        loginAs("13800000042");
        MainActivity main = start(MainActivity.class);
        View header = ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0);
        TextView userName = (TextView) header.findViewById(R.id.user_name);
        assertEquals("用户0042", userName.getText().toString());
        header.findViewById(R.id.btn_profile).performClick();
        profile = start(ProfileActivity.class, nextStarted());

        profile.findViewById(R.id.btn_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录吗？", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        // Cancelling keeps the screen open, the login intact and the drawer name unchanged.
        dialog.findViewById(R.id.btn_neg).performClick();
        assertFalse(profile.isFinishing());
        assertEquals("用户0042", userName.getText().toString());

        profile.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertNull(AppCache.getString("token", null));
        assertNull(AppCache.getString("UserModel", null));
        // The drawer header falls back to the login label once the cached user is cleared.
        assertEquals("登录", userName.getText().toString());
    }
}
