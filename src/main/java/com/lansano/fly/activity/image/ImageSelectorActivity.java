/*
 * Hosts MultiImageSelectorFragment for picking images and returns the chosen file paths to the
 * caller under the "list" key. lancherActivity passes an InitData as an extra. onInitView reads it
 * back, or uses defaults when it is absent, and forwards it to the fragment in its arguments. The
 * fragment reports back through the Callback methods, and each callback that returns a result ends
 * the activity.
 */
package com.lansano.fly.activity.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lansano.fly.R;
import com.lansano.fly.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectorActivity extends BaseActivity implements MultiImageSelectorFragment.Callback {
    /**
     * Replaced by the preselected list when one exists, so single-pick results include those
     * earlier paths with the new one appended last.
     */
    private ArrayList<String> resultList = new ArrayList<String>();

    private MultiImageSelectorFragment fragment = null;
    private InitData initData = null;

    private final String RESULT_DATA ="list";


    /**
     * Starts the activity for a result. The request code comes back to the caller's
     * onActivityResult.
     */
    public static void lancherActivity(Activity context,InitData initData ,int reques) {
        Intent intent = new Intent(context, ImageSelectorActivity.class);
        intent.putExtra("initData", initData);
        context.startActivityForResult(intent, reques);
    }


	@Override
	public void onSingleImageSelected(String path) {
		Intent data = new Intent();
		resultList.add(path);
		data.putStringArrayListExtra(RESULT_DATA, resultList);
		this.setResult(RESULT_OK, data);
		this.finish();

	}

	@Override
	public void onCameraShot(File imageFile) {
        if (imageFile != null) {

            // A media scan broadcast is sent for the new file before the path is returned. A null
            // file returns nothing and leaves the activity open.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);

            Intent data = new Intent();
            resultList.add(imageFile.getAbsolutePath());
            data.putStringArrayListExtra(RESULT_DATA, resultList);
            this.setResult(RESULT_OK, data);
            finish();
        }

	}

	@Override
	public int getViewLayout() {
		return R.layout.activity_multi_img_selector;

	}

	@Override
	public void onInitView() {
		setToolbarTitle("选择图片");

        Intent intent = getIntent();

        if(intent.hasExtra("initData")){
        	initData = (InitData) intent.getSerializableExtra("initData");
        }
        if(initData == null){
        	initData= new InitData();
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("initData",initData);
        fragment = new MultiImageSelectorFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.image_grid, fragment)
                .commit();


        // resultList is the same list object held by initData, so appending to it also changes
        // that list.
        if(initData.selected_list != null && initData.selected_list.size() > 0){
        	resultList = initData.selected_list;
        }
	}

	@Override
	public void onActivityCreated() {
		showContentView(true);
	}

    @Override
    public void onSelectedChanged(int count) {

    }

    @Override
    public void onCompelete(ArrayList<String> list) {
        Intent data = new Intent();
        data.putExtra(RESULT_DATA, list);
        this.setResult(RESULT_OK, data);
        finish();

    }
}
