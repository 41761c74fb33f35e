/*
 * Hosts two ArticleFragment lists in R.id.articleContent and shows one at a time, chosen by index.
 * initFragmentView first recovers lists already held by the activity's fragment manager under the
 * tags "article0" and "article1", then applies the current selection. onTabReselected hides both
 * lists and shows the chosen one, creating it with an "index" argument on first use. The other
 * methods need initFragmentView to have run first, since it sets the manager and the two-slot
 * array.
 */
package com.lansano.fly.activity.main.circle;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lansano.fly.R;
import com.lansano.fly.base.HitFragment;

/**
 * 描述：[多个帖子列表容器]
 */

public class ArticleContainerFragment extends HitFragment{

    private FragmentManager fragmentManager = null;
    /**
     * Selects one of the two array slots, so selectIndex expects 0 or 1.
     */
    private int index = 0;
    private ArticleFragment[] fragments = null;

    @Override
    public int getFragmentLayout() {
        return R.layout.main_article_fragment;
    }

    @Override
    public void initFragmentView(View view) {
        fragmentManager = getActivity().getSupportFragmentManager();
        fragments = new ArticleFragment[2];
        // After a recreation the manager brings back the lists added before; they are tracked again.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = (ArticleFragment) fragmentManager.findFragmentByTag("article" + i);
        }
        onTabReselected();
    }

    @Override
    public void initFragment() {

    }

    public void selectIndex(int index){
        this.index = index;
        onTabReselected();
    }

    /**
     * Lists are created lazily and then only hidden, so each keeps its state. Starting at 0
     * creates "article0"; selectIndex(1) hides it and adds "article1"; going back to 0 hides both
     * and shows the existing first list.
     */
    public void onTabReselected() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragments[0] != null) {
            transaction.hide(fragments[0]);
        }
        if (fragments[1] != null) {
            transaction.hide(fragments[1]);
        }
        if (fragments[index] != null) {
            //已经存在过
            transaction.show(fragments[index]);
        } else {
            //不存在过
            ArticleFragment fragment = new ArticleFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("index",index);
            fragment.setArguments(bundle);
            fragments[index] = fragment;
            transaction.add(R.id.articleContent,fragments[index],"article" + index);
        }
        // Allowing state loss lets the switch commit even after the activity saved its state, at
        // the cost of that change possibly not surviving a restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 描述：向第一个帖子列表添加文章
     */
    public void addArticle(ArticleModel articleModel){
        // New posts go only to the first list, and are dropped if that list has not been created
        // yet.
        if(fragments != null && fragments.length > 0){
            if(fragments[0] != null){
                fragments[0].addArticle(articleModel);
            }
        }
    }
}
