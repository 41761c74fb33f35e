/*
 * Hosts the home screen: a five-tab bottom menu whose tab fragments are created on first selection
 * and then hidden rather than removed, a toolbar whose title and right button change with the tab,
 * and a left drawer with the user header and shortcut lists that send a logged-out user to
 * LoginActivity. onInitData wires every view, re-attaches tab fragments restored after recreation,
 * fills the user header, schedules an update check, requests the permissions that gate the polling
 * service, registers for EventBus and sends an app-open request. The selected tab is kept in
 * mainTabPosition: onItemClick writes it, and the toolbar right button reads it to pick its
 * action. Leaving the app takes two Back presses: the second relaunches this activity with an exit
 * extra, and handleIntent turns that extra into finish().
 */
package com.lansano.fly.activity.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.HitRequest;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.attention.AttentionUserListActivity;
import com.lansano.fly.activity.main.circle.ArticleContainerFragment;
import com.lansano.fly.activity.main.circle.ArticleModel;
import com.lansano.fly.activity.main.circle.add.AddArticleActivity;
import com.lansano.fly.activity.main.circle.user.UserArticleListActivity;
import com.lansano.fly.activity.main.collection.CollectionActivity;
import com.lansano.fly.activity.main.feedback.FeedbackActivity;
import com.lansano.fly.activity.main.info.InfoFragment;
import com.lansano.fly.activity.main.invitation.InvitationFragment;
import com.lansano.fly.activity.main.invitation.user.UserInvitationListActivity;
import com.lansano.fly.activity.main.live.LiveFragment;
import com.lansano.fly.activity.main.live.back.PlaybackActivity;
import com.lansano.fly.activity.main.msg.MessageListActivity;
import com.lansano.fly.activity.main.msg.SysMessageListActivity;
import com.lansano.fly.activity.main.setting.SettingActivity;
import com.lansano.fly.activity.main.site.SiteFragment;
import com.lansano.fly.activity.main.site.user.UserSiteListActivity;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.activity.main.user.profile.ProfileActivity;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.application.ImageLoaderConfig;
import com.lansano.fly.base.BaseHomeActivity;
import com.lansano.fly.eventbus.LocateEvent;
import com.lansano.fly.eventbus.LoginEvent;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.service.download.UpdateAsyncTask;
import com.lansano.fly.service.polling.PollingUtils;
import com.lansano.fly.statusbar.util.StatusBarUtil;
import com.lansano.fly.utils.HrefUtil;
import com.lansano.fly.widget.drawer.DrawerHorizontalList;
import com.lansano.fly.widget.drawer.DrawerItemModel;
import com.lansano.fly.widget.drawer.DrawerList;
import com.lansano.fly.widget.main.MainTabMenu;
import com.lansano.fly.widget.main.TabModel;
import com.lansano.fly.widget.toolbar.TitleMenuView;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * The activity is its own MainTabMenu listener, so tab taps arrive in onItemClick(int). The
 * title-menu listener calls that same method to force-create the circle tab.
 */
public class MainActivity extends BaseHomeActivity implements MainTabMenu.OnMainTabMenuListener {

    //选项切换
    private FragmentManager fragmentManager;
    //drawer navigationView
    private NavigationView navigationView = null;
    //头部视图
    private View navigationHeadView = null;
    //顶部条/操作菜单
    private TitleMenuView titleMenuView = null;

    //菜单筛选
    private int menuTabIndex = 0;

    /**
     * Plain toolbar title. It is shown for every tab except index 1, where titleMenuView takes its
     * place.
     */
    private TextView home_text = null;
    //right_btn
    private TextView btn_toolbar_right_icon = null;
    //菜单视图组件
    private View btn_profile = null;
    private View btn_setting = null;
    private View btn_feedback = null;

    private DrawerLayout drawerLayout = null;
    //抽屉布局
    private DrawerList drawerList = null;
    private DrawerHorizontalList drawerHorizontalList = null;
    //主体Tab
    private MainTabMenu mainTabMenu = null;
    //加载好的fragment
    private Fragment[] fragmentList = null;

