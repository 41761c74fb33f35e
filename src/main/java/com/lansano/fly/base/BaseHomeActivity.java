package com.lansano.fly.base;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Home screens use the subclass layout directly, without the state view or toolbar.
 */
public abstract class BaseHomeActivity extends AbstractActivity {
    protected boolean isExit = false;
    protected boolean hasTask = false;
    protected Timer tExit = null;
    protected TimerTask task = null;

    @Override
    public final int getRootLayoutId() {
        return getViewLayout();
    }

    public abstract int getViewLayout();

    public abstract void onInitData();

    @Override
    public final void onInitRootLayout() {
        tExit = new Timer();
        // The task only resets isExit and sets hasTask. Nothing in this class schedules it.
        task = new TimerTask() {
            @Override
            public void run() {
                isExit = false;
                hasTask = true;
            }
        };
        onInitData();
    }
}
