/*
 * Screen for writing a new post with text and up to nine images, which are uploaded with the text
 * in one request. Tapping the grid's add cell opens the image selector, after a storage permission
 * check on Android M and later, and tapping an image opens a preview. Results from both screens
 * come back in onActivityResult and replace the image list. The post type and ID from the intent
 * extras are sent along with the post. On success, the returned post is filled with the current
 * user's name, avatar and sex and handed back as the "data" result, and the back button asks for
 * confirmation before closing.
 */
package com.lansano.fly.activity.main.circle.add;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.HitRequest;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.image.ImageModel;
import com.lansano.fly.activity.image.ImageSelectorActivity;
import com.lansano.fly.activity.image.InitData;
import com.lansano.fly.activity.image.preview.activity.PreviewActivity;
import com.lansano.fly.activity.main.circle.ArticleModel;
import com.lansano.fly.activity.main.site.add.ImageAdapter;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.utils.PermissionUtils;
import com.lansano.lsn.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddArticleActivity extends BaseActivity {
    private TextView toolbar_submit = null;
    private EditText article_desc = null;
    private GridView gridView = null;
    /**
     * Image file paths. It is null until the first selection, replaced by each selector or preview
     * result, and edited in place only by the adapter's delete callback.
     */
    private ArrayList<String> imgList = null;
    private ImageAdapter adapter = null;
    /**
     * The same limit goes to the grid adapter and to the selector.
     */
    private final int MAX_SELECT_COUNT = 9;
    /**
     * Both stay at "0" and "" when the activity starts without extras, and both are sent unchanged
     * in the upload.
     */
    private String articleType = "0";
    private String ID = "";
    private final int REQUEST_CODE_SELECT_IMG = 1001,REQUEST_CODE_PREVIEW_IMG = 1002,REQUEST_CODE_PERMISSION = 1003;
    @Override
    public int getViewLayout() {
        return R.layout.article_add;
    }

    @Override
    public void onInitView() {
        showContentView(true);
        toolbar_submit = (TextView)findViewById(R.id.toolbar_submit);
        toolbar_submit.setText("发布");
        toolbar_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRequest();
            }
        });
        toolbar_submit.setVisibility(View.VISIBLE);
        article_desc = (EditText)findViewById(R.id.article_desc);
        gridView = (GridView)findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int offset, long l) {
                // The tap opens the selector when there are no images, or when there are fewer
                // than nine and the tapped cell sits one past the last image. Example: with 3
                // images, cell 3 selects and cell 1 previews. With 9 images every tap previews.
                boolean isSelect = false;
                if(imgList == null || imgList.size() == 0){
                    isSelect = true;
                }else{
                    if(imgList.size() < MAX_SELECT_COUNT){
                        if(offset == imgList.size()){
                            isSelect = true;
                        }
                    }
                }
                if(isSelect){
                    selectImgs();
                }else{
                    ArrayList<ImageModel> dataList = new ArrayList<>();
                    for(String path : imgList){
                        dataList.add(new ImageModel(path));
                    }
                    PreviewActivity.lancherActivity(AddArticleActivity.this,dataList,offset,REQUEST_CODE_PREVIEW_IMG);
                }
            }
        });
        // imgList is usually still null here. The adapter gets real data later through updateView.
        adapter = new ImageAdapter(this,imgList,MAX_SELECT_COUNT);
        adapter.setOnImgAdapterListener(new ImageAdapter.ImgAdapterListener() {
            @Override
            public void onItemClicked(int position) {
            }

            @Override
            public void onItemDel(int position) {
                // Deletes from the list in place. The list is not null when a delete happens,
                // because items are showing.
                imgList.remove(position);
                adapter.updateView(imgList);
            }
        });
        gridView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated() {
        setToolbarTitle("新帖子");
        if(getIntent() != null && getIntent().getExtras() != null){
            Bundle bundle = getIntent().getExtras();
            articleType = bundle.getString("articleType","0");
            ID = bundle.getString("ID","");
        }
    }

    private void selectImgs(){
        boolean isSuccess = true;
        // When the permission request returns false, the selector is opened only from
        // onRequestPermissionsResult after the grant arrives.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PermissionUtils permissionUtils = new PermissionUtils(this);
            isSuccess = permissionUtils.requestReadSDCardPermissions(REQUEST_CODE_PERMISSION);
        }
        if(isSuccess){
            InitData initData = new InitData();
            if(imgList != null){
                // Passes the current paths so the selector opens with them already chosen.
                initData.selected_list = imgList;
            }
            initData.select_count = MAX_SELECT_COUNT;
            ImageSelectorActivity.lancherActivity(this,initData,REQUEST_CODE_SELECT_IMG);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                // An empty result array, as on a cancelled dialog, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    InitData initData = new InitData();
                    if(imgList != null){
                        initData.selected_list = imgList;
                    }
                    initData.select_count = MAX_SELECT_COUNT;
                    ImageSelectorActivity.lancherActivity(this,initData,REQUEST_CODE_SELECT_IMG);
                } else {
                    showToast("获取读取SD卡权限失败");
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_SELECT_IMG && resultCode == RESULT_OK){
            // The selector returns the full selection, so the list is replaced rather than merged.
            imgList = data.getStringArrayListExtra("list");
            adapter.updateView(imgList);
        }else if(requestCode == REQUEST_CODE_PREVIEW_IMG && resultCode == RESULT_OK){
            //图片有修改
            List<ImageModel> dataList =(ArrayList<ImageModel>)data.getSerializableExtra("list");
            // The preview can return a changed set of images. The path list is rebuilt from it,
            // and a null result gives an empty list.
            imgList = new ArrayList<>();
            if(dataList != null){
                for(ImageModel model : dataList){
                    imgList.add(model.path);
                }
            }
            adapter.updateView(imgList);
        }
    }
    private void doRequest() {
        String content = article_desc.getText().toString();
        // Requires text that is not blank and at least one image before anything is sent.
        if (content == null || content.trim().equals("")) {
            showToast("新帖子内容不能为空");
            return;
        }
        if (imgList == null || imgList.size() == 0) {
            showToast("请选择图片");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("type", articleType);
        params.put("ID", ID);

        Map<String, String> fileParams = new HashMap<>();
        // Files are keyed in order. Example: three images give file0, file1 and file2.
        for (int i = 0; i < imgList.size(); i++) {
            fileParams.put("file" + i, imgList.get(i));
        }

        HitRequest request = new HitRequest(this, "https://api.example/svc-2-0-0/app/article/addArticle.do", params, fileParams, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadingDialog();
                int code = response.optInt("code");
                if (code == 0) {
                    UserModel userModel = getUserModel();
                    // The post comes from the response's "data" object. The author's display
                    // fields are copied from the locally stored user so the caller can show it at
                    // once.
                    ArticleModel articleModel = new Gson().fromJson(response.optJSONObject("data").toString(),ArticleModel.class);
                    articleModel.setName(userModel.getName());
                    articleModel.setAvatar(userModel.getAvatar());
                    articleModel.setSex(userModel.getSex());

                    Intent intent = new Intent();
                    intent.putExtra("data",articleModel);
                    // The caller gets the new post under "data", for example to put it at the top
                    // of a list.
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    showToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        // The upload is registered with the token listener.
        request.setOnTokenListener(this);
        executeRequest(request);
    }
    @Override
    public void onBackPressed() {
        // The back key never closes the screen directly. It always goes through the confirmation
        // dialog.
        doExist();
    }
    private void doExist() {
        AlertDialog alertDialog = new AlertDialog(getActivity()).builder();
        alertDialog.setCancelable(true);
        alertDialog.setMsg("你确定要取消发布帖子吗？");
        // "不发了" discards the post and finishes. "继续编辑" only closes the dialog and keeps the draft.
        alertDialog.setNegativeButton("不发了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alertDialog.setPositiveButton("继续编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        alertDialog.show();
    }
}
