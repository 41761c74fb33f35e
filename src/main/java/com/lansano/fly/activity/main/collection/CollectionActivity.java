/*
 * Shows the user's collections as four tabs (news, posts, courts and match invitations), each tab
 * backed by its own fragment. onActivityCreated builds the tab models and recovers fragments the
 * manager kept under "tab" plus the index. Selecting a tab in the strip calls onTabSelect, which
 * hides every known fragment and then shows the chosen one, creating and adding it the first time.
 * fragments holds one slot per tab and must be set up before any selection arrives.
 */
package com.lansano.fly.activity.main.collection;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lansano.fly.R;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.widget.main.info.InfoTabModel;
import com.lansano.fly.widget.main.info.InfoTabStrip;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity implements InfoTabStrip.OnInfoTabStripListener {

    private FragmentManager fragmentManager;
    private InfoTabStrip infoTabStrip = null;
    private Fragment[] fragments = null;

    @Override
    public int getViewLayout() {
        return R.layout.invitation_user_list;
    }

    @Override
    public void onInitView() {
        infoTabStrip = (InfoTabStrip) findViewById(R.id.infoTabStrip);
        infoTabStrip.setOnInfoTabStripListener(this);
    }

    @Override
    public void onActivityCreated() {
        showContentView(true);
        setToolbarTitle("我的收藏");

        fragmentManager = getSupportFragmentManager();
        List<InfoTabModel> list = new ArrayList<InfoTabModel>();
        InfoTabModel infoTabModel = new InfoTabModel();
        infoTabModel.setText("资讯");
        list.add(infoTabModel);

        InfoTabModel infoTabModel2 = new InfoTabModel();
        infoTabModel2.setText("帖子");
        list.add(infoTabModel2);

        InfoTabModel infoTabModel3 = new InfoTabModel();
        infoTabModel3.setText("球场");
        list.add(infoTabModel3);

        InfoTabModel infoTabModel4 = new InfoTabModel();
        infoTabModel4.setText("约球");
        list.add(infoTabModel4);

        // Slots line up with tab positions, so the switch in onTabSelect must follow the order of
        // the four tabs added above.
        fragments = new Fragment[list.size()];
        // After a recreation the manager brings back the tabs added before; they are tracked again.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = fragmentManager.findFragmentByTag("tab" + i);
        }

        infoTabStrip.setMenuDataList(list);

    }

    @Override
    public void onTabSelect(InfoTabModel model, int pos) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragments are hidden instead of removed, so each tab keeps its view and loaded data when
        // the user switches away.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null)
                transaction.hide(fragments[i]);
        }
        if (fragments[pos] != null) {
            transaction.show(fragments[pos]);
        } else {
            // Each position gets exactly one fragment, created on first selection. A position
            // outside 0 to 3 leaves the slot null, and the add call would get no fragment.
            switch (pos) {
                case 0:
                    fragments[pos] = new CollectionInfoFragment();
                    break;
                case 1:
                    fragments[pos] = new CollectionArticleFragment();
                    break;
                case 2:
                    fragments[pos] = new CollectionSiteFragment();
                    break;
                case 3:
                    fragments[pos] = new CollectionInvitationFragment();
                    break;
            }
            // The "tab" plus index tag is what the lookup in onActivityCreated uses to find this
            // fragment again after recreation.
            transaction.add(R.id.invitationContent, fragments[pos], "tab" + pos);
        }
        // The commit is allowed after the state is saved, so a tab switch late in the lifecycle
        // does not throw but may be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