    //用户头像
    private ImageView user_avatar = null;
    private TextView user_name = null;

    /**
     * Request code for the login and profile screens. An OK result refreshes the drawer header in
     * onActivityResult.
     */
    private final int REQUEST_CODE_LOGIN = 1001;
    /**
     * Request code for the add-article screen. An OK result hands the returned article to the
     * circle fragment at index 1.
     */
    private final int REQUEST_CODE_ADD_ARTICLE = 1002;

    @Override
    public int getViewLayout() {
        return R.layout.activity_main;
    }

    /**
     * Wires the whole screen once. The EventBus registration near the end is paired with the
     * unregister in onRelease.
     */
    @Override
    public void onInitData() {
        this.fragmentManager = this.getSupportFragmentManager();
        drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        StatusBarUtil.setColorNoTranslucentForDrawerLayout(this, drawerLayout, this.getStatusBarTintColor());
        // No toolbar is passed, so here the toggle serves as the drawer listener whose open and
        // close callbacks drive the menu animation.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, 0, 0) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Hiding the list on close means the next opening starts from an invisible list
                // and replays the entry animation.
                drawerList.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Clears any leftover animation, so reopening the drawer quickly restarts the
                // cascade from the first item.
                drawerList.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.drawer_menu_anim);
                LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animation);
                layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
                layoutAnimationController.setInterpolator(new DecelerateInterpolator());
                // The delay is a fraction of the animation duration. Each child starts 0.4
                // durations after the one before, so with a 300 ms animation the fifth item starts
                // 4 × 120 = 480 ms after the first.
                layoutAnimationController.setDelay(0.4f);
                drawerList.setLayoutAnimation(layoutAnimationController);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        drawerList.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                drawerList.startLayoutAnimation();
                drawerList.setVisibility(View.VISIBLE);
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // Brings the toggle in line with whether the drawer is currently open or closed.
        actionBarDrawerToggle.syncState();
        navigationView = (NavigationView) this.findViewById(R.id.navigationView);
        navigationHeadView = navigationView.getHeaderView(0);
        MultireSolutionManager.scale(navigationHeadView);
        // The header must use LinearLayout.LayoutParams or this cast throws. Its height is set to
        // fill the drawer below the status bar, for example 1920 − 72 = 1848 px, and margins and
        // padding are zeroed.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) navigationHeadView.getLayoutParams();
        int viewHeight = this.getScreenHeight() - this.getStatusBarHeight();
        linearParams.height = viewHeight;
        linearParams.setMargins(0, 0, 0, 0);
        navigationHeadView.setLayoutParams(linearParams);
        navigationHeadView.setPadding(0, 0, 0, 0);
        titleMenuView = (TitleMenuView) this.findViewById(R.id.titleMenuView);
        titleMenuView.setOnTabListener(new TitleMenuView.TabListener() {
            @Override
            public boolean onFilterClick(int index) {
                // Filter index 1 needs a logged-in user. Otherwise the login screen opens and
                // false goes back to TitleMenuView, while every other index returns true.
                boolean flag = true;
                if (index == 1 && !isLogin()) {
                    lancherActivity(LoginActivity.class);
                    flag = false;
                }
                return flag;
            }

            @Override
            public void onItemClick(int position) {
                // Remembers the chosen sub-tab. If the circle fragment does not exist yet, this
                // branch only creates and shows it through onItemClick(1) and does not pass
                // menuTabIndex to selectIndex.
                menuTabIndex = position;
                if (null != fragmentList && fragmentList.length > 1) {
                    if (null == fragmentList[1]) {
                        MainActivity.this.onItemClick(1);
                    } else {
                        ArticleContainerFragment articleContainerFragment = (ArticleContainerFragment) fragmentList[1];
                        articleContainerFragment.selectIndex(menuTabIndex);
                    }
                }
            }
        });
        home_text = (TextView) this.findViewById(R.id.home_text);
        btn_toolbar_right_icon = (TextView) this.findViewById(R.id.btn_toolbar_right_icon);
        btn_toolbar_right_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of checks matters. Tab 2 opens playback even when logged out, and
                // every other action first needs login. Then tab 1 opens the composer with
                // articleType "0", and tab 4 delegates to the invitation fragment. A logged-in
                // user on tab 0 or 3 gets no action.
                if (mainTabPosition == 2) {
                    lancherActivity(PlaybackActivity.class);
                } else if (!isLogin()) {
                    lancherActivity(LoginActivity.class, REQUEST_CODE_LOGIN);
                } else if (mainTabPosition == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("articleType", "0");
                    lancherActivity(AddArticleActivity.class, bundle, REQUEST_CODE_ADD_ARTICLE);
                } else if (mainTabPosition == 4 && (null != fragmentList && fragmentList.length > 4 &&
                        fragmentList[4] instanceof InvitationFragment)) {
                    // The instanceof guard above lets this cast succeed only when slot 4 already
                    // holds an InvitationFragment.
                    InvitationFragment invitationFragment = (InvitationFragment) fragmentList[4];
                    invitationFragment.addActivity();
                }
            }
        });
        //profile
        btn_profile = navigationHeadView.findViewById(R.id.btn_profile);
        btn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogin()) {
                    lancherActivity(LoginActivity.class, REQUEST_CODE_LOGIN);
                } else {
                    // Profile uses the login request code too, so an OK result from it also
                    // refreshes the header.
                    lancherActivity(ProfileActivity.class, REQUEST_CODE_LOGIN);
                }
            }
        });
        //setting
        btn_setting = navigationHeadView.findViewById(R.id.btn_setting);
        // Settings and feedback are started without a request code, so returning from them does
        // not refresh the header.
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogin()) {
                    lancherActivity(LoginActivity.class);
                } else {
                    lancherActivity(SettingActivity.class);
                }
            }
        });
        //feedback
        btn_feedback = navigationHeadView.findViewById(R.id.btn_feedback);
        btn_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogin()) {
                    lancherActivity(LoginActivity.class);
                } else {
                    lancherActivity(FeedbackActivity.class);
                }
            }
        });
        //init drawerList
        drawerList = (DrawerList) navigationHeadView.findViewById(R.id.drawerList);
        drawerList.setOnDrawerListItemClickListener(new DrawerList.OnDrawerListItemClickListener() {
            @Override
            public void onItemClick(DrawerItemModel item) {
                // Every drawer entry needs login. An entry with a null target class does nothing
                // for a logged-in user.
                if (!isLogin()) {
                    lancherActivity(LoginActivity.class);
                } else {
                    if (null != item.getTargetClass()) {
                        if (item.getTargetClass().isAssignableFrom(AttentionUserListActivity.class)) {
                            Bundle bundle = new Bundle();
                            // Both attention entries share one target class, so the label picks
                            // the start index. The entry whose text contains the checked word (the
                            // first one) opens at 0, and the second opens at 1.
                            if (item.getText().contains("关注")) {
                                bundle.putInt("index", 0);
                            } else {
                                bundle.putInt("index", 1);
                            }
                            lancherActivity(item.getTargetClass(), bundle);
                        } else {
                            lancherActivity(item.getTargetClass());
                        }
                    }
                }
            }
        });
        // Starts invisible so that the first drawer opening reveals the list through its entry
        // animation.
        drawerList.setVisibility(View.INVISIBLE);
        List<DrawerItemModel> list = new ArrayList<>();
        list.add(new DrawerItemModel(MessageListActivity.class, "我的通知", R.string.font_drawer_info));
        list.add(new DrawerItemModel(AttentionUserListActivity.class, "我的关注", R.string.font_drawer_attention));
        list.add(new DrawerItemModel(AttentionUserListActivity.class, "我的粉丝", R.string.font_drawer_fensi));
        list.add(new DrawerItemModel(CollectionActivity.class, "我的收藏", R.string.font_drawer_collection));
        list.add(new DrawerItemModel(SysMessageListActivity.class, "系统消息", R.string.font_drawer_sys));
        drawerList.setMenuDataList(list);
        //init drawerHorizontalList
        drawerHorizontalList = (DrawerHorizontalList) navigationHeadView.findViewById(R.id.drawerHorizontalList);
        // Same login gate as the vertical list, but every target here is launched without extras.
        drawerHorizontalList.setOnDrawerHorizontalListListener(new DrawerHorizontalList.OnDrawerHorizontalListListener() {
            @Override
            public void onItemClick(DrawerItemModel item) {
                if (!isLogin()) {
                    lancherActivity(LoginActivity.class);
                } else {
                    if (null != item.getTargetClass()) {
                        lancherActivity(item.getTargetClass());
                    }
                }
            }
        });
        List<DrawerItemModel> listHorizontal = new ArrayList<>();
        listHorizontal.add(new DrawerItemModel(UserArticleListActivity.class, "帖子", R.string.font_drawer_article));
        listHorizontal.add(new DrawerItemModel(UserSiteListActivity.class, "场地", R.string.font_drawer_site));
        listHorizontal.add(new DrawerItemModel(UserInvitationListActivity.class, "约球", R.string.font_drawer_invitation));
        drawerHorizontalList.setMenuDataList(listHorizontal);
        // Looked up from the activity's view tree rather than from the header. Its click only
        // opens the left drawer, with no login check.
        this.findViewById(R.id.btn_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        mainTabMenu = (MainTabMenu) this.findViewById(R.id.mainTabMenu);
        mainTabMenu.setOnMainTabMenuListener(this);
        // The order of this list fixes the fragment slots: 0 home, 1 circle, 2 live, 3 site and 4
        // invitation. These are the same indices that onItemClick and the toolbar button switch
        // on.
        List<TabModel> tabModelList = new ArrayList<>();
        tabModelList.add(new TabModel(R.string.font_main_tab_home, "首页"));
        tabModelList.add(new TabModel(R.string.font_main_tab_circle, "圈子"));
        tabModelList.add(new TabModel(R.string.font_main_tab_live, "S直播"));
        tabModelList.add(new TabModel(R.string.font_main_tab_site, "场地"));
        tabModelList.add(new TabModel(R.string.font_main_tab_inventation, "约球"));
        // One slot per tab, five in all. Slots stay null until a tab is first shown.
        fragmentList = new Fragment[tabModelList.size()];
        // After a recreation the manager brings back the tabs added before; they are tracked again.
        for (int i = 0; i < fragmentList.length; i++) {
            // The tag "tab" + i matches the tag onItemClick uses when adding. A tag that is not
            // found leaves the slot null, so that fragment is created lazily later.
            fragmentList[i] = fragmentManager.findFragmentByTag("tab" + i);
        }
        mainTabMenu.setMenuDataList(tabModelList);
        user_avatar = (ImageView) navigationHeadView.findViewById(R.id.user_avatar);
        user_name = (TextView) navigationHeadView.findViewById(R.id.user_name);
        // Needs user_avatar and user_name, which are looked up just above, so it has to stay after
        // those lines.
        setUserInfo();
        //延迟自动更新版本
        new Handler().postDelayed(new Runnable() {
            // The Handler is created during init on the main thread, so the update task starts
            // from the UI thread 2000 ms later. It is given false as its second argument.
            public void run() {
                //execute the task
                UpdateAsyncTask myAsyncTask = new UpdateAsyncTask(MainActivity.this, false);
                myAsyncTask.execute();
            }
        }, 2000);
        requestContactPermission();
        EventBus.getDefault().register(this);
        // Also runs at launch, so an intent that already carries the exit extra finishes the
        // activity at once.
        handleIntent();
        openAppRequest();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets handleIntent read the new extras instead of those of
        // the intent that first launched the activity.
        this.setIntent(intent);
        handleIntent();
    }

    /**
     * Extra key that onKeyDown sets on the relaunch intent to ask this activity to finish.
     */
    private static final String TAG_EXIT = "exit";

    private void handleIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra counts as false, so normal launches are unaffected.
            boolean isExit = intent.getBooleanExtra(TAG_EXIT, false);
            if (isExit) {
                this.finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached payload is cleared right after reading, so each push is handled on one resume
        // only.
        String customContentString = AppCache.getString("baidu_push_params_cache", null);
        AppCache.putString("baidu_push_params_cache", null);
        if (null != customContentString && !TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject params = new JSONObject(customContentString);
                if (null != params && params.has("href")) {
                    String href = params.optString("href", "");
                    // An href of "live" switches to tab 2 by clicking its view, which assumes the
                    // menu's child order matches the tab list, and skips HrefUtil. A JSON parse
                    // error is swallowed, and then, like any other href, the raw string goes to
                    // HrefUtil.
                    if (href.equals("live")) {
                        mainTabMenu.getChildAt(2).performClick();
                        return;
                    }
                }
            } catch (Exception e) {
            }
            HrefUtil.handleHref(this.getApplicationContext(), customContentString);
        }
    }

    @Subscribe
    public void handlerLoginEvent(final LoginEvent loginEvent) {
        setUserInfo();
    }

    @Subscribe
    public void handlerLocateEvent(LocateEvent locateEvent) {
        // Only a logged-in user's city is sent, as a key/value pair naming the field "city". The
        // second argument of executeRequest is false.
        if (isLogin()) {
            Map<String, String> params = new HashMap<>();
            params.put("key", "city");
            params.put("value", locateEvent.getCity());
            HitRequest hitRequest = new HitRequest(this, "https://api.example/app-2-0-0/app/user/updateInfo.do",
                    params, null, null);
            executeRequest(hitRequest, false);
        }
    }

    private void requestContactPermission() {
        // Below Android M these permissions are granted at install, so polling starts straight
        // away.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.M) {
            // If any one of the five is missing, all five are requested together. Polling then
            // waits for onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                String[] perms = {Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, perms, 10000);
            } else {
                PollingUtils.startPollingService(this);
            }
        } else {
            PollingUtils.startPollingService(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The request code is not checked, and only the first result is read. Its order follows
        // perms, so for the request above it is READ_PHONE_STATE. Empty results, as on a cancelled
        // dialog, leave polling stopped.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults != null
                && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PollingUtils.startPollingService(this);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Hides every fragment created so far, then shows or creates the selected one, all in one
        // transaction. Fragments keep their state across tab switches.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragmentList.length; i++) {
            if (fragmentList[i] != null) {
                fragmentTransaction.hide(fragmentList[i]);
            }
        }
        if (fragmentList[position] != null) {
            fragmentTransaction.show(fragmentList[position]);
        } else {
            // Any position other than 1 to 4, which in practice is 0, gets the home InfoFragment.
            if (position == 4) {
                fragmentList[position] = new InvitationFragment();
            } else if (position == 3) {
                fragmentList[position] = new SiteFragment();
            } else if (position == 2) {
                fragmentList[position] = new LiveFragment();
            } else if (position == 1) {
                fragmentList[position] = new ArticleContainerFragment();
            } else {
                fragmentList[position] = new InfoFragment();
            }
            // The tag must match the lookup in onInitData so that this fragment is found again
            // after recreation.
            fragmentTransaction.add(R.id.mainContent, fragmentList[position], "tab" + position);
        }
        // Commits even after the state has been saved, without throwing, at the cost of the
        // transaction possibly being lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
        if (position == 1) {
            home_text.setVisibility(View.GONE);
            titleMenuView.setVisibility(View.VISIBLE);
        } else {
            home_text.setVisibility(View.VISIBLE);
            titleMenuView.setVisibility(View.GONE);
        }
        // Stored for the toolbar right-button handler, which chooses its action from this value.
        mainTabPosition = position;
        if (mainTabPosition == 0) {
            // On tab 0 the button ends up hidden, because the last call in this branch sets GONE.
            btn_toolbar_right_icon.setVisibility(View.VISIBLE);
            btn_toolbar_right_icon.setText(getResources().getString(R.string.font_circle_add));
            home_text.setText("首页");
            btn_toolbar_right_icon.setVisibility(View.GONE);
        } else if (mainTabPosition == 1) {
            btn_toolbar_right_icon.setVisibility(View.VISIBLE);
            btn_toolbar_right_icon.setText(getResources().getString(R.string.font_circle_add));
            home_text.setText("圈子");
        } else if (mainTabPosition == 2) {
            btn_toolbar_right_icon.setVisibility(View.VISIBLE);
            btn_toolbar_right_icon.setText(getResources().getString(R.string.font_zhibo_playback));
            home_text.setText("赛事直播");
        } else if (mainTabPosition == 3) {
            // The text is set but the button stays hidden on tab 3.
            btn_toolbar_right_icon.setVisibility(View.GONE);
            btn_toolbar_right_icon.setText(getResources().getString(R.string.font_site_add));
            home_text.setText("场地");
        } else if (mainTabPosition == 4) {
            btn_toolbar_right_icon.setText(getResources().getString(R.string.font_site_add));
            home_text.setText("约球");
            btn_toolbar_right_icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts at 0 so that the right-button handler sees the home tab before any tab has been
     * clicked.
     */
    private int mainTabPosition = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_LOGIN == requestCode && Activity.RESULT_OK == resultCode) {
            setUserInfo();
        }
        if (requestCode == REQUEST_CODE_ADD_ARTICLE && Activity.RESULT_OK == resultCode) {
            // The fragment must already exist in slot 1. The returned intent has to be non-null
            // and carry an ArticleModel under "data".
            if (null != fragmentList && fragmentList.length > 1 && fragmentList[1] instanceof ArticleContainerFragment) {
                ArticleContainerFragment articleContainerFragment = (ArticleContainerFragment) fragmentList[1];
                articleContainerFragment.addArticle((ArticleModel) data.getSerializableExtra("data"));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat while the key is held, so holding Back counts as
        // one press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // An open drawer takes the press, and it is closed instead of counting toward exit.
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                // The first press sets isExit and shows a toast. tExit runs task after 2000 ms
                // unless hasTask is set.
                if (!isExit) {
                    isExit = true;
                    showToast("再按一次退出程序");
                    if (!hasTask) {
                        tExit.schedule(task, 2000L);
                    }
                } else {
                    // A second press while isExit is still true clears the activities above this
                    // one and redelivers the intent through onNewIntent. There handleIntent sees
                    // the exit extra and finishes.
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(TAG_EXIT, true);
                    startActivity(intent);
                }
            }
        }
        // The superclass is not called for any key, so the default Back handling does not run from
        // this method.
        return false;
    }

    @Override
    public void onRelease() {
        // Stops the polling service and unregisters the EventBus subscriber that onInitData
        // registered.
        super.onRelease();
        PollingUtils.stopPollingService(MainActivity.this);
        EventBus.getDefault().unregister(this);
    }

    private void setUserInfo() {
        // A null user model means logged out. The header then shows the default avatar and the
        // login label.
        UserModel userModel = this.getUserModel();
        if (null == userModel) {
            user_avatar.setImageResource(R.drawable.avatar_default);
            user_name.setText("登录");
        } else {
            ImageLoader.getInstance().displayImage(userModel.getAvatar(), user_avatar,
                    ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // A failed avatar load falls back to the default avatar. Start,
                            // completion and cancellation are left to the loader's display
                            // options.
                            user_avatar.setImageResource(R.drawable.avatar_default);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
            user_name.setText(userModel.getName());
        }
    }

    private void openAppRequest() {
        // Sends the cached channel id, or an empty string if none is cached, together with
        // deviceType "0". The request is fired once per onInitData.
        String channelId = AppCache.getString("channelId", "");
        Map<String, String> params = new HashMap<>();
        params.put("channelId", channelId);
        params.put("deviceType", 0 + "");
        HitRequest hitRequest = new HitRequest(this.getActivity(), "https://api.example/app-2-0-0/app/initial/openApp.do", params, null, null);
        this.executeRequest(hitRequest, false);
    }

}
