/*
 * Shows one image page that can be zoomed once it has loaded. onCreateView inflates the page and
 * hides its progress wheel, then onActivityCreated reads the "url" argument and hands it to the
 * shared ImageLoader. When the image arrives, a PhotoViewAttacher is made for the ImageView, or
 * refitted if one already exists. A failed load shows the default drawable and attaches no zoom.
 */
package com.lansano.fly.imgselector.preview.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lansano.fly.imgselector.R;
import com.lansano.fly.previewimg.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * One page of ImgSelectorPreActivity: the image of the "url" argument (a path on the device or a
 * URL), zoomable; a tap leaves the preview the way back does.
 */
public class PreviewImgFragment extends Fragment {

    private ImageView imageView = null;
    /**
     * Stays null until the first successful load; later loads only call update() on it rather than
     * attaching a second one.
     */
    private PhotoViewAttacher attacher = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_preview_item, container, false);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        view.findViewById(R.id.progressWheel).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing arguments, a missing key or an empty string leave the page blank, with no loader
        // call and no zoom.
        String url = getArguments() == null ? null : getArguments().getString("url", null);
        if (url == null || url.length() == 0) {
            return;
        }
        String uri = url.startsWith("/") ? "file://" + url : url;
        ImageLoader.getInstance().displayImage(uri, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (attacher != null) {
                    attacher.update();
                } else {
                    attacher = new PhotoViewAttacher(imageView);
                    // Three times the fitted size at most; a double tap jumps straight to this.
                    attacher.setMaximumScale(3);
                    attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            // The tap may arrive after the fragment is detached, when
                            // getActivity() is null.
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    });
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                imageView.setImageResource(R.drawable.img_default);
            }
        });
    }
}
