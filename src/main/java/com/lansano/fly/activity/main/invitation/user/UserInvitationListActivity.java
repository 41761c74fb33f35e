/*
 * Hosts two tabs of UserInvitationFragment, posted and joined, under a toolbar whose right-hand
 * button opens the screen for creating an activity. A tab's fragment is created and added when the
 * tab is first selected, with its position passed as "index", and switching tabs hides every
 * existing fragment and shows the chosen one. When the create screen returns RESULT_OK, the
 * returned ActivityModel is passed to the first tab's fragment so it appears at the top at once.
 */
package com.lansano.fly.activity.main.invitation.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.activity.main.invitation.add.AddActivityActivity;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.model.ActivityModel;
import com.lansano.fly.widget.main.info.InfoTabModel;
import com.lansano.fly.widget.main.info.InfoTabStrip;

import java.util.ArrayList;
import java.util.List;

public class UserInvitationListActivity extends BaseActivity implements InfoTabStrip.OnInfoTabStripListener {
    private TextView btn_toolbar_right_icon = null;
    private InfoTabStrip infoTabStrip = null;
    private FragmentManager fragmentManager = null;
    /**
     * One slot per tab, filled lazily, so a tab's fragment and its loaded data persist while other
     * tabs are viewed.
     */
    private UserInvitationFragment[] fragments = null;
    /**
     * Request code used both to launch the create screen and to recognise its result.
     */
    private int CODE_ADD_ACTIVITY = 1000;

    @Override
    public int getViewLayout() {
        return R.layout.invitation_user_list;
    }

    @Override
    public void onInitView() {
        btn_toolbar_right_icon = (TextView) findViewById(R.id.btn_toolbar_right_icon);
        btn_toolbar_right_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lancherActivity(AddActivityActivity.class,CODE_ADD_ACTIVITY);
            }
        });
        btn_toolbar_right_icon.setText(getResources().getString(R.string.font_site_add));
        btn_toolbar_right_icon.setVisibility(View.VISIBLE);

        infoTabStrip = (InfoTabStrip) findViewById(R.id.infoTabStrip);
        infoTabStrip.setOnInfoTabStripListener(this);
    }

    @Override
    public void onActivityCreated() {
        showContentView(true);
        setToolbarTitle("约球");
        fragmentManager = getSupportFragmentManager();
        List<InfoTabModel> list = new ArrayList<>();
        InfoTabModel infoTabModel_1 = new InfoTabModel();
        infoTabModel_1.setText("我发布的");
        list.add(infoTabModel_1);
        InfoTabModel infoTabModel_2 = new InfoTabModel();
        infoTabModel_2.setText("我报名的");
        list.add(infoTabModel_2);
        // Sized to the tab count before the tab strip gets its data, so onTabSelect can index by
        // tab position.
        fragments = new UserInvitationFragment[list.size()];
        infoTabStrip.setMenuDataList(list);
    }

    @Override
    public void onTabSelect(InfoTabModel infoModel, int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding every created fragment first ensures only the selected tab is visible after the
        // commit.
        for (int i =0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        if (fragments[position] != null) {
            transaction.show(fragments[position]);
        } else {
            UserInvitationFragment fragment = new UserInvitationFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("index",position);
            fragment.setArguments(bundle);
            fragments[position] = fragment;
            transaction.add(R.id.invitationContent,fragments[position]);
        }
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved, at the cost of that change being lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_ADD_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // Only the first (posted) tab takes the new item, and only if it was already created;
            // otherwise that tab fetches its list from the server when first opened.
            if (fragments != null && fragments.length > 0 && fragments[0] != null) {
                ActivityModel activityModel = (ActivityModel)data.getSerializableExtra("data");
                fragments[0].addActivity(activityModel);
            }
        }
    }
}
