package com.lansano.fly.activity.main.user.profile.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.lansano.fly.R;
import com.lansano.fly.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：shows the image of the intent's data (a file Uri) under a square frame; the user moves
 * and zooms it, "确定" saves the part in the frame as a JPEG in the app's cache and returns
 * RESULT_OK with that file's Uri as data. Extra "type" 1 draws the frame round (the result is still
 * square); other values draw it square.
 */
public class ClipImageActivity extends BaseActivity {

    /** longest side the image is decoded with */
    private static final int MAX_DECODE_SIDE = 1280;
    /** side of the saved square at most */
    private static final int MAX_CLIP_SIDE = 640;

    private ClipImageView clipImageView = null;

    @Override
    public int getViewLayout() {
        return R.layout.activity_clip_image;
    }

    @Override
    public void onInitView() {
        setToolbarTitle("裁剪图片");
        clipImageView = (ClipImageView) findViewById(R.id.clipImageView);
        findViewById(R.id.btn_clip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.btn_clip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClip();
            }
        });
    }

    @Override
    public void onActivityCreated() {
        showContentView(true);
        clipImageView.setRound(getIntent().getIntExtra("type", 2) == 1);
        Uri uri = getIntent().getData();
        String path = uri == null ? null : uri.getPath();
        Bitmap bitmap = path == null ? null : decode(path);
        if (bitmap == null) {
            showToast("获取图片失败");
            finish();
            return;
        }
        clipImageView.setClipBitmap(bitmap);
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void saveClip() {
        Bitmap clip = clipImageView.clip(MAX_CLIP_SIDE);
        if (clip == null) {
            showToast("裁剪图片失败");
            return;
        }
        File dir = getExternalCacheDir();
        if (dir == null) {
            dir = getCacheDir();
        }
        File file = new File(dir, "clip_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            showToast("裁剪图片失败");
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            clip.recycle();
        }
        Intent data = new Intent();
        data.setData(Uri.fromFile(file));
        setResult(RESULT_OK, data);
        finish();
    }
}
