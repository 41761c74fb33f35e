/*
 * Drives the image screens end to end: picking images for a new post and for a game, taking a
 * photo, previewing and removing picked images, and changing the avatar through pick, crop and
 * upload. It also covers viewing and saving server images, and sharing. Before each test the
 * device gets three PNG files listed by a test MediaStore provider, plus storage permissions. Each
 * test starts screens itself, passing one screen's started intent to the next and feeding results
 * back with receiveResult.
 */
package com.lansano.fly.activity.image;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.image.preview.activity.PreviewActivity;
import com.lansano.fly.activity.main.MainActivity;
import com.lansano.fly.activity.main.circle.add.AddArticleActivity;
import com.lansano.fly.activity.main.circle.detail.ArticleDetailActivity;
import com.lansano.fly.activity.main.invitation.add.AddActivityActivity;
import com.lansano.fly.activity.main.invitation.detail.InvitationDetailActivity;
import com.lansano.fly.activity.main.setting.SettingActivity;
import com.lansano.fly.activity.main.user.profile.ProfileActivity;
import com.lansano.fly.activity.main.user.profile.clip.ClipImageActivity;
import com.lansano.fly.previewimg.PreviewAdapter;
import com.lansano.fly.previewimg.view.ProgressWheel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import android.support.design.widget.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ArticlesSeed;
import stubserver.SitesGamesSeed;
import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageScreensTest extends AppTestCase {

    /** the device's pictures as MediaStore lists them */
    static final List<String> pictures = new ArrayList<>();

    /**
     * Registered under the media authority, so image queries from the pickers reach it. Every
     * query returns one row per path in pictures, in list order, whatever its selection or sort.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns follow the caller's projection, so it fits whatever columns the
            // picker asks for.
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
                        // Every other column takes the next value of a counter that falls on each
                        // use. With DATA, DISPLAY_NAME and two such columns, the first row gets
                        // 1000 and 999 and the second 998 and 997. Later rows therefore always
                        // hold lower values than earlier ones.
                        row[i] = time--;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The provider is read-only: these methods return null or zero and change nothing.
         */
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
        // pictures is static and read by the provider, so it is cleared first; otherwise files
        // from an earlier test would stay in the listing.
        pictures.clear();
        addPictures(3);
        // The provider reads pictures on each query, so pictures a test adds after this setup
        // still show in the picker.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Storage permissions are granted up front, so the screens' permission checks pass without
        // a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * File names continue from the current count: after setup's three, addPictures(7) writes pic3
     * to pic9. Each PNG is 48 px high and 16 px wider than the one before (64, 80, 96, ...), with
     * a fill value that also steps with k, so no two files are alike.
     */
    private static void addPictures(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            int k = pictures.size();
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + k + ".png");
            FileOutputStream out = new FileOutputStream(f);
            out.write(Store.png(64 + k * 16, 48, 0x336699 + k * 0x101010));
            out.close();
            pictures.add(f.getAbsolutePath());
        }
    }

    private GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.grid);
    }

    private void waitForGrid(Activity a, int count) throws Exception {
        // The picker fills its grid asynchronously. This waits until the adapter exists and holds
        // count cells: the camera tile plus one per picture.
        waitFor(() -> grid(a).getAdapter() != null && grid(a).getAdapter().getCount() == count);
    }

    private void tapCell(Activity a, int position) {
        // Builds a fresh cell from the adapter and clicks it, running the cell's own click
        // listener rather than the grid's item click.
        grid(a).getAdapter().getView(position, null, grid(a)).performClick();
    }

    /** a tap on a cell of the new post's images; what it started */
    private static ShadowActivity.IntentForResult tapPostCell(AddArticleActivity add, int position) {
        ((GridView) add.findViewById(R.id.gridView)).performItemClick(null, position, position);
        // The post grid is tapped through its item-click path with a null view and the position as
        // id. The activity the screen starts for a result is returned so the test can run it.
        return shadowOf(add).getNextStartedActivityForResult();
    }

    /** whether the view shows the picture loaded from url */
    private static boolean shows(View view, String url) {
        // The ImageView must hold the exact Bitmap object that ImageLoader's memory cache keeps
        // for this url; any other image, even an identical one, does not count.
        Drawable d = ((ImageView) view).getDrawable();
        return d instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) d).getBitmap());
    }

    private static void tap(View view, long at) {
        // A down and an up 50 ms later at one point make a single tap. at sets the event time, so
        // two taps 100 ms apart can form a double tap.
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void pickImagesUpToTheLimitForANewPost() throws Exception {
        // With setup's three, this makes ten pictures, one more than a post may take.
        addPictures(7); // ten on the device; a post takes nine
        AddArticleActivity add = start(AddArticleActivity.class);
        // Cell 0 of an empty post is its add cell, which starts the picker; the picker is then
        // started with that same intent.
        ShadowActivity.IntentForResult pick = tapPostCell(add, 0);
        ImageSelectorActivity picker = start(ImageSelectorActivity.class, pick.intent);
        waitForGrid(picker, 11); // the camera tile + 10
        // Cells 1 to 10 are the pictures in list order. The tenth tap is over the limit, must be
        // refused with the toast and leaves nine chosen.
        for (int i = 1; i <= 10; i++) {
            tapCell(picker, i);
        }
        waitForToast("最多只能选择9张图片");
        TextView commit = (TextView) picker.findViewById(R.id.btn_commit);
        // The commit button shows the number chosen against the limit.
        assertEquals("完成(9/9)", commit.getText().toString());

        commit.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result intent is fed back to the post as if the picker had returned.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // the post shows the nine, with no "+" cell left; a tap previews them in the order picked
        assertEquals(9, ((GridView) add.findViewById(R.id.gridView)).getAdapter().getCount());
        List<String> shown = new ArrayList<>();
        // In the filled post, cell 0 opens the preview, and its list extra holds ImageModel
        // objects whose paths are compared.
        for (ImageModel m : (ArrayList<ImageModel>) tapPostCell(add, 0).intent.getSerializableExtra("list")) {
            shown.add(m.path);
        }
        // subList(0, 9) is pic0 to pic8, the nine accepted taps, in tap order.
        assertEquals(pictures.subList(0, 9), shown);
    }

    @Test
    public void gameImagePickerMasksNoImageAndHandsOneOver() throws Exception {
        AddActivityActivity add = start(AddActivityActivity.class);
        // The game form's image opens the picker for a result.
        add.findViewById(R.id.imageView).performClick();
        ImageSelectorActivity picker = start(ImageSelectorActivity.class, shadowOf(add).getNextStartedActivityForResult().intent);
        // Three pictures plus the camera tile make four cells.
        waitForGrid(picker, 4);
        // Cell 1 is pic0. The game picker takes a single image, so its cells show no selection
        // mask.
        View cell = grid(picker).getAdapter().getView(1, null, grid(picker));
        assertEquals(View.GONE, cell.findViewById(R.id.mask).getVisibility());
        cell.performClick();
        // The result comes at the tap and lists only pic0.
        assertEquals(Arrays.asList(pictures.get(0)), shadowOf(picker).getResultIntent().getStringArrayListExtra("list"));
    }

    @Test
    public void cameraTileTakesAPhoto() throws Exception {
        // A resolve entry for ACTION_IMAGE_CAPTURE makes a camera activity resolvable, and the
        // camera permission is granted, so the tile can start a capture.
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);

        ImageSelectorActivity picker = start(ImageSelectorActivity.class);
        waitForGrid(picker, 4);
        // Position 0 is the camera tile. It is reached through the grid's item click, unlike the
        // picture cells.
        grid(picker).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult shot = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must come from the app's FileProvider. Its last segment is the file name
        // under the external pictures dir, which the test writes next.
        assertEquals("com.lansano.fly.fileprovider", output.getAuthority());

        // the camera app writes the photo into the file behind the Uri
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES),
                output.getLastPathSegment());
        FileOutputStream out = new FileOutputStream(photo);
        out.write(Store.png(20, 20, 0x123456));
        out.close();
        // RESULT_OK comes with null data, so the picker has to find the photo through the file it
        // created, not through the result intent.
        shadowOf(picker).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker returns the photo's absolute path as the first list entry.
        assertEquals(photo.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringArrayListExtra("list").get(0));
    }

    @Test
    public void previewSwipesAndRemovesAnImageOfANewPost() throws Exception {
        AddArticleActivity add = start(AddArticleActivity.class);
        // The post gets all three pictures as if returned from the picker, without the picker
        // screen.
        shadowOf(add).receiveResult(tapPostCell(add, 0).intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("list", new ArrayList<>(pictures)));
        // Cell 1 opens the preview on the second picture, so the counter starts at 2/3.
        ShadowActivity.IntentForResult show = tapPostCell(add, 1);
        PreviewActivity preview = start(PreviewActivity.class, show.intent);
        TextView counter = (TextView) preview.findViewById(R.id.news_image_news_detail_top_title);
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
        assertEquals("2/3", counter.getText().toString());
        // Setting the current page stands for a swipe, and the counter follows it.
        pager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
        pager.setCurrentItem(1);

        // the shown one goes; the next takes its place
        preview.findViewById(R.id.btn_toolbar_right_icon).performClick();
        // Removing page 1 of three leaves two. The picture at index 2 moves to index 1, which
        // stays current, so the counter reads 2/2.
        assertEquals("2/2", counter.getText().toString());
        assertEquals(2, pager.getAdapter().getCount());
        // The current page fragment's path argument shows which picture is on screen: pic2.
        assertEquals(pictures.get(2), ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem()).getArguments().getString("path"));
        // Back gives the preview's result, now holding pic0 and pic2, which is then fed to the
        // post.
        preview.onBackPressed();
        shadowOf(add).receiveResult(show.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        // the post keeps the other two and a "+" cell, which opens the picker with them selected
        assertEquals(3, ((GridView) add.findViewById(R.id.gridView)).getAdapter().getCount());
        // Two pictures plus the add cell make three cells. Cell 2, the add cell, hands the picker
        // an InitData whose selected_list holds the two kept paths.
        InitData next = (InitData) tapPostCell(add, 2).intent.getSerializableExtra("initData");
        assertEquals(Arrays.asList(pictures.get(0), pictures.get(2)), next.selected_list);
    }

    @Test
    public void changeTheAvatarAndTheDrawerShowsIt() throws Exception {
        // loginAs returns the server store's own record, so the avatar URL the server sets after
        // the upload shows up in me.
        Store.User me = loginAs("13800000061");
        String before = me.avatar;
        MainActivity main = start(MainActivity.class);
        // The drawer header holds both the profile button and the avatar checked at the end.
        View header = ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0);
        header.findViewById(R.id.btn_profile).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        ProfileActivity profile = start(ProfileActivity.class, open.intent);
        profile.findViewById(R.id.row_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();

        // the single picker hands one image over at the tap
        com.lansano.fly.imgselector.ImageSelectorActivity picker = start(com.lansano.fly.imgselector.ImageSelectorActivity.class, pick.intent);
        // The avatar uses the picker class from imgselector, which also lists the camera tile and
        // three pictures.
        waitForGrid(picker, 4);
        // Cell 2 is pic1, since cell 0 is the camera tile. Single mode shows no mask, and the tap
        // finishes the picker.
        assertEquals(View.GONE, grid(picker).getAdapter().getView(2, null, grid(picker)).findViewById(R.id.mask).getVisibility());
        tapCell(picker, 2);
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList(pictures.get(1)), picked.getStringArrayListExtra("list"));

        // cropped to a square
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // The profile passes the picked file on to ClipImageActivity for cropping.
        ShadowActivity.IntentForResult clipIntent = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ClipImageActivity.class.getName(), clipIntent.intent.getComponent().getClassName());
        ClipImageActivity clip = start(ClipImageActivity.class, clipIntent.intent);
        clip.findViewById(R.id.btn_clip_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Intent clipped = shadowOf(clip).getResultIntent();
        File square = new File(clipped.getData().getPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is decoded, which is enough to compare width and height.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(square.getPath(), bounds);
        assertTrue(bounds.outWidth > 0 && bounds.outWidth == bounds.outHeight);

        // stubs/server keeps it; the profile shows it, and the drawer once back
        shadowOf(profile).receiveResult(clipIntent.intent, Activity.RESULT_OK, clipped);
        // A changed avatar URL on the record marks the upload as stored.
        waitFor(() -> !before.equals(me.avatar));
        File served = new File(square.getParent(), "served.jpg");
        // The served file is downloaded next to the clipped one and compared byte for byte, so the
        // server must return the upload unchanged.
        try (InputStream in = new URL(me.avatar).openStream()) {
            Files.copy(in, served.toPath());
        }
        assertArrayEquals(Files.readAllBytes(square.toPath()), Files.readAllBytes(served.toPath()));
        // The profile, and then the drawer once MainActivity gets the profile's result code, must
        // show the bitmap cached for the new URL.
        waitFor(() -> shows(profile.findViewById(R.id.avatar), me.avatar));
        profile.onBackPressed();
        shadowOf(main).receiveResult(open.intent, shadowOf(profile).getResultCode(), null);
        waitFor(() -> shows(header.findViewById(R.id.user_avatar), me.avatar));
    }

    @Test
    public void viewRemoteImages() throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        // Three server images, sized 40x30, 30x40 and 30x30.
        urls.add(server.store.image(40, 30, 0x112233));
        urls.add(server.store.image(30, 40, 0x445566));
        urls.add(server.store.image(30, 30, 0x778899));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.lansano.fly.previewimg.PreviewActivity.class);
        intent.putExtra("list", urls);
        // offset 1 opens the viewer on the second image, hence 2/3.
        intent.putExtra("offset", 1);
        com.lansano.fly.previewimg.PreviewActivity preview = start(com.lansano.fly.previewimg.PreviewActivity.class, intent);
        TextView tips = (TextView) preview.findViewById(R.id.index_tips);
        assertEquals("2/3", tips.getText().toString());
        ViewPager pager = (ViewPager) preview.findViewById(R.id.hackyViewPager);
        pager.setCurrentItem(0);
        assertEquals("1/3", tips.getText().toString());

        // the image loads from the server with the wheel counting up, then the wheel goes
        View page = preview.getSupportFragmentManager().getFragments().get(0).getView();
        ImageView image = (ImageView) page.findViewById(R.id.imageView);
        ProgressWheel wheel = (ProgressWheel) page.findViewById(R.id.progressWheel);
        waitFor(() -> image.getDrawable() != null && wheel.getVisibility() == View.GONE);
        // The wheel has reached 100 when it is hidden.
        assertEquals(100, wheel.getProgress());

        // a double tap zooms in to the most, a tap closes the viewer
        float[] fit = new float[9];
        float[] zoomed = new float[9];
        // fit is the matrix of the image fitted to the view. After two taps 100 ms apart, the x
        // scale must be twice the fitted one.
        image.getImageMatrix().getValues(fit);
        long t = SystemClock.uptimeMillis();
        tap(image, t);
        tap(image, t + 100);
        image.getImageMatrix().getValues(zoomed);
        assertEquals(2 * fit[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_X], 0.01);

        // download saves the shown image
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        preview.findViewById(R.id.buttom_download).performClick();
        // The save runs asynchronously; the toast marks it done.
        waitForToast("保存成功");
        // The saved file lands in the hit folder of external storage. A width of 40 shows it is
        // the first image, the one on screen.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "hit").listFiles();
        assertEquals(1, saved.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), bounds);
        assertEquals(40, bounds.outWidth);

        // the last page, whose view was dropped on the way to the first: a tap on its new view closes the viewer
        pager.setCurrentItem(2);
        // The adapter's fragment for page 2 gives that page's new view, whose image must load
        // again before it is tapped.
        ImageView again = (ImageView) ((PreviewAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.imageView);
        waitFor(() -> again.getDrawable() != null);
        // Idling 500 ms before and after the tap lets the double-tap wait pass, so the tap counts
        // as a single tap and closes the viewer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(again, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(preview.isFinishing());
    }

    /** the share dialog of a screen, opened by its share button; a tap on one of its targets */
    private static void share(View button, int target) {
        // Taps the button and takes the newest dialog, which must be showing. It then taps the
        // target and checks the dialog is closed, because ShareDialog dismisses before calling its
        // listener.
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(target).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void shareAPostAGameAndTheApp() throws Exception {
        // a post: WeChat (here absent) and QQ (the stand-in)
        String post = ArticlesSeed.post(server, "13800000062", "沙滩排球", 1);
        // The post's JSON from the seed is passed as the data extra.
        ArticleDetailActivity detail = start(ArticleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("data", post));
        // The share button is used only after the detail list has loaded.
        waitFor(() -> ((RecyclerView) detail.findViewById(R.id.swipe_target)).getAdapter() != null);
        share(detail.findViewById(R.id.btn_toolbar_right_2_icon), R.id.share_friend_circle);
        // Moments goes through WeChat, so this target ends in the not-installed toast.
        waitForToast("微信未安装");
        share(detail.findViewById(R.id.btn_toolbar_right_2_icon), R.id.share_qq_friend);
        // The QQ target answers with success.
        waitForToast("分享成功");

        // a game goes to WeChat as its mini program
        String court = SitesGamesSeed.court(server, "13800000062", "湖滨球场", "30.26", "120.16");
        // A court and a game on it, both created by the same seeded user; the game's ID is passed
        // in the ID extra.
        String game = SitesGamesSeed.game(server, "13800000062", court, "湖滨约球", "2099-05-01 09:00", "2099-05-01 11:00");
        InvitationDetailActivity gamePage = start(InvitationDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InvitationDetailActivity.class).putExtra("ID", game));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // its first load is delayed
        waitFor(() -> ((RecyclerView) gamePage.findViewById(R.id.swipe_target)).getAdapter() != null);
        // The game screen shares to WeChat directly, without the dialog, and its not-installed
        // toast reads differently from the post's.
        gamePage.findViewById(R.id.btn_toolbar_right_2_icon).performClick();
        waitForToast("未安装微信");

        // the app, from the settings
        loginAs("13800000064");
        // Settings is opened for the user logged in on the line before.
        SettingActivity setting = start(SettingActivity.class);
        // The app share uses the same dialog, here with the WeChat friend target.
        share(setting.findViewById(R.id.btn_share), R.id.share_wechat_friend);
        waitForToast("微信未安装");
    }
}
