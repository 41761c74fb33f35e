/*
 * Shows five notification lists behind one tab strip, each a MsgListFragment created the first
 * time its tab is chosen and afterwards only hidden or shown. onActivityCreated builds the tab
 * labels, sizes the fragment array to match and reclaims fragments the fragment manager restored
 * by tag; this must happen before any tab is selected, since onTabSelect indexes that array.
 * onTabSelect records the chosen position, which the toolbar button then uses to mark every
 * message in the current list as read.
 */
package com.lansano.fly.activity.main.msg;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.widget.main.info.InfoTabModel;
import com.lansano.fly.widget.main.info.InfoTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseActivity implements InfoTabStrip.OnInfoTabStripListener{
    private InfoTabStrip infoTabStrip = null;
    private FragmentManager fragmentManager;
    private MsgListFragment[] fragments = null;
    private TextView toolbar_submit = null;
    /**
     * Position of the selected tab, starting at 0 and changed only in onTabSelect; the toolbar
     * click reads it to find the current fragment.
     */
    private int index = 0;
    @Override
    public int getViewLayout() {
        return R.layout.invitation_user_list;
    }

    @Override
    public void onInitView() {
        toolbar_submit = (TextView) findViewById(R.id.toolbar_submit);
        toolbar_submit.setText("全部标记为已读");
        toolbar_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length check keeps index inside the array; the action is delegated to
                // whichever fragment sits in the selected slot.
                if(fragments != null && fragments.length > index){
                    fragments[index].setAllMsgRead();
                }
            }
        });
        toolbar_submit.setVisibility(View.VISIBLE);
        infoTabStrip = (InfoTabStrip) findViewById(R.id.infoTabStrip);
        infoTabStrip.setOnInfoTabStripListener(this);
    }

    @Override
    public void onActivityCreated() {
        showContentView(true);
        setToolbarTitle("我的通知");
        fragmentManager = getSupportFragmentManager();
        List<InfoTabModel> list = new ArrayList<>();
        InfoTabModel tab = new InfoTabModel();
        tab.setText("评论");
        list.add(tab);
        tab = new InfoTabModel();
        tab.setText("点赞");
        list.add(tab);
        tab = new InfoTabModel();
        tab.setText("新粉丝");
        list.add(tab);
        tab = new InfoTabModel();
        tab.setText("约球");
        list.add(tab);
        tab = new InfoTabModel();
        tab.setText("其Ta");
        list.add(tab);
        // One slot per tab label, so adding a label to the list also adds a fragment slot and a
        // new type value.
        fragments = new MsgListFragment[list.size()];
        // After a recreation the manager brings back the tabs added before; they are tracked again.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = (MsgListFragment) fragmentManager.findFragmentByTag("tab" + i);
        }
        infoTabStrip.setMenuDataList(list);
    }

    @Override
    public void onTabSelect(InfoTabModel infoModel, int position) {
        index = position;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding every fragment that exists first leaves only the selected one visible once the
        // transaction commits.
        for(int i=0;i<fragments.length;i++){
            if(fragments[i] != null){
                transaction.hide(fragments[i]);
            }
        }
        if(fragments[position] != null){
            transaction.show(fragments[position]);
        } else {
            MsgListFragment fragment = new MsgListFragment();
            Bundle bundle = new Bundle();
            // The type is position + 1, for example the first tab gives 1 and the fourth tab gives
            // 4. It is stored as a boxed Integer, which the fragment reads back with getInt.
            bundle.putSerializable("type", position + 1);
            fragment.setArguments(bundle);
            fragments[position] = fragment;
            // The tag "tab" + position matches the lookup in onActivityCreated, which is how the
            // fragment is found again after a recreation.
            transaction.add(R.id.invitationContent, fragments[position], "tab" + position);
        }
        // Committing with state loss allowed lets the switch go through even after the activity's
        // state was saved, at the cost that this change may be missing from that saved state.
        transaction.commitAllowingStateLoss();
    }
}
