package com.lansano.fly.activity.image;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.setting.SettingActivity;
import com.lansano.fly.activity.main.user.profile.ProfileActivity;
import com.lansano.fly.activity.main.user.profile.clip.ClipImageActivity;
import com.lansano.fly.activity.image.preview.activity.PreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageScreensTest extends AppTestCase {

    /** the device's pictures as MediaStore lists them */
    static final List<String> pictures = new ArrayList<>();

    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            long time = 1000;
            for (String path : pictures) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    if (MediaStore.Images.Media.DATA.equals(projection[i])) {
                        row[i] = path;
                    } else if (MediaStore.Images.Media.DISPLAY_NAME.equals(projection[i])) {
                        row[i] = new File(path).getName();
                    } else {
                        row[i] = time--;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void putPicturesOnTheDevice() throws Exception {
        pictures.clear();
        for (int i = 0; i < 3; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + i + ".png");
            FileOutputStream out = new FileOutputStream(f);
            out.write(Store.png(64 + i * 16, 48, 0x336699 + i * 0x101010));
            out.close();
            pictures.add(f.getAbsolutePath());
        }
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.grid);
    }

    private void waitForGrid(Activity a, int count) throws Exception {
        waitFor(() -> grid(a).getAdapter() != null && grid(a).getAdapter().getCount() == count);
    }

    private void tapCell(Activity a, int position) {
        ListAdapter adapter = grid(a).getAdapter();
        adapter.getView(position, null, grid(a)).performClick();
    }

    @Test
    public void pickSeveralImagesUpToTheLimit() throws Exception {
        InitData initData = new InitData();
        initData.select_count = 2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectorActivity.class);
        intent.putExtra("initData", initData);
        ImageSelectorActivity picker = start(ImageSelectorActivity.class, intent);
        waitForGrid(picker, 4); // camera + 3

        tapCell(picker, 1);
        tapCell(picker, 2);
        tapCell(picker, 3);
        waitForToast("最多只能选择2张图片");
        TextView commit = (TextView) picker.findViewById(R.id.btn_commit);
        assertEquals("完成(2/2)", commit.getText().toString());

        commit.performClick();
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<String> list = shadow.getResultIntent().getStringArrayListExtra("list");
        assertEquals(pictures.subList(0, 2), list);
    }

    @Test
    public void cameraTileTakesAPhoto() throws Exception {
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);

        ImageSelectorActivity picker = start(ImageSelectorActivity.class);
        waitForGrid(picker, 4);
        grid(picker).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult shot = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lansano.fly.fileprovider", output.getAuthority());

        // the camera app writes the photo into the file behind the Uri
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES),
                output.getLastPathSegment());
        FileOutputStream out = new FileOutputStream(photo);
        out.write(Store.png(20, 20, 0x123456));
        out.close();
        shadowOf(picker).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(photo.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringArrayListExtra("list").get(0));
    }

    @Test
    public void previewRemovesAnImage() throws Exception {
        ArrayList<ImageModel> models = new ArrayList<>();
        for (String p : pictures) {
            models.add(new ImageModel(p));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        intent.putExtra("list", models);
        intent.putExtra("offset", 1);
        PreviewActivity preview = start(PreviewActivity.class, intent);
        TextView counter = (TextView) preview.findViewById(R.id.news_image_news_detail_top_title);
        assertEquals("2/3", counter.getText().toString());

        preview.findViewById(R.id.btn_toolbar_right_icon).performClick();
        assertEquals("2/2", counter.getText().toString());
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.pager)).getAdapter().getCount());
        preview.onBackPressed();
        ArrayList<ImageModel> left = (ArrayList<ImageModel>) shadowOf(preview).getResultIntent().getSerializableExtra("list");
        assertEquals(2, left.size());
        assertEquals(pictures.get(0), left.get(0).path);
        assertEquals(pictures.get(2), left.get(1).path);
    }

    @Test
    public void changeTheAvatar() throws Exception {
        Store.User me = loginAs("13800000061");
        String before = me.avatar;
        ProfileActivity profile = start(ProfileActivity.class);
        profile.findViewById(R.id.row_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();

        com.lansano.fly.imgselector.ImageSelectorActivity picker = start(com.lansano.fly.imgselector.ImageSelectorActivity.class, pick.intent);
        waitForGrid(picker, 4);
        tapCell(picker, 2);
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(pictures.get(1), picked.getStringArrayListExtra("list").get(0));

        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        ShadowActivity.IntentForResult clipIntent = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ClipImageActivity.class.getName(), clipIntent.intent.getComponent().getClassName());

        ClipImageActivity clip = start(ClipImageActivity.class, clipIntent.intent);
        clip.findViewById(R.id.btn_clip_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Intent clipped = shadowOf(clip).getResultIntent();
        assertTrue(new File(clipped.getData().getPath()).length() > 0);

        shadowOf(profile).receiveResult(clipIntent.intent, Activity.RESULT_OK, clipped);
        waitFor(() -> server.store.userByAccount("13800000061").avatar != null
                && !server.store.userByAccount("13800000061").avatar.equals(before));
    }

    @Test
    public void viewRemoteImages() throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(server.store.image(40, 30, 0x112233));
        urls.add(server.store.image(30, 40, 0x445566));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.lansano.fly.previewimg.PreviewActivity.class);
        intent.putExtra("list", urls);
        intent.putExtra("offset", 1);
        com.lansano.fly.previewimg.PreviewActivity preview = start(com.lansano.fly.previewimg.PreviewActivity.class, intent);
        TextView tips = (TextView) preview.findViewById(R.id.index_tips);
        assertEquals("2/2", tips.getText().toString());
        ((ViewPager) preview.findViewById(R.id.hackyViewPager)).setCurrentItem(0);
        assertEquals("1/2", tips.getText().toString());

        // the image loads from the server, the wheel goes; download saves it
        android.view.View page = preview.getSupportFragmentManager().getFragments().get(0).getView();
        android.widget.ImageView image = (android.widget.ImageView) page.findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() != null && page.findViewById(R.id.progressWheel).getVisibility() == android.view.View.GONE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        preview.findViewById(R.id.buttom_download).performClick();
        waitForToast("保存成功");

        // a tap closes the viewer
        long t = android.os.SystemClock.uptimeMillis();
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void shareTheApp() throws Exception {
        loginAs("13800000062");
        SettingActivity setting = start(SettingActivity.class);
        setting.findViewById(R.id.btn_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.share_wechat_friend).performClick();
        assertTrue(!dialog.isShowing());
        waitForToast("微信未安装");

        setting.findViewById(R.id.btn_share).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotEquals(dialog, again);
        again.findViewById(R.id.share_qq_friend).performClick();
        waitForToast("分享成功");
    }
}
