/*
 * Backs a photo grid in which an optional first row is a camera tile and the remaining rows show
 * images from a list of ImageModel objects. setData hands the list to the adapter, and getView
 * draws each row's checkmark and mask from the model's isSelected flag. Tapping a row flips that
 * flag through ViewClickListener, which asks the registered ItemSelectedListener whether the limit
 * is reached before it selects anything. updateSelectedList and unSelectedList set the flags again
 * from a list of paths. getSelectedImage collects the models whose flag is set.
 */
package com.lansano.fly.activity.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.fly.R;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
	/**
	 * Two view types keep camera tiles and image tiles in separate recycle pools, so a camera view
	 * is never handed back to bind an image row.
	 */
	private final static int TYPE_CAMERA = 0;
	private final static int TYPE_NORMAL = 1;
	private boolean showCamera = true;
	private boolean showSelectIndicator = true;
	/**
	 * Starts empty, so getCount works before setData is called. After setData it may be the
	 * caller's own list rather than a copy.
	 */
	private List<ImageModel> imageDetailList = new ArrayList<ImageModel>();
	private LayoutInflater layoutInflater;
	private ImageLoader imageLoader;
	private ItemSelectedListener listener = null;

	public static interface ItemSelectedListener{
		void onItemSelected(ImageModel imageModel);//单个图片选择时回调
		boolean isLimit();//是否达到限制
	}

	public ImageGridAdapter(Context context, boolean ifShowCamera) {
		imageLoader = ImageLoader.getInstance();
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		showCamera = ifShowCamera;
	}

	public void showSelectIndicator(boolean b) {
		showSelectIndicator = b;
	}

	/**
	 * Returns early when nothing changes, which skips a needless redraw of the grid.
	 */
	public void setShowCamera(boolean b) {
		if (showCamera == b)
			return;

		showCamera = b;
		notifyDataSetChanged();
	}

	public boolean isShowCamera() {
		return showCamera;
	}

	/**
	 * Keeps the grid's display order and returns the same model objects, so changing their flags
	 * changes what the grid shows.
	 */
	public List<ImageModel> getSelectedImage(){
		List<ImageModel> list;
		if(imageDetailList == null){
			list = null;
		}else{
			list = new ArrayList<ImageModel>();
			for (ImageModel imageModel : imageDetailList) {
				if(imageModel.isSelected){
					list.add(imageModel);
				}
			}
		}
		return list;
	}


	/**
	 * imageList is kept by reference, and selection flags are written into the caller's models. A null
	 * or empty selectlist leaves imageList's flags as they are. A null or empty imageList clears the held
	 * list in place, which also empties an earlier caller's list.
	 */
	public void setData(List<ImageModel> imageList,ArrayList<String> selectlist) {
		if (imageList != null && imageList.size() > 0){

            imageDetailList = imageList;
            if(selectlist != null && selectlist.size() > 0){
                for(int i  = 0;i< imageList.size();i++){
                    ImageModel imageDetail = imageList.get(i);
                    if(selectlist.contains(imageDetail.path)){
                        imageList.get(i).isSelected = true;
                    }else{
                        imageList.get(i).isSelected = false;
                    }
                }
            }

        }else{
            imageDetailList.clear();
        }
		notifyDataSetChanged();
	}

    /**
     * Matches paths with String.contains semantics, so the match is case-sensitive. A null or
     * empty selectlist leaves every flag unchanged. No notifyDataSetChanged is made here, so
     * visible rows keep their old checkmarks until the grid is redrawn.
     */
    public void updateSelectedList(ArrayList<String> selectlist){
        if(imageDetailList != null && imageDetailList.size() > 0){

            if(selectlist != null && selectlist.size() > 0){

                for(int i  = 0;i< imageDetailList.size();i++){
                    ImageModel imageDetail = imageDetailList.get(i);
                    if(selectlist.contains(imageDetail.path)){
                        imageDetailList.get(i).isSelected = true;
                    }else{
                        imageDetailList.get(i).isSelected = false;
                    }
                }
            }
        }
        

    }

    /**
     * With paths a and b held and selectlist ["a"], a ends up selected and b unselected. An empty
     * list selects nothing, and null clears every flag. Both branches redraw the grid.
     */
    public void unSelectedList(ArrayList<String> selectlist){
        if(imageDetailList != null && imageDetailList.size() > 0){
            if(selectlist != null){
                for(int i  = 0;i< imageDetailList.size();i++){
                    ImageModel imageDetail = imageDetailList.get(i);
                    if(selectlist.contains(imageDetail.path)){
                        imageDetailList.get(i).isSelected = true;
                    }else{
                        imageDetailList.get(i).isSelected = false;
                    }
                }
                notifyDataSetChanged();
            }else{
                for(int i  = 0;i< imageDetailList.size();i++){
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
		// With the camera shown, only position 0 is TYPE_CAMERA.
		return (showCamera && position == 0) ? TYPE_CAMERA : TYPE_NORMAL;
	}

    @Override
	public int getCount() {
		// For example, five images with the camera shown give six rows.
		return showCamera ? imageDetailList.size() + 1 : imageDetailList.size();
	}

	@Override
	public ImageModel getItem(int position) {
        if(showCamera){
            // The camera row has no model and returns null. Position 3 maps to list index 2.
            return position == 0 ? null : imageDetailList.get(position - 1);
        }else{
            return imageDetailList.get(position);
        }
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// imageDetail is null for the camera row and is read only in the image branch.
		ImageModel imageDetail = getItem(position);
		int type = getItemViewType(position);
		ViewHolde holde;
		// New rows are inflated and passed through MultireSolutionManager.scale once. Recycled
		// rows reuse the holder stored in the tag and skip the scaling.
		if (convertView == null) {
			holde = new ViewHolde();
            convertView = layoutInflater.inflate(R.layout.activity_multi_img_selector_fragment_item, parent, false);
            MultireSolutionManager.scale(convertView);
            
			holde.camera = (TextView) convertView.findViewById(R.id.camera);
			holde.image = (ImageView) convertView.findViewById(R.id.image);
			holde.indicator = (ImageView) convertView.findViewById(R.id.checkmark);
			holde.selectMask = convertView.findViewById(R.id.mask);
			convertView.setTag(holde);
            convertView.setId(position);
		} else {
			holde = (ViewHolde) convertView.getTag();
		}
        // The camera row hides the image, indicator and mask, and this method sets no click
        // listener on it.
        if(type == TYPE_CAMERA){

			holde.camera.setVisibility(View.VISIBLE);
			holde.image.setVisibility(View.GONE);
			holde.indicator.setVisibility(View.GONE);
			holde.selectMask.setVisibility(View.GONE);
        }else{
			holde.camera.setVisibility(View.GONE);
			holde.image.setVisibility(View.VISIBLE);
			holde.indicator.setVisibility(View.VISIBLE);
			holde.selectMask.setVisibility(View.GONE);
			// This overrides the indicator visibility set just above. When it is hidden, the mask
			// stays hidden too.
			if (showSelectIndicator) {
				holde.indicator.setVisibility(View.VISIBLE);
				if(imageDetail.isSelected){
					holde.indicator.setImageResource(R.drawable.btn_selected);
					holde.selectMask.setVisibility(View.VISIBLE);
				}else{
					holde.indicator.setImageResource(R.drawable.btn_unselected);
					holde.selectMask.setVisibility(View.GONE);
				}
			} else {
				holde.indicator.setVisibility(View.GONE);
			}
            imageLoader.displayImage("file:///" + imageDetail.path, holde.image);


            // realpos is the index into imageDetailList, with the camera row removed from the
            // count.
            int realpos;
            if(showCamera){
                realpos = position - 1;
            }else{
                realpos = position;
            }
			// A new listener is attached on each bind, so a recycled view clicks through to the
			// row it currently shows.
			convertView.setOnClickListener(new ViewClickListener(holde.indicator,holde.selectMask,realpos));
        }
		return convertView;
	}

	class ViewHolde{
		TextView camera;
		ImageView image;
		ImageView indicator;
		View selectMask;
	}

	/**
	 * Holds the row's indicator and mask so a tap can redraw that single row without a full
	 * refresh.
	 */
	class ViewClickListener implements View.OnClickListener{
		private ImageView indicator;
		private View selectMask;
        private int position;

		public ViewClickListener(ImageView indicator,View selectMask, int pos){
			this.indicator = indicator;
			this.selectMask = selectMask;
            this.position = pos;
		}

		@Override
		public void onClick(View v) {
			// Looks up the model by index when the tap happens, so it reads the list that is held
			// at that moment.
			ImageModel imageDetail = imageDetailList.get(position);
			// Deselecting is never blocked by the limit. The flag flips before the listener runs,
			// so the callback sees the new state.
			if(imageDetail.isSelected){
				selectMask.setVisibility(View.GONE);
				indicator.setImageResource(R.drawable.btn_unselected);
                imageDetail.isSelected = !imageDetail.isSelected;
				if(listener != null){
					listener.onItemSelected(imageDetail);
				}
			}else{
				// The limit is checked before any view or flag change, so a blocked tap leaves the
				// row exactly as it was.
				if(listener != null && listener.isLimit()){
					return;
				}
				indicator.setImageResource(R.drawable.btn_selected);
				selectMask.setVisibility(View.VISIBLE);
                imageDetail.isSelected = !imageDetail.isSelected;
				if(listener != null){
					listener.onItemSelected(imageDetail);
				}

			}
		}

	}

	/**
	 * With no listener, taps toggle freely and no limit applies.
	 */
	public void setOnItemSelectedListener(ItemSelectedListener listener){
		this.listener  = listener;
	}
}
