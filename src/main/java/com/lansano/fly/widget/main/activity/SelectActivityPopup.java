/*
 * A full-screen search popup built around an EditText and a RecyclerView of SiteModel results.
 * Each non-empty text change is forwarded to the listener through onTextChange. The caller is
 * expected to push the results back through updateView, which hands them to the adapter. Clearing
 * the text empties the results locally without calling the listener. Tapping a row forwards that
 * SiteModel and dismisses the popup, and cancel just dismisses it. The soft keyboard is requested
 * half a second after construction.
 */
package com.lansano.fly.widget.main.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lansano.fly.R;
import com.lansano.fly.activity.main.invitation.add.SelectSiteAdater;
import com.lansano.fly.activity.main.site.SiteModel;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SelectActivityPopup extends PopupWindow {

    private EditText edittext = null;
    private View btn_cancel = null;
    private RecyclerView recyclerView = null;
    /**
     * This holds the results currently shown. It is replaced on every update, never appended to.
     */
    private List<SiteModel> list = null;
    private SelectSiteAdater adapter = null;

    private OnSelectActivityPopupListener listener = null;

    public SelectActivityPopup(final Activity context){
        super();
        View conentView = LayoutInflater.from(context).inflate(R.layout.view_site_address_popup, null, false);
        edittext = (EditText) conentView.findViewById(R.id.edittext);
        // The watcher uses adapter, which is assigned further down. This works because no text
        // change arrives before the constructor returns.
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if(text == null || text.equals("")) {
                    // An empty query clears the results here, so onTextChange is only ever called
                    // with non-empty text.
                    list = new ArrayList<>();
                    adapter.updateView(list);
                } else {
                    if(listener != null) {
                        listener.onTextChange(s.toString());
                    }
                }
            }
        });
        btn_cancel = conentView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = (RecyclerView) conentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider(context, LinearLayoutManager.VERTICAL);
        recyclerViewDivider.setSize(2);
        recyclerViewDivider.setColor(context.getResources().getColor(R.color.black));
        recyclerViewDivider.setMarginLeft((int)context.getResources().getDimension(R.dimen.margin));
        recyclerView.addItemDecoration(recyclerViewDivider);

        this.setContentView(conentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup must be focusable so the EditText inside it can receive keyboard input.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        this.setBackgroundDrawable(dw);

        adapter = new SelectSiteAdater(context, list);
        adapter.setOnSelectSiteAdaterListener(new SelectSiteAdater.OnSelectSiteAdaterListener() {
            @Override
            public void onItemClick(SiteModel siteModel) {
                if(listener != null) {
                    listener.onItemClick(siteModel);
                }
                // The listener runs first, while the popup is still showing, and then the popup
                // closes.
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);

        edittext.requestFocus();
        edittext.setFocusable(true);

        // Show the soft keyboard once the popup has had time to appear
        Timer timer = new Timer();
        // The task runs once on the Timer's own thread after 500 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edittext, 0);
                // Cancelling the timer after its single run lets its background thread end.
                timer.cancel();
            }
        }, 500);
    }

    public void show(View parent){
        // A fresh empty list on every show stops the previous results from reappearing.
        list = new ArrayList<>();
        adapter.updateView(list);
        // The popup is anchored below parent with no x or y offset.
        this.showAsDropDown(parent, 0, 0);
    }

    public void updateView(List<SiteModel> list){
        this.list = list;
        // A null result is turned into an empty list, so the adapter always gets a list.
        if(this.list == null){
            this.list = new ArrayList<>();
        }
        adapter.updateView(this.list);
    }

    public void setOnSelectActivityPopupListener(OnSelectActivityPopupListener listener){
        this.listener = listener;
    }

    public interface OnSelectActivityPopupListener{
        void onTextChange(String s);
        void onItemClick(SiteModel siteModel);
    }
}
