/*
 * Shows a paged preview of images from a serializable list passed in the launch intent, starting
 * at a requested offset. onInitView reads the extras and wires the views, getPic builds one
 * fragment per image, and setPicDetail keeps an "n/total" counter in step with the visible page.
 * The toolbar remove button deletes the current image and rebuilds the pager adapter. After that
 * button is pressed, back returns the remaining list with RESULT_OK under the key "list". The
 * static launchers pack the list and offset and start this activity for a result.
 */
package com.lansano.fly.activity.image.preview.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.activity.image.ImageModel;
import com.lansano.fly.activity.image.preview.HackyViewPager;
import com.lansano.fly.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图选择图片预览 相册 单张大图片预览页面
 */
public class PreviewActivity extends BaseActivity {

    private TextView btn_toolbar_right_icon = null;

    @Override
    public int getViewLayout() {
        return R.layout.activity_multi_img_selector_preview;
    }

    @Override
    public void onInitView() {
        showContentView(true);
        setToolbarTitle("预览");
        btn_toolbar_right_icon = (TextView) findViewById(R.id.btn_toolbar_right_icon);
        btn_toolbar_right_icon.setVisibility(View.VISIBLE);
        btn_toolbar_right_icon.setText(getResources().getString(R.string.font_toolbar_remove));
        btn_toolbar_right_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the bounds check, so even a press that removes nothing makes back
                // return the list.
                isDelete = true;
                int count = modelList.size();
                int index = pager.getCurrentItem();
                if (count <= 0 || index >= count) {
                    return;
                }
                // Removing the only image clears the list and leaves at once; since isDelete is
                // set, the caller receives an empty list.
                if (count == 1) {//只有一张的时候
                    modelList.clear();
                    onBackPressed();
                    return;
                }
                pager.removeAllViewsInLayout();
                // The image list and the fragment list are removed at the same index, so pager
                // position i keeps matching image i.
                modelList.remove(index);
                fragments.remove(index);
                // Stays on the same index unless the last page was removed. With 3 images,
                // removing index 2 leaves size 2, so offset becomes 1; removing index 0 leaves
                // size 2, so offset stays 0 and shows the former second image.
                offset = modelList.size() > index ? index : index - 1;
                // A new adapter is built over the shortened fragment list and set on the pager,
                // and the counter is refreshed for the new position.
                pagerAdapter = new PreviewImgAdapter(getSupportFragmentManager(), fragments, PreviewActivity.this);
                pager.setAdapter(pagerAdapter);
                pager.setCurrentItem(offset);
                setPicDetail(offset);

            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("list")) {
                modelList = (ArrayList<ImageModel>) bundle.getSerializable("list");
            }
            // A missing or null list falls back to an empty list, so later size checks never meet
            // null.
            if (modelList == null) {
                modelList = new ArrayList<ImageModel>();
            }
            if (bundle.containsKey("offset")) {
                offset = bundle.getInt("offset");
                // An out-of-range offset resets to 0. For example, offset 5 with 3 images becomes
                // 0. With an empty list, size minus one is -1, so any offset resets.
                if (offset < 0 || offset > modelList.size() - 1) {
                    offset = 0;
                }
            }
        }
        pager = (HackyViewPager) findViewById(R.id.pager);
        buttom_layout = (RelativeLayout) findViewById(R.id.news_image_news_detail_buttom_layout);
        if (no_bottom) {
            buttom_layout.setVisibility(View.GONE);
        }
        main_layout = findViewById(R.id.news_image_news_detail_main_layout);
        pic_size = (TextView) findViewById(R.id.news_image_news_detail_top_title);
        pic_save = (ImageView) findViewById(R.id.news_image_news_detail_buttom_download);
        pic_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Must run after the pager and counter views are found, because getPic uses both.
        getPic();
    }

    @Override
    public void onActivityCreated() {
    }

    private ArrayList<ImageModel> modelList = new ArrayList<ImageModel>();

    private Bitmap mBitmap = null;
    private HackyViewPager pager;
    private ImageView pic_save;
    private PreviewImgAdapter pagerAdapter;
    /**
     * Kept parallel to modelList: fragment i previews image i.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private TextView pic_size;
    RelativeLayout buttom_layout;
    /**
     * Index of the page shown first and the page kept after a deletion.
     */
    int offset = 0;
    private boolean no_bottom = false;
    View main_layout;

    private void getPic() {
        // With no images, no adapter or page listener is attached and the counter text is never
        // set.
        if (modelList.size() > 0) {
            for (int i = 0; i < modelList.size(); i++) {
                ImageModel model = modelList.get(i);
                fragments.add(PreviewImgFragment.newInstance(i, model.path, true));
            }

            pagerAdapter = new PreviewImgAdapter(getSupportFragmentManager(), fragments, this);
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(offset);
            // The page listener is attached only after setCurrentItem, so the first counter update
            // is made directly here.
            setPicDetail(offset);
            pager.setOnPageChangeListener(new MyOnPageChangeListener());
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            setPicDetail(position);

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    @Override
    public void onBackPressed() {
        // Without a deletion no result is set, so the caller gets Android's default
        // RESULT_CANCELED.
        if (isDelete) {
            Intent intent = new Intent();
            intent.putExtra("list", modelList);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private boolean isDelete = false;//是否有删除

    private void setPicDetail(int position) {
        // Converts the zero-based position to a one-based count. For example, position 0 of 3
        // images shows "1/3".
        String tt = String.valueOf(position + 1);
        tt += "/";
        tt += String.valueOf(modelList.size());
        pic_size.setText(tt);
    }

    public void setInterface() {
        onBackPressed();
    }

    /**
     * The list is omitted when null, and the activity then starts with an empty list; actionType
     * is the request code.
     */
    public static void lancherActivity(Activity context, ArrayList<ImageModel> list, int offset, int actionType) {
        Intent intent = new Intent(context, PreviewActivity.class);
        Bundle bundle = new Bundle();
        if (list != null) {
            bundle.putSerializable("list", list);
        }


        bundle.putInt("offset", offset);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, actionType);
    }

    /**
     * Same as the Activity launcher, but the result goes back to the fragment's onActivityResult.
     */
    public static void lancherActivity(Fragment context, ArrayList<ImageModel> list, int offset, int actionType) {
        Intent intent = new Intent(context.getActivity(), PreviewActivity.class);
        Bundle bundle = new Bundle();
        if (list != null) {
            bundle.putSerializable("list", list);
        }

        bundle.putInt("offset", offset);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, actionType);
    }


}
