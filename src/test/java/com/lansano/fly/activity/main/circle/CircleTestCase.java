package com.lansano.fly.activity.main.circle;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.MainActivity;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the circle's tests share: its lists laid out, the home screen's circle tab. */
public abstract class CircleTestCase extends AppTestCase {

    protected static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.swipe_target);
    }

    /** lays the list out on a tall screen so that every row is bound */
    protected static RecyclerView rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 60000);
        return rv;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** waits past the list's delayed first pull */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    protected static View page(MainActivity main, int index) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ArticleFragment && f.getArguments().getInt("index") == index) {
                return f.getView();
            }
        }
        return null;
    }

    /** tab 1 of the home screen, once its first page has loaded */
    protected View openCircle(MainActivity main, int count) throws Exception {
        ((ViewGroup) main.findViewById(R.id.mainTabMenu)).getChildAt(1).performClick();
        settle();
        waitFor(() -> page(main, 0) != null && list(page(main, 0)).getAdapter().getItemCount() == count);
        return page(main, 0);
    }
}
