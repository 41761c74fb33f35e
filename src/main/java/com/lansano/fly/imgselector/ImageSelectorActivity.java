/*
 * Hosts ImageSelectorFragment and turns its callbacks into this activity's result: an ArrayList of
 * path strings under RESULT_DATA, sent with RESULT_OK, after which the activity finishes. Its
 * input is an ImgData from the "data" extra, or a default one, passed to the fragment as it is;
 * that ImgData's selected_list also seeds resultList.
 */
package com.lansano.fly.imgselector;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectorActivity extends AppCompatActivity implements ImageSelectorFragment.Callback {

	public static final String RESULT_DATA = "list";

	private ArrayList<String> resultList = new ArrayList<String>();
	private ImageSelectorFragment fragment = null;
	private ImgData imgData = null;

	@Override
	public void onSingleImageSelected(String path) {
		Intent it = new Intent();
		// The result holds only this one path; adding it to resultList does not affect that
		// result.
		resultList.add(path);
		ArrayList<String> mLit = new ArrayList<String>();
		mLit.add(path);
		it.putStringArrayListExtra(RESULT_DATA, mLit);
		setResult(RESULT_OK, it);
		finish();

	}

	@Override
	public void onCameraShot(File imageFile) {
		if (imageFile != null) {
			// The scan broadcast makes the media store index the new photo.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(imageFile);
			mediaScanIntent.setData(contentUri);
			this.sendBroadcast(mediaScanIntent);
			Intent it = new Intent();
			ArrayList<String> mLit = new ArrayList<String>();
			// The result is the previously selected paths plus the new file; for example, selected
			// a and b with shot c gives a, b, c.
			if (resultList != null && resultList.size() > 0) {
				for (String path : resultList) {
					mLit.add(path);
				}
			}
			resultList.add(imageFile.getAbsolutePath());
			mLit.add(imageFile.getAbsolutePath());
			it.putStringArrayListExtra(RESULT_DATA, mLit);
			setResult(RESULT_OK, it);
			finish();
		}

	}

	@Override
	public void onSelectedChanged(int count) {
	}

	@Override
	public void onCompelete(ArrayList<String> list) {
		Intent data = new Intent();
		ArrayList<String> mLit = new ArrayList<String>();
		// A null list still ends with RESULT_OK and an empty path list.
		if (list != null) {
			for (String path : list) {
				mLit.add(path);
			}
		}
		data.putStringArrayListExtra(RESULT_DATA, mLit);
		this.setResult(RESULT_OK, data);

		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_img_selector);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Intent intent = getIntent();
		if (intent.hasExtra("data")) {
			imgData = (ImgData) intent.getSerializableExtra("data");
		}
		// A missing extra falls back to a default ImgData, so the code below never meets a null.
		if (imgData == null) {
			imgData = new ImgData();
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", imgData);
		fragment = new ImageSelectorFragment();
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();

		// Copies the preselected paths so that a camera shot can return them together with the new
		// file.
		if (imgData.selected_list != null && imgData.selected_list.size() > 0) {
			resultList = new ArrayList<String>();
			for (String p : imgData.selected_list) {
				resultList.add(p);
			}
		}

	}

}
