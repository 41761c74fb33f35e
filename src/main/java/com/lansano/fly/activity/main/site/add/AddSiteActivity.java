/*
 * Collects a new site's name, map-picked address, description and up to nine images, and sends
 * them in one request with the images as file parameters. The map screen, image selector and image
 * preview each return through onActivityResult, which replaces addressModel or imgList. imgList is
 * the one source that the grid adapter, the grid click handler and doRequest all read. On API 23
 * and above, image selection first goes through a storage permission check and continues in
 * onRequestPermissionsResult if the check has to ask. On success the created site goes back with
 * RESULT_OK under "data", and the back key always goes through a confirm dialog.
 */
package com.lansano.fly.activity.main.site.add;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
import com.lansano.fly.activity.main.site.SiteModel;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.utils.PermissionUtils;
import com.lansano.fly.widget.edit.EditInputView;
import com.lansano.lsn.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddSiteActivity extends BaseActivity {

    // 球场名称
    private EditInputView site_name = null;

    // 头 部提交按钮
    private TextView toolbar_submit = null;

    // 地图入口
    private View btn_map = null;

    // 球场地址
    private EditText site_address = null;

    // 球场介绍
    private EditText site_introduction = null;

    // 地址实体类
    private AddressModel addressModel = null;

    // 地图请求 code
    private final int REQUEST_CODE_ADDRESS = 1000;

    // 选择图片 code
    private final int REQUEST_CODE_SELECT_IMG = 1001;

    // 预览图片 code
    private final int REQUEST_CODE_PREVIEW_IMG = 1002;

    // 读取SD卡，权限申请 code
    private final int REQUEST_CODE_PERMISSION = 1003;

    // 选择图片集合
    private ArrayList<String> imgList = null;

    // 图片列表
    private GridView gridView = null;

    // 适配器
    private ImageAdapter adapter = null;

    // 最大选择图片数
    private final int MAX_SELECT_COUNT = 9;

    @Override
    public int getViewLayout() {
        return R.layout.site_add;
    }

    @Override
    public void onInitView() {
        showContentView(true);
        setToolbarTitle("发现球场");
        site_name = (EditInputView) findViewById(R.id.site_name);
        site_name.setHint("球场名称");
        site_name.showIcon(false);
        // Names longer than 100 characters are cut off as they are typed.
        site_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
        toolbar_submit = (TextView) findViewById(R.id.toolbar_submit);
        toolbar_submit.setText("提交");
        toolbar_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting validates first; nothing is sent until every field is filled.
                doRequest();
            }
        });
        toolbar_submit.setVisibility(View.VISIBLE);
        btn_map = findViewById(R.id.btn_map);
        btn_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Passing the current address lets the map screen start from the last choice; the
                // first time, the bundle is empty.
                if(addressModel != null) {
                    bundle.putSerializable("data", addressModel);
                }
                lancherActivity(SelectAddressActivity.class, bundle, REQUEST_CODE_ADDRESS);
                overridePendingTransition(R.anim.activity_open_bottom_in, 0);
            }
        });
        site_address = (EditText) findViewById(R.id.site_address);
        // Starts disabled; the watcher below enables it only when text is present, and while it is
        // disabled only setAddress can supply that text.
        site_address.setEnabled(false);
        site_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Blank or whitespace-only text disables the field again.
                if (editable.toString().trim().length() > 0) {
                    site_address.setEnabled(true);
                } else {
                    site_address.setEnabled(false);
                }
            }
        });
        site_introduction = (EditText) findViewById(R.id.site_introduction);
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                boolean isSelect = false;
                // Decides whether a tap is on the add cell: with no images it is the only cell,
                // and with fewer than nine it is the cell right after the last image. For example,
                // with 3 images position 3 opens the selector and position 1 previews the second
                // image; with 9 images there is no add cell and every tap previews.
                if (imgList == null || imgList.size() == 0) {
                    isSelect = true;
                } else {
                    if (imgList.size() < MAX_SELECT_COUNT) {
                        if (position == imgList.size()) {
                            isSelect = true;
                        }
                    }
                }
                if(isSelect) {
                    selectImgs();
                } else {
                    // The preview works on ImageModel wrappers and returns its edited list to
                    // onActivityResult.
                    ArrayList<ImageModel> dataList = new ArrayList<>();
                    for (String path : imgList) {
                        dataList.add(new ImageModel(path));
                    }

                    PreviewActivity.lancherActivity(AddSiteActivity.this, dataList, position, REQUEST_CODE_PREVIEW_IMG);
                }
            }
        });
        // imgList is still null here, so the grid starts with a single add cell.
        adapter = new ImageAdapter(this, imgList, MAX_SELECT_COUNT);
        adapter.setOnImgAdapterListener(new ImageAdapter.ImgAdapterListener() {
            @Override
            public void onItemClicked(int position) {
            }

            @Override
            public void onItemDel(int position) {
                // Grid position equals list index because the add cell is always last, so the
                // tapped image is the one removed.
                imgList.remove(position);
                adapter.updateView(imgList);
            }
        });
        gridView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_ADDRESS && resultCode == RESULT_OK) {
            // The map screen returns its result under "address", not "data".
            addressModel = (AddressModel) data.getSerializableExtra("address");
            setAddress();
        } else if(requestCode == REQUEST_CODE_SELECT_IMG && resultCode == RESULT_OK) {
            // The selector returns the whole selection, which replaces imgList rather than being
            // appended.
            imgList = data.getStringArrayListExtra("list");
            adapter.updateView(imgList);
        } else if(requestCode == REQUEST_CODE_PREVIEW_IMG && resultCode == RESULT_OK) {
            // The returned list can be shorter after deletions in the preview; a null list leaves
            // imgList empty, not null.
            List<ImageModel> dataList = (ArrayList<ImageModel>) data.getSerializableExtra("list");
            imgList = new ArrayList<>();
            if(dataList != null) {
                for (ImageModel model : dataList) {
                    imgList.add(model.path);
                }
            }
            adapter.updateView(imgList);
        }
    }

    /**
     * 设置地址
     */
    private void setAddress() {
        // A null address leaves the field unchanged; focus moves to it once text is set.
        if(addressModel != null) {
            site_address.setText(addressModel.getAddress());
            site_address.requestFocus();
        }
    }

    /**
     * 选择图片
     */
    private void selectImgs() {
        boolean hasPermission = true;
        // Below API 23 storage access is granted at install, so the check is skipped.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils permissionUtils = new PermissionUtils(this) ;
            // When this returns false the selector is not opened here; it opens from
            // onRequestPermissionsResult if access is granted.
            hasPermission = permissionUtils.requestReadSDCardPermissions(REQUEST_CODE_PERMISSION) ;
        }
        if(hasPermission) {
            InitData initData = new InitData();
            // The current selection is passed so the selector starts from it.
            if(imgList != null) {
                initData.selected_list = imgList;
            }
            initData.select_count = MAX_SELECT_COUNT;
            ImageSelectorActivity.lancherActivity(this, initData, REQUEST_CODE_SELECT_IMG);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                // An empty result array means the request was interrupted, and it is treated as a
                // denial.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    InitData initData = new InitData();
                    if(imgList != null) {
                        initData.selected_list = imgList;
                    }
                    initData.select_count = MAX_SELECT_COUNT;
                    ImageSelectorActivity.lancherActivity(this, initData, REQUEST_CODE_SELECT_IMG);
                } else {
                    showToast("获取读取SD卡权限失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求
     */
    private void doRequest() {
        // Checks run in field order and stop at the first missing value with its own toast; the
        // address only counts once chosen on the map.
        if(site_name.getText().trim().equals("")) {
            showToast("请输入球场名称");
        } else if(addressModel == null) {
            showToast("请输入球场地址");
        } else if(site_introduction.getText().toString().trim().equals("")) {
            showToast("请输入球场描述");
        } else if(imgList == null || imgList.size() == 0) {
            showToast("请选择球场图片");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("site_name", site_name.getText());
            params.put("site_desc", site_introduction.getText().toString().trim());
            // Coordinates are sent as their decimal string form.
            params.put("site_longitude", addressModel.getLongitude() + "");
            params.put("site_latitude", addressModel.getLatitude() + "");
            params.put("site_city", addressModel.getCity());
            params.put("site_distect", addressModel.getDistect());
            params.put("site_address", addressModel.getAddress());
            Map<String, String> fileParams = new HashMap<>();
            // Images are keyed by grid order, so three images are sent as file0, file1 and file2.
            for(int i = 0; i < imgList.size(); i++) {
                fileParams.put("file" + i, imgList.get(i));
            }
            HitRequest request = new HitRequest(this, "https://app.example/app/site/addSite.do", params, fileParams, new HitRequest.HitResponseListener() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Errors from the network go to the listener from getErrorListener; a reply
                    // with a non-zero code keeps the form open with the server's message.
                    hideLoadingDialog();
                    if(jsonObject.optInt("code") == 0) {
                        // The created site is parsed from "data" and returned under "data", the
                        // key SiteFragment reads for REQUEST_CODE_ADD_SITE.
                        SiteModel siteModel = new Gson().fromJson(jsonObject.optJSONObject("data").toString(), SiteModel.class);
                        Intent intent = new Intent();
                        intent.putExtra("data", siteModel);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showToast(jsonObject.optString("message"));
                    }
                }
            }, getErrorListener());
            // The activity itself is registered as the request's token listener.
            request.setOnTokenListener(this);
            executeRequest(request);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key never finishes directly; it only asks for confirmation.
        doExist();
    }

    /**
     * 退出
     */
    private void doExist() {
        AlertDialog alertDialog = new AlertDialog(getActivity()).builder();
        alertDialog.setCancelable(true);
        alertDialog.setMsg("你确定要取消发布场地吗？");
        // The negative button finishes and drops the input; the positive one leaves the form as it
        // is.
        alertDialog.setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        alertDialog.setPositiveButton("继续编辑", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        alertDialog.show();
    }

}
