/*
 * Holds back a subclass's first data load until the fragment is both visible to the user and past
 * onActivityCreated, whichever happens last. The load runs once per instance. The parent's layout
 * and initView hooks are mapped onto this class's own abstract methods.
 */
package com.lansano.fly.base;

import android.view.View;

public abstract class AbstractLazyFragment extends AbstractFragment {

    private boolean isVisible = false;//当前fragment是否显示在用户面前
    private boolean isCreateed = false;//Fragment的View是否完全和用户见面，执行完oncreatView方法
    /**
     * Cleared on the first load and never set again, so later visibility changes do not reload.
     */
    private boolean isFirstInit = true;//保证只进行一次懒加载

    public abstract int getLayoutResId();

    public abstract void initFragmentView(View view);

    public abstract void onFragmentLazyLoaded();

    @Override
    public int getViewLayoutResId() {
        return getLayoutResId();
    }

    @Override
    public void initView(View view) {
        initFragmentView(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint()){
            isVisible = true;
            isLazyLoad();
        }else{
            isVisible = false;
        }
    }

    /**
     * Example: a visible hint of true arrives before the view exists, so nothing runs yet;
     * onActCreated later finds isVisible set and starts the load.
     */
    private final void isLazyLoad(){
        if(isVisible == true && isCreateed == true && isFirstInit == true){
            isFirstInit = false;
            onFragmentLazyLoaded();
        }
    }

    @Override
    public final void onActCreated() {
        // Final, so subclasses cannot replace this hook.
        isCreateed = true;
        isLazyLoad();
    }
}
