/*
 * Shows the signed-in user's profile from the cached UserModel JSON and sends each editable row to
 * an editor screen, reloading the rows from the cache when one returns RESULT_OK. A new avatar
 * goes through three steps in order: the image selector, then ClipImageActivity for cropping, then
 * a multipart upload whose returned value is written back into the cached user. Logout clears the
 * cached token and user and posts a LoginEvent. A shared changed flag makes the screen report
 * RESULT_OK to its caller after any edit, upload or logout.
 */
package com.lansano.fly.activity.main.user.profile;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.HitRequest;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.user.profile.clip.ClipImageActivity;
import com.lansano.fly.activity.main.user.profile.introduction.IntroductionActivity;
import com.lansano.fly.activity.main.user.profile.name.NameActivity;
import com.lansano.fly.activity.main.user.profile.sex.SexActivity;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.eventbus.LoginEvent;
import com.lansano.fly.imgselector.ImageSelectorActivity;
import com.lansano.fly.imgselector.ImgData;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.widget.profile.ProfileRow;
import com.lansano.lsn.dialog.AlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {

    private View row_avatar = null;
    private ImageView avatar = null;
    private ProfileRow row_nickname = null;
    private ProfileRow row_sex = null;
    private ProfileRow row_city = null;
    private ProfileRow row_introduction = null;

    /**
     * Set by a returned edit, a successful upload or logout; onBackPressed turns it into RESULT_OK
     * so the caller knows the cached user data differs from what it last showed.
     */
    private boolean changed = false;

    /**
     * The three request codes tell onActivityResult which step of which flow is returning; picking
     * and cropping the avatar come back as two separate results.
     */
    private final int REQUEST_CODE_AVATAR = 1001;
    private final int REQUEST_CODE_CROP_PHOTO = 1002;
    private final int REQUEST_CODE_INFO = 1003;

    @Override
    public int getViewLayout() {
        return R.layout.user_profile;
    }

    @Override
    public void onInitView() {
        showContentView(true);

        avatar = (ImageView) findViewById(R.id.avatar);
        row_avatar = findViewById(R.id.row_avatar);
        row_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Single selection with a camera option, because onActivityResult only reads the
                // first path from the returned list.
                ImgData data = new ImgData();
                data.mode_multi = false;
                data.show_camera = true;

                Intent intent = new Intent(ProfileActivity.this, ImageSelectorActivity.class);
                intent.putExtra("data", data);
                startActivityForResult(intent, REQUEST_CODE_AVATAR);
            }
        });

        row_nickname = (ProfileRow) findViewById(R.id.row_nickname);
        row_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The "data" extra names the field to edit. NameActivity sends it to the
                // server as "key".
                bundle.putString("data", "name");
                // All editor rows share REQUEST_CODE_INFO, so any of them returning RESULT_OK
                // reloads every row from the cache rather than only the edited one.
                lancherActivity(NameActivity.class, bundle, REQUEST_CODE_INFO);
            }
        });
        row_sex = (ProfileRow) findViewById(R.id.row_sex);
        row_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("data", "sex");
                lancherActivity(SexActivity.class, bundle, REQUEST_CODE_INFO);
            }
        });
        row_city = (ProfileRow) findViewById(R.id.row_city);
        // The city row opens no editor; setUserData also hides its arrow and reads the city from
        // its own cache key rather than from UserModel.
        row_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        row_introduction = (ProfileRow) findViewById(R.id.row_introduction);
        row_introduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("data", "introduction");
                lancherActivity(IntroductionActivity.class, bundle, REQUEST_CODE_INFO);
            }
        });

        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog dialog = new AlertDialog(ProfileActivity.this).builder();
                dialog.setMsg("确定退出登录吗？");
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logging out counts as a change, and the RESULT_OK set below reaches the
                        // caller because finish() follows directly.
                        changed = true;
                        // Both cache entries are removed, so setUserData and the editors would
                        // afterwards find no user and show their failure toast.
                        AppCache.removeString("token");
                        AppCache.removeString("UserModel");

                        //通知更新
                        EventBus.getDefault().post(new LoginEvent(false));

                        ProfileActivity.this.setResult(Activity.RESULT_OK);
                        ProfileActivity.this.finish();
                    }
                });
                // Cancel only dismisses the dialog; nothing is cleared and no event is posted.
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onActivityCreated() {
        setToolbarTitle("个人资料");
        // Rows are filled only here, after onInitView has looked them up, since setUserData writes
        // into those views.
        setUserData();
    }

    /**
     * Rebuilds every row from the cached JSON; a missing or blank entry, or one that parses to
     * null, shows a toast and leaves the views as they were.
     */
    private void setUserData() {
        String json = AppCache.getString("UserModel", null);
        if(json == null || json.trim().equals("")) {
            showToast("获取用户信息失败");
            return;
        }
        Gson gson = new Gson();
        UserModel model = gson.fromJson(json, UserModel.class);
        if(model == null) {
            showToast("获取用户信息失败");
            return;
        }

        ImageLoader.getInstance().displayImage(model.getAvatar(), avatar);

        row_nickname.setMenuText("昵称", model.getName());

        // The cached sex code is a string: "0" and "1" select the two labels, and anything else,
        // including null, keeps this default label.
        String sex = "保密";
        if("0".equals(model.getSex()))
            sex = "男";
        else if("1".equals(model.getSex()))
            sex = "女";

        row_sex.setMenuText("性别", sex);

        row_city.setMenuText("城市", AppCache.getString("city", ""));
        row_city.showArraw(false);

        row_introduction.setMenuText("简介", model.getIntroduction());
    }

    @Override
    public void onBackPressed() {
        // Only a recorded change sets RESULT_OK; otherwise the caller gets the default result.
        if(changed)
            setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AVATAR && resultCode == RESULT_OK) {
            ArrayList<String> images = data.getStringArrayListExtra("list");
            if(images != null && images.size() > 0) {
                String imagePath = images.get(0);
                File cropFile = new File(imagePath);
                if (cropFile != null && cropFile.exists()) {
                    Intent intent = new Intent();
                    intent
                            .setClass(this, ClipImageActivity.class);
                    intent.putExtra("type", 2);
                    intent.setData(Uri.fromFile(cropFile));
                    startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
                }
                else
                    showToast("获取图片失败");
            }
            return;
        }
        else if (requestCode == REQUEST_CODE_CROP_PHOTO && resultCode == RESULT_OK) {
            final Uri resultUri = data.getData();
            if (resultUri == null) {
                showToast("获取图片失败");
                return;
            }
            String cropImagePath = ProfileActivity.getRealFilePathFromUri(getApplicationContext(), resultUri);
            // Appending "" turns a null path into the text "null", so the File constructor never
            // receives null, which it would reject with a NullPointerException.
            File cropFile = new File(cropImagePath + "");
            if (cropFile != null && cropFile.exists())
                uploadAvatar(cropFile.getAbsolutePath());
            else
                showToast("获取图片失败");
        }
        else if (requestCode == REQUEST_CODE_INFO && resultCode == RESULT_OK) {
            // IntroductionActivity writes the new value into the cached UserModel before returning
            // RESULT_OK, so re-reading the cache here shows the edit.
            setUserData();
            changed = true;
        }
    }

    /**
     * Sends the file under the multipart field "avatar" with no other parameters. On code 0 the
     * response's data string becomes the avatar in the cached UserModel and setUserData redraws
     * the image from it; any other code shows the server's message.
     */
    private void uploadAvatar(String path) {
        Map<String, String> map = new HashMap<>();
        Map<String, String> files = new HashMap<>();
        files.put("avatar", path);
        HitRequest request = new HitRequest(
                this,
                "https://app.example/api/app/user/updateAvatar.do",
                map,
                files,
                new HitRequest.HitResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoadingDialog();
                        if(response.optInt("code") == 0) {
                            changed = true;
                            String avatar = response.optString("data");

                            // If the cache no longer holds a user, the upload still counts as a
                            // change but nothing is redrawn.
                            String json = AppCache.getString("UserModel", null);
                            if(json == null || json.trim().equals(""))
                                return;

                            Gson gson = new Gson();
                            UserModel model = gson.fromJson(json, UserModel.class);
                            if(model == null)
                                return;

                            model.setAvatar(avatar);
                            AppCache.putString("UserModel", gson.toJson(model));

                            setUserData();
                        }
                        else
                            showToast(response.optString("message"));
                    }
                },
                getErrorListener()
        );
        request.setOnTokenListener(this);
        executeRequest(request);
    }

    public static String getRealFilePathFromUri(final Context context,
                                                final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                    null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // Closed on both the found and not-found paths so the query never leaves its
                // cursor open.
                cursor.close();
            }
        }
        return data;
    }
}
