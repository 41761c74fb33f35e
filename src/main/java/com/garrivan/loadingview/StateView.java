/*
 * Shows one of several status panels over its own content: a loading panel with a LoadingView, an
 * empty-data panel, an error panel, or none of them. All panels come from one layout inflated into
 * this view during construction. The current State field decides which panel is visible each time
 * updateState runs. setState stores a new state and refreshes at once, and taps on the error panel
 * are forwarded to the listener registered through setOnStateViewListener. A new instance starts
 * in LOADING with loadingView.start() already called.
 */
package com.garrivan.loadingview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 状态展示View(加载中、加载完毕、无数据、加载出错)
 * 支持{@link State}中的四种状态
 * 该Widget默认提供加载中、无数据、加载出错三种状态的显示。
 * @see LoadingView
 */
public class StateView extends FrameLayout{

    /**
     * Read by updateState and isLoading; after setState(null) the switch in updateState throws
     * NullPointerException.
     */
    private State state;
    /**
     * Null means taps on the error panel are ignored.
     */
    private StateViewListener listener = null;

    //Loading
    private View loading_layout = null;
    private LoadingView loadingView = null;

    //Empty
    private View empty_layout = null;
    private ImageView empty_img = null;

    //Error
    private View error_layout = null;
    private ImageView error_img = null;
    /**
     * All four constructors end in initView, so the child view fields are filled before any public
     * method can run.
     */
    public StateView(Context context) {
        super(context);
        initView();
    }

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Must finish before updateState or the image setters, which dereference the fields found
     * here; its last step shows the loading panel for the initial LOADING state.
     */
    private void initView() {
        state = State.LOADING;
        //默认设置该Widget的背景色为白色。不设置该颜色的话则该Widget为一个透明颜色的View
        setBackgroundColor(Color.WHITE);
        //初始化默认的各个状态的View
        LayoutInflater.from(getContext()).inflate(R.layout.state_view_layout, this, true);
        //加载中View
        loading_layout = findViewById(R.id.loading_layout);
        //默认加载中的加载View
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        // Fixed defaults for the loading animation: one bitmap, a light grey shadow color and the
        // value 700 passed to setDuration.
        loadingView.addBitmap(R.drawable.loading_vb);
        loadingView.setShadowColor(0xFFCCCCCC);
        loadingView.setDuration(700);
        //无数据View
        empty_layout = findViewById(R.id.empty_layout);
        empty_img = (ImageView) findViewById(R.id.empty_img);
        //加载失败View
        error_layout = findViewById(R.id.error_layout);
        // The listener field is read on each tap, not captured here, so a listener set after
        // construction still receives taps.
        error_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onReload();
                }
            }
        });
        error_img = (ImageView) findViewById(R.id.error_img);
        updateState();
    }

    /**
     * 设置Widget当前的状态
     * @param state 状态
     */
    public void setState(State state){
        this.state = state;
        updateState();
    }

    /**
     * 通过调用此接口更新Widget的状态UI显示
     */
    public void updateState(){
        // Each case sets all three panels, so the result depends only on the current state, not on
        // the previous one. COMPLETE hides every panel, leaving the white background and any other
        // children. start() is called only for LOADING and stop() for every other state, so
        // calling this again while in LOADING calls start() again.
        switch (state){
            case LOADING: {
                loading_layout.setVisibility(View.VISIBLE);
                loadingView.start();
                empty_layout.setVisibility(View.GONE);
                error_layout.setVisibility(View.GONE);
            }break;
            case COMPLETE:{
                loading_layout.setVisibility(View.GONE);
                loadingView.stop();
                empty_layout.setVisibility(View.GONE);
                error_layout.setVisibility(View.GONE);
            }break;
            case EMPTY: {
                loading_layout.setVisibility(View.GONE);
                loadingView.stop();
                empty_layout.setVisibility(View.VISIBLE);
                error_layout.setVisibility(View.GONE);
            }break;
            case ERROR: {
                loading_layout.setVisibility(View.GONE);
                loadingView.stop();
                empty_layout.setVisibility(View.GONE);
                error_layout.setVisibility(View.VISIBLE);
            }break;
        }
    }

    /**
     * 是否处于加载中状态
     * @return true:是(false:否)
     */
    public boolean isLoading() {
        // True only for LOADING; COMPLETE, EMPTY and ERROR all count as not loading.
        return this.state == State.LOADING;
    }

    /**
     * 设置空数据时的图片
     * @param resid 图片ID
     */
    public void setEmptyImage(int resid){
        // Changes only the image; whether it is visible is still decided by updateState.
        empty_img.setImageResource(resid);
    }

    /**
     * 设置加载失败时的图片
     * @param resid 图片ID
     */
    public void setErrorImage(int resid){
        error_img.setImageResource(resid);
    }

    /**
     * 设置监听
     * @param listener 监听器
     */
    public void setOnStateViewListener(StateViewListener listener){
        this.listener = listener;
    }
}
