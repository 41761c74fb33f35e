/*
 * A full-screen search popup with an edit box, a cancel button and a list that shows the name of
 * each SearchAddressResult. Typing non-empty text passes it to the listener's onTextChange; the
 * caller is expected to return results through updateView, which hands them to the inner Adapter.
 * Clearing the text empties the list locally and makes no callback. Tapping a row passes that
 * result to onItemClick and dismisses the popup. show resets the list before displaying the popup,
 * so each opening starts empty.
 */
package com.lansano.fly.widget.main.site;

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
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.activity.main.site.add.SearchAddressResult;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;
import com.garrivan.multiresolution.MultireSolutionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SelectAddressPopup extends PopupWindow {

    private EditText edittext = null;
    private View btn_cancel = null;
    private RecyclerView recyclerView = null;
    /**
     * The current results; after each update the adapter holds this same reference. It stays null
     * until show, updateView or an emptied edit box sets it.
     */
    private List<SearchAddressResult> list = null;
    private Adapter adapter = null;
    private OnSelectAddressPopupListener listener = null;

    public SelectAddressPopup(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.view_site_address_popup,null,false);
        MultireSolutionManager.scale(contentView);
        edittext = (EditText) contentView.findViewById(R.id.edittext);
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // An empty box clears the rows directly instead of asking the listener to search.
                if (text == null || text.equals("")) {
                    list = new ArrayList<>();
                    adapter.updateView(list);
                } else {
                    // With no listener set, typing non-empty text leaves the results unchanged.
                    if (listener != null) {
                        listener.onTextChange(s.toString());
                    }
                }
            }
        });
        btn_cancel = contentView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider(activity, LinearLayoutManager.VERTICAL);
        recyclerViewDivider.setSize(2);
        recyclerViewDivider.setColor(activity.getResources().getColor(R.color.black));
        recyclerViewDivider.setMarginLeft((int) activity.getResources().getDimension(R.dimen.margin));
        recyclerView.addItemDecoration(recyclerViewDivider);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the edit box inside the popup can receive keyboard input.
        setFocusable(true);
        // 设置外部可触摸
        setOutsideTouchable(true);
        // Having a background drawable lets touches outside the popup dismiss it.
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        setBackgroundDrawable(dw);

        // list is still null here; getItemCount treats null as zero rows.
        adapter = new Adapter(activity,list);
        recyclerView.setAdapter(adapter);

        edittext.requestFocus();
        edittext.setFocusable(true);
        // The keyboard request runs 500 ms later on the Timer's own thread. The task then cancels
        // the timer, so the timer's thread ends after this single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =(InputMethodManager)edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edittext, 0);
                timer.cancel();
            }
        },500);
    }

    /**
     * y is the vertical offset below parent; the old results are cleared before the popup appears.
     */
    public void show(View parent, int y) {
        list = new ArrayList<>();
        adapter.updateView(list);
        showAsDropDown(parent, 0, y);
    }

    /**
     * A null argument becomes an empty list, so this path never passes null to the adapter.
     */
    public void updateView(List<SearchAddressResult> l) {
        list = l;
        if (list == null) {
            list = new ArrayList<>();
        }
        adapter.updateView(list);
    }

    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder>{

        private LayoutInflater inflater = null;
        /**
         * Shadows the outer list and is replaced on every updateView call.
         */
        private List<SearchAddressResult> list = null;

        public Adapter(Context context , List<SearchAddressResult> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        public void updateView(List<SearchAddressResult> list) {
            this.list = list;
            // Refreshes every row, because a whole new list replaces the old one.
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.view_site_address_popup_item,parent,false);
            MultireSolutionManager.scale(view);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.text.setText(list.get(position).getName());
            // The handler keeps the bound position and reads the adapter's list at click time. It
            // dismisses the popup only when a listener is set.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(list.get(position));
                        dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows instead of throwing.
            return list == null ? 0 : list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{

            public View rootView = null;
            public TextView text = null;

            public ViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                text = (TextView) itemView.findViewById(R.id.text);
            }
        }
    }

    public void setOnSelectAddressPopupListener(OnSelectAddressPopupListener listener) {
        this.listener = listener;
    }

    /**
     * onTextChange receives each non-empty edit; onItemClick receives the tapped row's result just
     * before the popup closes.
     */
    public interface OnSelectAddressPopupListener {
        void onTextChange(String text);
        void onItemClick(SearchAddressResult result);
    }

}
