/*
 * Wraps each subclass screen in a shared root layout that holds a toolbar, a content container and
 * a StateView for loading, empty and error placeholders. onInitRootLayout runs in this order:
 * colour the status bar, put the StateView into LOADING, inflate and scale the subclass layout
 * into the container, and set up the toolbar. It then calls onInitView and finally
 * onActivityCreated. The show methods switch between the content container and the StateView:
 * showing content hides the StateView, and each placeholder state hides the content.
 */
package com.lansano.fly.base;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansano.fly.R;
import com.garrivan.loadingview.State;
import com.garrivan.loadingview.StateView;
import com.garrivan.loadingview.StateViewListener;
import com.garrivan.multiresolution.MultireSolutionManager;

public abstract class BaseActivity extends AbstractActivity implements StateViewListener{
    private LinearLayout activityContainer = null;
    private StateView stateView = null;

    /**
     * Public field, looked up in initToolbar; its visibility follows hasToolbar.
     */
    public View toolbar_layout = null;
    private TextView toolbar_title = null;
    private TextView btn_toolbar_back = null;


    @Override
    public final int getRootLayoutId() {
        return R.layout.activity_base;
    }

    @Override
    public final void onInitRootLayout() {
        setStatusbarState();
        stateView = (StateView) findViewById(R.id.stateView);
        stateView.setOnStateViewListener(this);
        // The StateView starts in LOADING; showContentView(true) or showFinishLoad reveals the
        // content.
        stateView.setState(State.LOADING);
        activityContainer = (LinearLayout) findViewById(R.id.activityContainer);
        // Inflated with no parent, so the layout params from the XML root are dropped and replaced
        // by the MATCH_PARENT params given to addView.
        View content = LayoutInflater.from(this).inflate(getViewLayout(),null,false);
        activityContainer.addView(content,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        MultireSolutionManager.scale(content);
        // Must run before the hasToolbar branch, because that branch sets toolbar_layout's
        // visibility.
        initToolbar();
        if(hasToolbar()){
            toolbar_layout.setVisibility(View.VISIBLE);
            // The title and back button are looked up only when the toolbar is shown. Otherwise
            // toolbar_title stays null and setToolbarTitle does nothing.
            toolbar_title = (TextView)findViewById(R.id.toolbar_title);
            btn_toolbar_back = (TextView) findViewById(R.id.btn_toolbar_back);
            btn_toolbar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }else{
            toolbar_layout.setVisibility(View.GONE);
        }
        // Subclass views are set up only after the content and toolbar exist, and
        // onActivityCreated runs last.
        onInitView();
        onActivityCreated();
    }

    public void setStatusbarState(){
        // On Lollipop and later, the content is laid out behind the status bar and the bar is
        // painted with getStatusbarColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getStatusbarColor());
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            View statusBarView = new View(this);
            ViewGroup.LayoutParams lParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statusBarView.setLayoutParams(lParams);
            statusBarView.getLayoutParams().height = statusBarHeight;
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            decorView.addView(statusBarView);
            statusBarView.setBackgroundColor(getStatusbarColor());
        }
    }

    public int getStatusbarColor(){
        return getResources().getColor(R.color.colorPrimary);
    }


    public boolean hasToolbar(){
        return true;
    }

    private final void initToolbar(){
        toolbar_layout = findViewById(R.id.toolbar_layout);
    }

    public final void setToolbarTitle(String title){
        if(toolbar_title != null)
            toolbar_title.setText(title);
    }

    /**
     * Passing true calls showFinishLoad and then sets the same three values again. Passing false
     * hides the content but leaves the StateView in whatever state it already has.
     */
    public final void showContentView(boolean show){
        if(show){
            showFinishLoad();
            activityContainer.setVisibility(View.VISIBLE);
            stateView.setVisibility(View.GONE);
            stateView.setState(State.COMPLETE);
        }else{
            activityContainer.setVisibility(View.GONE);
            stateView.setVisibility(View.VISIBLE);
        }
    }

    public final void showLoadingContent(){
        activityContainer.setVisibility(View.GONE);
        stateView.setVisibility(View.VISIBLE);
        stateView.setState(State.LOADING);
    }

    public final void showEmpty(){
        activityContainer.setVisibility(View.GONE);
        stateView.setVisibility(View.VISIBLE);
        stateView.setState(State.EMPTY);
    }
    public final void showFinishLoad(){

        activityContainer.setVisibility(View.VISIBLE);
        stateView.setVisibility(View.GONE);
        stateView.setState(State.COMPLETE);
    }

    public final void showError(){
        activityContainer.setVisibility(View.GONE);
        stateView.setVisibility(View.VISIBLE);
        stateView.setState(State.ERROR);
    }


    public abstract int getViewLayout();

    public abstract void onInitView();

    public abstract void onActivityCreated();


    /**
     * Called through StateViewListener. It is empty, so subclasses that offer a reload must
     * override it.
     */
    @Override
    public void onReload() {

    }
}
