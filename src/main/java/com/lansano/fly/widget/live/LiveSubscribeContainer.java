/*
 * Shows subscribe items as a horizontally scrolling row of SubscribeItemView cards held in one
 * inner LinearLayout. setDataList grows that row to the size of the list and binds each visible
 * card to its model. It also routes each card's two tap callbacks to this container's listener,
 * passing the matching model. Cards beyond the list are kept but hidden, so views are reused
 * across calls. The listener is read when a tap happens, so it can be set before or after the
 * data.
 */
package com.lansano.fly.widget.live;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lansano.fly.R;
import com.lansano.fly.activity.main.live.model.ZhiboSubscribeModel;
import com.garrivan.multiresolution.MultireSolutionManager;

import java.util.List;

public class LiveSubscribeContainer extends HorizontalScrollView {
    private LinearLayout container = null;
    private int dividerHeight = 0;
    private OnLiveSubscribeContainerListener listener = null;

    public LiveSubscribeContainer(Context context) {
        super(context);
        initView(context);
    }

    public LiveSubscribeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveSubscribeContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveSubscribeContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);

    }

    private void initView(Context context) {
        // This scaled dimension is used as the horizontal gap between cards.
        dividerHeight = (int) (getResources().getDimension(R.dimen.menu_left_margin) * MultireSolutionManager.getScale());

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // A HorizontalScrollView can host only one direct child, so every card goes into this
        // inner row instead of into the scroll view itself.
        addView(container, params);
    }

    public void setDataList(final List<ZhiboSubscribeModel> zhiboSubscribeList) {
        // A null or empty list hides the whole strip and leaves the existing cards untouched.
        if (zhiboSubscribeList == null || zhiboSubscribeList.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        int childCount = container.getChildCount();
        if (childCount < zhiboSubscribeList.size()) {
            int count = zhiboSubscribeList.size() - childCount;
            for (int i = 0; i < count; i++) {
                SubscribeItemView itemView = new SubscribeItemView(getContext());
                container.addView(itemView);
            }
        }
        // The count is taken again after growing, so the loop also reaches older cards that must
        // be hidden when the list has shrunk.
        childCount = container.getChildCount();
        int size = childCount;
        for (int i = 0; i < size; i++) {
            // The index is copied into a final local so each callback looks up its own position in
            // the list passed to this call.
            final int index = i;
            SubscribeItemView itemView = (SubscribeItemView) container.getChildAt(i);
            if (i < zhiboSubscribeList.size()) {
                itemView.setVisibility(View.VISIBLE);
                itemView.setItemData(zhiboSubscribeList.get(i));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                // Every card gets a left margin, and the last card also gets a right margin when
                // there are at least two. For example, with 3 items the card at index 2 has
                // margins on both sides, while a single card gets only a left margin.
                if (i > 0 && i == zhiboSubscribeList.size() - 1) {
                    params.setMargins(dividerHeight, 0, dividerHeight, 0);
                } else {
                    params.setMargins(dividerHeight, 0, 0, 0);
                }
                itemView.setLayoutParams(params);
                itemView.setOnSubscribeItemListener(new SubscribeItemView.OnSubscribeItemListener() {
                    @Override
                    public void onItemClick() {
                        if (listener != null) {
                            listener.onItemClick(zhiboSubscribeList.get(index));
                        }
                    }

                    @Override
                    public void onSubscribeClick() {
                        if (listener != null) {
                            listener.onSubscribeClick(zhiboSubscribeList.get(index));
                        }

                    }
                });
            } else {
                itemView.setVisibility(View.GONE);
                // This removes the card's whole-card tap handler, which held the model the card
                // was last bound to.
                itemView.setOnClickListener(null);
            }
        }
    }

    public void setOnLiveSubscribeContainerListener(OnLiveSubscribeContainerListener listener) {
        this.listener = listener;
    }

    public interface OnLiveSubscribeContainerListener {
        void onItemClick(ZhiboSubscribeModel subscribeModel);

        void onSubscribeClick(ZhiboSubscribeModel subscribeModel);
    }
}
