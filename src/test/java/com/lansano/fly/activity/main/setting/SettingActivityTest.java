/*
 * Tests for SettingActivity. The first follows the two message switches from click to the server's
 * messageStatus and the cached UserModel, and then into a freshly started screen. The second
 * writes a real file into the image loader's cache, checks the shown size, clears it, and checks
 * the version on this screen and on AboutActivity.
 */
package com.lansano.fly.activity.main.setting;

import android.widget.TextView;

import com.google.gson.Gson;
import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.widget.sw.SwitchButton;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingActivityTest extends AppTestCase {

    private static String text(SettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void messageSwitchesAreSentAndKept() throws Exception {
        final Store.User user = loginAs("13800000031");
        SettingActivity a = start(SettingActivity.class);
        final SwitchButton receive = (SwitchButton) a.findViewById(R.id.switch_receave);
        final SwitchButton night = (SwitchButton) a.findViewById(R.id.switch_night);
        // These are the switch states a new user starts with.
        assertTrue(receive.isCheck());
        assertFalse(night.isCheck());

        // Turning night mode on while receiving is on stores status "2".
        night.performClick();
        waitFor(() -> night.isCheck());
        assertEquals("2", user.messageStatus);
        // Turning receiving off stores "0" and also unchecks and disables the night switch.
        receive.performClick();
        waitFor(() -> !receive.isCheck());
        assertEquals("0", user.messageStatus);
        assertFalse(night.isCheck());
        assertFalse(night.isEnabled());
        // The cached UserModel JSON is updated too, so the change survives without asking the
        // server.
        assertEquals("0", new Gson().fromJson(AppCache.getString("UserModel", null), UserModel.class).getMessageStatus());

        // A new instance must restore both the off state and the disabled night switch.
        SettingActivity again = start(SettingActivity.class);
        assertFalse(((SwitchButton) again.findViewById(R.id.switch_receave)).isCheck());
        assertFalse(again.findViewById(R.id.switch_night).isEnabled());
    }

    @Test
    public void clearCacheShowsNewSizeVersionAndAbout() throws Exception {
        loginAs("13800000032");
        // The file goes under the image loader's cache directory, so the screen's size calculation
        // counts it.
        File dir = new File(StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication()), "t-home");
        dir.mkdirs();
        File cached = new File(dir, "cached.png");
        FileOutputStream out = new FileOutputStream(cached);
        // 1,572,864 bytes is 1.5 × 1,048,576, so the whole-megabyte part of the shown size is at
        // least 1, as the pattern below needs.
        out.write(new byte[1572864]);
        out.close();

        SettingActivity a = start(SettingActivity.class);
        assertTrue(text(a, R.id.cache_size_text).matches("大小（[1-9]\\d*\\.\\d\\dM）"));
        a.findViewById(R.id.btn_clear_cache).performClick();
        // The label resets to 0.00M right after the click, before the toast is waited for.
        assertEquals("大小（0.00M）", text(a, R.id.cache_size_text));
        waitForToast("已清除缓存");
        assertFalse(cached.exists());
        assertEquals("版本1.0", text(a, R.id.app_version));

        a.findViewById(R.id.btn_about).performClick();
        AboutActivity about = start(AboutActivity.class, nextStarted());
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("版本1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
