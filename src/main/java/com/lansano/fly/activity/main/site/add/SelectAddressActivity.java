/*
 * Lets the user choose a pitch address by searching. A SelectAddressPopup anchored to the toolbar
 * opens when the screen starts and again on each tap of the search bar. Each text change sends the
 * keyword and the cached city to site/searchAddress.do, and the parsed results go back into the
 * popup. Choosing a result, or tapping the address passed in as "data", returns an AddressModel
 * under "address" with RESULT_OK and closes the screen.
 */
package com.lansano.fly.activity.main.site.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.HitRequest;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.widget.main.site.SelectAddressPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择球场地址：搜索框打开 SelectAddressPopup，输入的关键字交给服务端搜索地点，
 * 选中一条后以 "address"（AddressModel）返回。进来时可带上已选的地址（"data"）。
 */
public class SelectAddressActivity extends BaseActivity {

    /**
     * The latest popup; each showPopup replaces it with a new one.
     */
    private SelectAddressPopup selectAddressPopup = null;

    // 已选地址
    private TextView current_address = null;

    /**
     * The address passed in as "data", or null; tapping current_address returns it unchanged.
     */
    private AddressModel addressModel = null;

    @Override
    public int getViewLayout() {
        return R.layout.site_select_address;
    }

    @Override
    public void finish() {
        // 与打开时的 activity_open_bottom_in 成对
        super.finish();
        // Set after super.finish() so it replaces the default closing animation: no animation for
        // the screen below, the close animation for this one.
        overridePendingTransition(0, R.anim.activity_close_top_end);
    }

    @Override
    public void onInitView() {
        current_address = (TextView) findViewById(R.id.current_address);
        findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
        // 已选的地址点一下原样返回
        current_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressModel != null) {
                    selectAddress(addressModel);
                }
            }
        });
    }

    @Override
    public void onActivityCreated() {
        showContentView(true);
        setToolbarTitle("选择地址");

        // Both checks are needed because a start with no extras gives a null bundle; a bundle
        // without "data" leaves the model null and the row hidden.
        if (getIntent() != null && getIntent().getExtras() != null) {
            addressModel = (AddressModel) getIntent().getExtras().getSerializable("data");
        }
        if (addressModel != null) {
            current_address.setText(addressModel.getAddress());
            current_address.setVisibility(View.VISIBLE);
        } else {
            current_address.setVisibility(View.GONE);
        }

        // 进来就打开搜索，等界面挂上窗口再弹出
        toolbar_layout.post(new Runnable() {
            @Override
            public void run() {
                showPopup();
            }
        });
    }

    /**
     * 显示搜索框
     */
    private void showPopup() {
        // A new popup and listener on every call, so earlier popups are no longer reachable
        // through the field.
        selectAddressPopup = new SelectAddressPopup(this);
        selectAddressPopup.setOnSelectAddressPopupListener(new SelectAddressPopup.OnSelectAddressPopupListener() {
            @Override
            public void onTextChange(String text) {
                searchAddress(text);
            }

            @Override
            public void onItemClick(SearchAddressResult result) {
                selectAddress(result.toAddressModel());
            }
        });
        selectAddressPopup.show(toolbar_layout, 0);
    }

    /**
     * 搜索地点
     * @param keyword 关键字
     */
    private void searchAddress(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        // The city comes from AppCache and is an empty string when none is stored.
        params.put("city", AppCache.getString("city", ""));
        // 结果只给最新打开的那个搜索框
        final SelectAddressPopup popup = selectAddressPopup;
        HitRequest request = new HitRequest(this, "https://app.example/fvb-2-0-0/app/site/searchAddress.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // A response with no "code" reads as 0 and counts as success; any other code shows
                // the server's message as a toast.
                if (response.optInt("code") == 0) {
                    List<SearchAddressResult> list = new ArrayList<>();
                    JSONArray jsonArray = response.optJSONArray("data");
                    // With no "data" array the list stays empty, so the popup's old results are
                    // cleared.
                    if (jsonArray != null) {
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(gson.fromJson(jsonArray.optJSONObject(i).toString(), SearchAddressResult.class));
                        }
                    }
                    popup.updateView(list);
                } else {
                    showToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        executeRequest(request, false);
    }

    /**
     * 返回选中的地址
     */
    private void selectAddress(AddressModel model) {
        Intent intent = new Intent();
        intent.putExtra("address", model);
        // The result is set before finish so the calling screen receives it once this one closes.
        setResult(RESULT_OK, intent);
        finish();
    }
}
