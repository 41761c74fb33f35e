/*
 * Shows up to three square thumbnails in one row from a comma-separated URL string. When more than
 * three URLs are given, a count badge sits in the bottom-right corner. Image views are created
 * lazily and reused across calls, and views beyond the current URL count are hidden rather than
 * removed. Images load through the shared ImageLoader, and a failed load falls back to a
 * placeholder. Taps are wired only if a listener was set before setImgUrls, and the listener
 * receives every URL, including any past the third.
 */
package com.lansano.fly.widget.main.circle;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.application.ImageLoaderConfig;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;

public class ImgContainerView extends FrameLayout {

    //条目的宽度
    private int itemImgWidth = 0;
    /**
     * This is in unscaled units and is multiplied by MultireSolutionManager.getScale() to give the
     * left gap before every image except the first.
     */
    private int itemMargin = 5;

    /**
     * This is rebuilt on each setImgUrls call and holds only the URLs actually shown, at most
     * three.
     */
    private ArrayList<String> list = null;

    private LinearLayout linearLayout = null;
    private TextView textView = null;

    private OnImgContainerViewListener listener = null;

    public ImgContainerView(Context context) {
        super(context);
        initView();
    }

    public ImgContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImgContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImgContainerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView(){
        // For example, on a screen 1080 px wide, (1080 - 70) / 3 = 336 px for each square.
        itemImgWidth = (getResources().getDisplayMetrics().widthPixels - 70) / 3;

        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The row is fixed at one thumbnail width in height, so it is exactly one square tall.
        layoutParams.height = itemImgWidth;
        addView(linearLayout, layoutParams);

        textView = new TextView(getContext());
        textView.setBackgroundColor(getResources().getColor(R.color.desc_text_color));
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setGravity(Gravity.CENTER);
        // The text size is the dimension resource multiplied by the global scale factor, computed
        // once at construction.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MultireSolutionManager.getScale() * getResources().getDimension(R.dimen.five_text_size));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The badge is added after the row, and FrameLayout draws later children on top, so it
        // overlays the last thumbnail.
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.width = (int)(MultireSolutionManager.getScale() * getResources().getDimension(R.dimen.article_adapter_img_number_width));
        params.height = (int)(MultireSolutionManager.getScale() * getResources().getDimension(R.dimen.article_adapter_img_number_height));
        addView(textView, params);
    }

    public void setImgUrls(String urls){
        // A literal "null" string is treated like an empty one, and the whole view is hidden.
        if(urls == null || urls.trim().equals("") || urls.equalsIgnoreCase("null")){
            setVisibility(GONE);
        } else {
            list = new ArrayList<>();
            setVisibility(VISIBLE);
            // split drops trailing empty entries, so "a,b," gives 2 URLs, but "a,,b" gives 3 with
            // an empty one in the middle.
            final String[] urlArray = urls.split(",");

            int count = linearLayout.getChildCount();
            // New views are only added up to min(URL count, 3). With 0 children and 5 URLs, cacu
            // is 3. With 1 child and 2 URLs, cacu is 1. With 3 children already, nothing is added.
            if(urlArray.length > count && count < 3){
                int cacu = 0;
                if(urlArray.length >= 3){
                    cacu = 3 - count;
                } else {
                    cacu = urlArray.length - count;
                }
                for (int i=0; i < cacu; i ++){
                    final ImageView imageView = new ImageView(getContext());
                    imageView.setEnabled(false);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageResource(R.drawable.info_default_img);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.width = itemImgWidth;
                    params.height = itemImgWidth;
                    imageView.setLayoutParams(params);
                    linearLayout.addView(imageView, params);
                }
            }

            count = linearLayout.getChildCount();
            for(int i=0;i < count; i++){
                final ImageView imageView = (ImageView) linearLayout.getChildAt(i);
                // Views past the URL count are hidden. For example, with 3 views from an earlier
                // call and 1 URL now, views 1 and 2 become GONE.
                if(i < urlArray.length){
                    list.add(urlArray[i]);
                    imageView.setVisibility(VISIBLE);
                    // Thumbnails stay disabled, so a tap reaches the row, until a listener takes
                    // image taps; it gets every URL and the tapped index.
                    if (listener != null) {
                        final int index = i;
                        imageView.setEnabled(true);
                        imageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each tap builds a new list from every split URL, so the listener
                                // gets the full set and may change it freely.
                                listener.onItemClick(new ArrayList<String>(Arrays.asList(urlArray)), index);
                            }
                        });
                    }

                    ImageLoader.getInstance().displayImage(urlArray[i], imageView, ImageLoaderConfig.getDefaultDisplayImageOptions(),new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // A failed load puts back the same placeholder used when the view was
                            // created.
                            imageView.setImageResource(R.drawable.info_default_img);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    // The params object is the one stored when the view was created. Only views
                    // after the first get a left gap, for example 5 px at a scale of 1.
                    if(i != 0){
                        params.setMargins((int)(itemMargin * MultireSolutionManager.getScale()), 0, 0, 0);
                    } else {
                        params.setMargins(0, 0, 0, 0);
                    }
                    imageView.setLayoutParams(params);
                } else {
                    imageView.setVisibility(GONE);
                }
            }
            // The badge shows the total count, including images not shown, so 5 URLs give "5图".
            if(urlArray.length > 3){
                textView.setVisibility(VISIBLE);
                textView.setText(urlArray.length + "图");
            } else {
                textView.setVisibility(GONE);
            }
        }
    }

    public void setOnImgContainerViewListener(OnImgContainerViewListener l){
        this.listener = l;
    }

    public interface OnImgContainerViewListener{
        void onItemClick(ArrayList<String> images, int position);
    }
}
