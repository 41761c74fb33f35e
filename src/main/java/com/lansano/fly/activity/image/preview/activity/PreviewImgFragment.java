/*
 * Shows one picked image as a zoomable page of the preview. newInstance puts the path and the
 * local flag into the fragment's arguments, and onCreateView inflates the page with its progress
 * wheel hidden. onActivityCreated then reads the arguments back and hands the image to Universal
 * Image Loader. The PhotoViewAttacher that gives zoom and tap is made only after the image has
 * loaded, and its tap calls setInterface on the hosting activity when that is a PreviewActivity.
 */
package com.lansano.fly.activity.image.preview.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lansano.fly.R;
import com.lansano.fly.previewimg.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * One page of the picked-image preview: the image, zoomable; a tap closes the preview.
 */
public class PreviewImgFragment extends Fragment {

    /**
     * Set in onCreateView; the loader writes into it and the attacher wraps it.
     */
    private ImageView imageView = null;
    /**
     * Stays null until the first successful load and is then reused, so each page has at most one
     * attacher.
     */
    private PhotoViewAttacher attacher = null;

    /**
     * @param index position of the image in the preview (the page needs only the image)
     * @param path  the image: a path on the device when local is true, a URL otherwise
     * @param local whether path is a file on the device
     */
    public static PreviewImgFragment newInstance(int index, String path, boolean local) {
        // Only path and local go into the arguments; index is not stored.
        PreviewImgFragment fragment = new PreviewImgFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putBoolean("local", local);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the pager adds the returned view itself.
        View view = inflater.inflate(R.layout.activity_preview_item, container, false);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        view.findViewById(R.id.progressWheel).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments the path is null and the method returns early, so local is not used in
        // that case.
        String path = bundle == null ? null : bundle.getString("path", null);
        boolean local = bundle == null || bundle.getBoolean("local", true);
        if (path == null || path.length() == 0) {
            return;
        }
        String uri = (local && !path.startsWith("file://")) ? "file://" + path : path;
        ImageLoader.getInstance().displayImage(uri, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // On a later load the existing attacher is told to update so it measures the new
                // drawable; the first load creates it with a maximum zoom of 3.
                if (attacher != null) {
                    attacher.update();
                } else {
                    attacher = new PhotoViewAttacher(imageView);
                    attacher.setMaximumScale(3);
                    attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            // The instanceof test is also false when getActivity() returns null
                            // after the page is detached, so a late tap does nothing.
                            if (getActivity() instanceof PreviewActivity) {
                                ((PreviewActivity) getActivity()).setInterface();
                            }
                        }
                    });
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load shows default_error and creates no attacher, so the error image
                // cannot be zoomed.
                imageView.setImageResource(R.drawable.default_error);
            }
        });
    }
}
