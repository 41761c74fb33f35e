/*
 * Checks the feedback screen's QQ button in both cases Robolectric can model. With
 * checkActivities(true), the shadow application refuses intents that no activity resolves, so the
 * click shows the not-installed toast and starts nothing. With it false, the click starts an
 * ACTION_VIEW intent whose mqqapi URI asks for a group card.
 */
package com.lansano.fly.activity.main.feedback;

import android.content.Intent;

import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackActivityTest extends AppTestCase {

    @Test
    public void opensTheQqGroupOrSaysQqIsMissing() throws Exception {
        FeedbackActivity a = start(FeedbackActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.findViewById(R.id.btn_open_qq).performClick();
        waitForToast("未安装手机QQ或版本不支持");
        assertNull(nextStarted());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        a.findViewById(R.id.btn_open_qq).performClick();
        Intent qq = nextStarted();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertTrue(qq.getDataString().startsWith("mqqapi://card/show_pslcard?"));
        assertTrue(qq.getDataString().contains("card_type=group"));
    }
}
