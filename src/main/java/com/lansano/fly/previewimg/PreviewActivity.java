/*
 * Full-screen pager that shows images from a list of URLs passed in the Intent and can save the
 * current one to external storage. onCreate builds one PreviewFragment per URL, selects the start
 * page and keeps an "n/total" label and the current index in step with page changes. The download
 * button uses that index to fetch the bitmap through the shared ImageLoader, after which saveImg
 * writes it as a PNG under a "hit" folder and asks the media scanner to index the file.
 */
package com.lansano.fly.previewimg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PreviewActivity extends FragmentActivity {
    private ArrayList<String> list = null;
    private int offset = 0;
    /**
     * Current page, written only through setIndexTip; offset is the requested start page.
     */
    private int index = 0;
    private TextView index_tips = null;
    private HackyViewPager hackyViewPager = null;
    private PreviewAdapter adapter = null;
    private List<PreviewFragment> fragments = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_preview);
        Bundle bundle = this.getIntent().getExtras();
        list = bundle.getStringArrayList("list");
        offset = bundle.getInt("offset", 0);
        if (list == null || list.size() == 0) {
            Toast.makeText(this, "图片链接为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Only the upper bound is checked: with four URLs, an offset of 4 or more falls back to
        // page 0.
        offset = offset >= list.size() ? 0 : offset;
        findViewById(R.id.buttom_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whichever page setIndexTip last recorded.
                if (index <= list.size() - 1) {
                    download(list.get(index));
                }
            }
        });
        index_tips = (TextView) findViewById(R.id.index_tips);

        hackyViewPager = (HackyViewPager) findViewById(R.id.hackyViewPager);
        fragments = new ArrayList<>();
        for (String url : list) {
            PreviewFragment fragment = new PreviewFragment();
            Bundle b = new Bundle();
            b.putString("url", url);
            fragment.setArguments(b);
            fragments.add(fragment);
        }
        adapter = new PreviewAdapter(getSupportFragmentManager(), fragments);
        hackyViewPager.setAdapter(adapter);
        hackyViewPager.setCurrentItem(offset);
        hackyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setIndexTip(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The page listener is attached after setCurrentItem, so the label for the starting page
        // is set here directly.
        setIndexTip(offset);
    }

    private void setIndexTip(int position) {
        index = position;
        // Shown one-based: position 0 of five images reads "1/5".
        index_tips.setText((position + 1) + "/" + list.size());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void download(String url) {
        if (url != null) {
            // The image is requested again through the ImageLoader rather than taken from the
            // fragment's view; failure and cancel are silently ignored.
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        saveImg(loadedImage);
                        // Once saveImg has written it, the bitmap is recycled to release its pixel
                        // memory.
                        if (!loadedImage.isRecycled()) {
                            loadedImage.recycle();
                        }
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }


    public boolean isExternalStorageWritable() {
        // Returns true only for MEDIA_MOUNTED; a read-only mount or absent storage gives false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public String getPicSavePath() {
        if (!isExternalStorageWritable()) {
            Toast.makeText(this, "sd卡不可写", Toast.LENGTH_SHORT).show();
            // Callers get an empty path when storage is not writable.
            return "";
        }
        // The name is "hit_" plus a yyyyMMdd_HHmmss timestamp and ".png", so two saves within the
        // same second map to the same file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "hit_" + timeStamp;
        imageFileName = imageFileName + ".png";

        String dir = Environment.getExternalStorageDirectory() + "/hit/";
        File mydir = new File(dir);
        if (!mydir.exists()) {
            // The folder is created on first use, including any missing parents.
            mydir.mkdirs();
        }

        imageFileName = dir + imageFileName;
        return imageFileName;
    }

    public void saveImg(Bitmap bitmap) {
        File image = new File(getPicSavePath());
        // An existing file with the same name, such as one saved in the same second, is replaced.
        if (image.exists()) {
            image.delete();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 0 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
        byte[] bitmapdata = bos.toByteArray();
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(bitmapdata);
            Toast.makeText(PreviewActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            // Asks the media scanner to add the new file so gallery apps can list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(image);
            intent.setData(uri);
            sendBroadcast(intent);
        } catch (IOException e) {
            // On a write failure only the stack trace is printed; the user sees no message.
            e.printStackTrace();
        }
    }
}
