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
        task = newExitTask();
        onInitData();
    }

    /**
     * The task resets isExit; subclasses schedule it on the first back press. A TimerTask runs
     * once only, so after running it leaves a fresh task in its place for the next warning.
     */
    private TimerTask newExitTask() {
        return new TimerTask() {
            @Override
            public void run() {
                isExit = false;
                task = newExitTask();
            }
        };
    }
}
