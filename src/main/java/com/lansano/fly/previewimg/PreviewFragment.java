/*
 * Pager page that loads one image URL from its arguments into an ImageView, showing a progress
 * wheel while it downloads. The image is fetched through the shared ImageLoader; once loaded, a
 * PhotoViewAttacher adds zoom and tap handling, and a tap closes the hosting activity. loadState
 * records whether the last load finished or failed, and both onActivityCreated and
 * setUserVisibleHint can start a load.
 */
package com.lansano.fly.previewimg;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lansano.fly.previewimg.photoview.PhotoViewAttacher;
import com.lansano.fly.previewimg.view.ProgressWheel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PreviewFragment extends Fragment {

    /**
     * One options object is shared by every load this fragment starts.
     */
    DisplayImageOptions imageLoader_options = new DisplayImageOptions.Builder()
            .cacheInMemory(false)//设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
            .build();

    private String url = null;
    private ImageView imageView = null;
    private ProgressWheel progressWheel = null;

    /**
     * 0:初始化状态
     * 2:加载完成
     * 3:加载失败
     */
    private int loadState = 0;

    PhotoViewAttacher mAttacher = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_preview_item, container, false);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressWheel);
        // A new view needs its own attacher; the old one stays bound to the old ImageView.
        mAttacher = null;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The URL is read here, so visibility hints that arrive before this point find it null and
        // load nothing.
        url = getArguments().getString("url", null);
        // Only a fragment whose load has not yet finished or failed starts one here; loadImg sets
        // loadState back to 0 on each call.
        if (loadState == 0 && url != null && url.length() > 0) {
            loadImg();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible with a URL set, the image is requested again,
        // whatever loadState holds.
        if (isVisibleToUser && url != null && url.length() > 0) {
            loadImg();
        }
    }

    private void loadImg() {
        // Until a callback fires, the state reads as not yet finished.
        loadState = 0;
        ImageLoader.getInstance().displayImage(url, imageView, imageLoader_options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressWheel.setProgress(0);
                progressWheel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressWheel.setVisibility(View.GONE);
                loadState = 3;
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadState = 2;
                progressWheel.setVisibility(View.GONE);
                // One attacher per view; later loads into the same view call update() on it.
                if (mAttacher != null) {
                    mAttacher.update();
                } else {
                    mAttacher = new PhotoViewAttacher(imageView);
                    // Passes 2 as the maximum zoom scale.
                    mAttacher.setMaximumScale(2);
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            // A single tap on the image finishes the hosting activity.
                            getActivity().finish();
                        }
                    });
                }
                // The view is made visible only after the image has loaded.
                imageView.setVisibility(View.VISIBLE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Converts the byte counts to a percentage: 512 of 2048 gives round(25.0) = 25.
                progressWheel.setProgress(Math.round(100.0f * current / total));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
