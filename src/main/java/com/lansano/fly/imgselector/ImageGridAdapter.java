/*
 * Grid adapter for picking local images, with an optional camera cell placed first. When
 * showCamera is on, every position is one more than the list index: position 0 is the camera cell
 * and item i sits at position i+1. Selection is kept in each ImageModel's isSelected flag inside
 * the list. setData, updateSelectedList and unSelectedList rebuild those flags from a list of
 * selected paths. Clicks toggle a flag and report the model to ItemSelectedListener, which can
 * block new selections through isLimit.
 */
package com.lansano.fly.imgselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	/**
	 * The two view types; getViewTypeCount returns 2 to match, so recycled views are only reused
	 * for cells of the same type.
	 */
	private static final int TYPE_CAMERA = 0;

	private static final int TYPE_NORMAL = 1;

	private boolean showCamera = true;

	/**
	 * Read only in getView; changing it does not refresh the grid, so visible cells change on
	 * their next redraw.
	 */
	private boolean showSelectIndicator = true;

	/**
	 * setData stores the caller's list itself, so flags written here are seen by the caller as
	 * well.
	 */
	private List<ImageModel> imageDetailList = new ArrayList<ImageModel>();

	private LayoutInflater layoutInflater;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions displayImageOptions = null;

	private ItemSelectedListener listener = null;

	public ImageGridAdapter(Context context, boolean showCamera) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.showCamera = showCamera;

		// Shows img_default while an image loads and when loading fails, fades images in over 400
		// ms, keeps nothing in memory, honours EXIF orientation and decodes in RGB_565.
		displayImageOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(400)).cacheInMemory(false).cacheOnDisk(false)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.img_default)
				.showImageOnFail(R.drawable.img_default).build();

	}

	public void showSelectIndicator(boolean b) {
		showSelectIndicator = b;
	}

	public void setShowCamera(boolean b) {
		// Returning early when nothing changes avoids a needless refresh.
		if (showCamera == b)
			return;

		showCamera = b;
		notifyDataSetChanged();
	}

	public boolean isShowCamera() {
		return showCamera;
	}

	public List<ImageModel> getSelectedImage() {
		if (imageDetailList == null)
			return null;
		// Builds a new list in grid order that holds only the models whose flag is set.
		List<ImageModel> resultList = new ArrayList<ImageModel>();
		for (ImageModel imageDetail : imageDetailList) {
			if (imageDetail.isSelected) {
				resultList.add(imageDetail);
			}
		}
		return resultList;
	}

	public void setData(List<ImageModel> imageList, ArrayList<String> mSelectedList) {
		// A non-empty list replaces the current one. Flags are rewritten only when mSelectedList
		// is non-empty, so otherwise each model keeps the flag it arrived with. Example: paths a,
		// b, c with selection [b] leaves only b selected. A null or empty list clears the current
		// list in place.
		if (imageList != null && imageList.size() > 0) {
			this.imageDetailList = imageList;
			if (mSelectedList != null && mSelectedList.size() > 0) {
				for (int i = 0; i < imageList.size(); i++) {
					ImageModel m = imageList.get(i);
					if (mSelectedList.contains(m.path)) {
						imageList.get(i).isSelected = true;
					} else {
						imageList.get(i).isSelected = false;
					}
				}

			}
		} else {
			imageDetailList.clear();
		}
		notifyDataSetChanged();
	}

	/***
	 * 根据已选路径更新当前界面的选中状态
	 * 
	 * @param mSelectedList
	 */
	public void updateSelectedList(ArrayList<String> mSelectedList) {
		// Paths are matched with List.contains, so they must be exactly equal strings. An empty
		// selection list leaves every flag unchanged, and no refresh is made, so the caller has to
		// refresh the grid.
		if (imageDetailList != null && imageDetailList.size() > 0 && mSelectedList != null && mSelectedList.size() > 0) {
			for (int i = 0; i < imageDetailList.size(); i++) {
				ImageModel m = imageDetailList.get(i);
				if (mSelectedList.contains(m.path)) {
					imageDetailList.get(i).isSelected = true;
				} else {
					imageDetailList.get(i).isSelected = false;
				}
			}
		}
	}

	public void unSelectedList(ArrayList<String> mSelectedList) {
		// A null list clears every flag. A non-null list rebuilds the flags from its paths, so an
		// empty list also clears them all. Both branches refresh the grid.
		if (imageDetailList != null && imageDetailList.size() > 0) {
			if (mSelectedList != null) {
				for (int i = 0; i < imageDetailList.size(); i++) {
					ImageModel m = imageDetailList.get(i);
					if (mSelectedList.contains(m.path)) {
						imageDetailList.get(i).isSelected = true;
					} else {
						imageDetailList.get(i).isSelected = false;
					}
				}
				notifyDataSetChanged();

			} else {
				for (int i = 0; i < imageDetailList.size(); i++) {
					imageDetailList.get(i).isSelected = false;
				}
				notifyDataSetChanged();

			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (showCamera && position == 0) ? TYPE_CAMERA : TYPE_NORMAL;
	}

	@Override
	public int getCount() {
		return (showCamera) ? imageDetailList.size() + 1 : imageDetailList.size();
	}

	@Override
	public ImageModel getItem(int position) {
		// The camera cell has no model and returns null; for example, with the camera shown,
		// position 3 maps to list index 2.
		return (showCamera) ? (position == 0) ? null : imageDetailList.get(position - 1) : imageDetailList
				.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ImageModel imageModel = getItem(position);
		int mType = getItemViewType(position);

		ViewHolde viewHolde = null;
		if (view == null) {
			viewHolde = new ViewHolde();
			view = layoutInflater.inflate(R.layout.activity_img_selector_fragment_item, viewGroup, false);
			viewHolde.camera = (TextView) view.findViewById(R.id.camera);
			viewHolde.imageView = (ImageView) view.findViewById(R.id.imageView);
			viewHolde.indicator = (ImageView) view.findViewById(R.id.checkmark);
			viewHolde.selectMask = view.findViewById(R.id.mask);
			view.setTag(viewHolde);
			view.setId(position);
		} else {
			viewHolde = (ViewHolde) view.getTag();
		}

		// Every visibility is set on each call, because a recycled view still shows whatever state
		// its last cell left.
		if (mType == TYPE_CAMERA) {
			viewHolde.camera.setVisibility(View.VISIBLE);
			viewHolde.imageView.setVisibility(View.GONE);
			viewHolde.indicator.setVisibility(View.GONE);
			viewHolde.selectMask.setVisibility(View.GONE);

		} else {
			viewHolde.camera.setVisibility(View.GONE);
			viewHolde.imageView.setVisibility(View.VISIBLE);
			viewHolde.indicator.setVisibility(View.VISIBLE);
			viewHolde.selectMask.setVisibility(View.GONE);

			if (showSelectIndicator) {
				viewHolde.indicator.setVisibility(View.VISIBLE);
				if (imageModel.isSelected) {
					viewHolde.indicator.setImageResource(R.drawable.img_state_selected);
					viewHolde.selectMask.setVisibility(View.VISIBLE);
				} else {
					viewHolde.indicator.setImageResource(R.drawable.img_state_unselected);
					viewHolde.selectMask.setVisibility(View.GONE);
				}
			} else {
				viewHolde.indicator.setVisibility(View.GONE);
			}

			// Local paths are turned into file URIs, which Universal Image Loader needs to read
			// from disk.
			imageLoader.displayImage("file:///" + imageModel.path, viewHolde.imageView, displayImageOptions);

			// Turns the grid position back into a list index for the click listener; only image
			// cells get a listener.
			final int currentPosition = (showCamera) ? position - 1 : position;
			view.setOnClickListener(new ViewClickListener(viewHolde.indicator, viewHolde.selectMask, currentPosition));
		}
		return view;
	}

	/**
	 * Holds the looked-up child views so a recycled cell skips findViewById.
	 */
	class ViewHolde {

		TextView camera;

		ImageView imageView;

		ImageView indicator;

		View selectMask;

	}

	class ViewClickListener implements View.OnClickListener {

		private ImageView indicator;

		private View selectMask;

		private int position;

		public ViewClickListener(ImageView indicator, View selectMask, int position) {
			this.indicator = indicator;
			this.selectMask = selectMask;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// Deselecting is always allowed. Selecting is allowed only when there is no listener
			// or its isLimit returns false. The listener is told after the flag has changed.
			ImageModel imageDetail = imageDetailList.get(position);
			if (imageDetail.isSelected) {
				selectMask.setVisibility(View.GONE);
				indicator.setImageResource(R.drawable.img_state_unselected);
				imageDetail.isSelected = imageDetail.isSelected ? false : true;
				if (listener != null) {
					listener.onItemSelected(imageDetail);
				}
			} else {
				if (!(listener != null && listener.isLimit())) {
					indicator.setImageResource(R.drawable.img_state_selected);
					selectMask.setVisibility(View.VISIBLE);
					imageDetail.isSelected = imageDetail.isSelected ? false : true;
					if (listener != null) {
						listener.onItemSelected(imageDetail);
					}
				}
			}
		}

	}

	/**
	 * isLimit is checked only before a new selection, never before a deselection.
	 */
	public interface ItemSelectedListener {

		void onItemSelected(ImageModel imageDetail);

		boolean isLimit();
	}

	public void setOnItemSelectedListener(ItemSelectedListener selectedListener) {
		listener = selectedListener;
	}

}
