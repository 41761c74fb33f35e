/*
 * Full-screen pager that previews a list of ImageModel entries passed in the launching Intent and
 * lets the user delete them one at a time. onCreate reads the list and start offset, builds one
 * PreviewImgFragment per entry and hands the fragments to a PreviewImgAdapter. modelList and
 * fragments stay index-aligned: a delete removes the same position from both and rebuilds the
 * adapter. On back, if a delete was tapped, the remaining list is returned to the caller as the
 * activity result.
 */
package com.lansano.fly.imgselector.preview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lansano.fly.imgselector.ImageModel;
import com.lansano.fly.imgselector.R;
import com.lansano.fly.imgselector.preview.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImgSelectorPreActivity extends AppCompatActivity {

    private List<Fragment> fragments = new ArrayList<>();
    private HackyViewPager hackyViewPager;
    private PreviewImgAdapter pagerAdapter;
    private ImageView btn_remove = null;
    /**
     * Set by the remove button; makes onBackPressed return the edited list as a result.
     */
    private boolean isDelete = false;

    private ArrayList<ImageModel> modelList = new ArrayList<>();
    /**
     * Page to show; starts from the "offset" extra and is reused as the page to land on after a
     * delete.
     */
    private int offset = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_selector_preview);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_remove = (ImageView) findViewById(R.id.btn_remove);
        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flagged before the range checks, so even a tap that removes nothing makes back
                // return a result.
                isDelete = true;

                int count = modelList.size();

                int index = hackyViewPager.getCurrentItem();
                if (count <= 0 || index >= count) {
                    return;
                }
                // Deleting the only remaining image clears the list and leaves, so the caller
                // receives an empty list.
                if (count == 1) {
                    modelList.clear();
                    onBackPressed();
                } else {
                    hackyViewPager.removeAllViewsInLayout();
                    // Both lists lose the same index so each fragment stays paired with its model.
                    modelList.remove(index);
                    fragments.remove(index);
                    // The guard above keeps index below count, so this yields index: with three
                    // images and page 1 removed, offset is 1 and the pager lands on what was the
                    // third image.
                    offset = count <= index ? index - 1 : index;

                    // A fresh adapter is built over the shortened fragment list instead of
                    // notifying the old one.
                    pagerAdapter = new PreviewImgAdapter(getSupportFragmentManager(), fragments, ImgSelectorPreActivity.this);
                    hackyViewPager.setAdapter(pagerAdapter);
                    hackyViewPager.setCurrentItem(offset);
                }
            }
        });
        hackyViewPager = (HackyViewPager) findViewById(R.id.hackyViewPager);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("list")) {
                modelList = (ArrayList<ImageModel>) bundle.getSerializable("list");
            }
            if (modelList == null) {
                modelList = new ArrayList<>();
            }
            if (bundle.containsKey("offset")) {
                offset = bundle.getInt("offset");
                // An offset outside 0..size-1 falls back to the first page; with three images, 5
                // or -1 both become 0.
                offset = (offset < 0 || offset > modelList.size() - 1) ? 0 : offset;
            }
        }

        // Also reached when the Intent has no extras, since modelList then keeps its empty initial
        // value.
        if (modelList == null || modelList.size() == 0) {
            Toast.makeText(this, "图片链接列表不能为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        for (int i = 0; i < modelList.size(); i++) {
            ImageModel imageModel = modelList.get(i);
            PreviewImgFragment fragment = new PreviewImgFragment();
            Bundle b = new Bundle();
            // Each fragment receives only the image path, under the key "url".
            b.putString("url", imageModel.path);
            fragment.setArguments(b);
            fragments.add(fragment);
        }
        pagerAdapter = new PreviewImgAdapter(getSupportFragmentManager(), fragments, this);
        hackyViewPager.setAdapter(pagerAdapter);
        hackyViewPager.setCurrentItem(offset);

    }


    @Override
    public void onBackPressed() {
        // The result is a new ArrayList copy of the remaining models under "list"; without a
        // delete tap no result is set.
        if (isDelete) {
            Intent intent = new Intent();
            ArrayList<ImageModel> result = new ArrayList<>();
            if (modelList != null) {
                for (ImageModel imageModel : modelList) {
                    result.add(imageModel);
                }
            }
            intent.putExtra("list", result);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
