/*
 * Fills one card from a ZhiboSubscribeModel: the A and B team images and names, the start time,
 * the title, a count and a colour for the subscribe state. It then wires two tap targets to a
 * listener. The layout is inflated once at construction and its child views are cached, so
 * setItemData can be called again to rebind the same card to another model. Images go through the
 * shared ImageLoader, and one error drawable is used both when a URL is missing and when a load
 * fails. Taps are passed on without the model, so the owner supplies that context in its listener.
 */
package com.lansano.fly.widget.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.activity.main.live.model.ZhiboSubscribeModel;
import com.lansano.fly.application.ImageLoaderConfig;
import com.lansano.fly.utils.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SubscribeItemView extends LinearLayout {
    private ImageView aTeamPic = null;
    private TextView aTeamName = null;
    private ImageView bTeamPic = null;
    private TextView bTeamName = null;
    private TextView zhiboStarttime = null;
    private TextView zhiboTitle = null;
    private TextView subscribeNumber = null;
    private TextView subscribeState = null;
    private View subscribe_layout = null;
    private OnSubscribeItemListener listener = null;

    public SubscribeItemView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Only a one-argument constructor exists, so the card can be built from code but not by
     * inflating it from layout XML. Every lookup below assumes the inflated layout contains that
     * id.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.zhibo_item_view_subscribe_item, this, true);
        aTeamPic = (ImageView) findViewById(R.id.aTeamPic);
        aTeamName = (TextView) findViewById(R.id.aTeamName);
        bTeamPic = (ImageView) findViewById(R.id.bTeamPic);
        bTeamName = (TextView) findViewById(R.id.bTeamName);
        zhiboStarttime = (TextView) findViewById(R.id.zhiboStarttime);
        zhiboTitle = (TextView) findViewById(R.id.zhiboTitle);
        subscribeNumber = (TextView) findViewById(R.id.subscribeNumber);
        subscribeState = (TextView) findViewById(R.id.subscribeState);
        subscribe_layout = findViewById(R.id.subscribe_layout);
    }

    public void setItemData(final ZhiboSubscribeModel subscribeModel) {
        // TextUtils.isEmpty also returns true for null, so a missing or empty URL goes straight to
        // the else branch and shows the error drawable without any load request.
        if (subscribeModel.getA_team_pic() != null && !TextUtils.isEmpty(subscribeModel.getA_team_pic())) {
            ImageLoader.getInstance().displayImage(subscribeModel.getA_team_pic(), aTeamPic, ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Setting the error drawable here makes a failed load look the same as a
                    // missing URL.
                    aTeamPic.setImageResource(R.drawable.default_error);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            // Setting the image directly also overwrites the previous model's image when a reused
            // card is rebound.
            aTeamPic.setImageResource(R.drawable.default_error);
        }
        aTeamName.setText(subscribeModel.getA_team_name());


        if (subscribeModel.getB_team_pic() != null && !TextUtils.isEmpty(subscribeModel.getB_team_pic())) {
            ImageLoader.getInstance().displayImage(subscribeModel.getB_team_pic(), bTeamPic, ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    bTeamPic.setImageResource(R.drawable.default_error);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            bTeamPic.setImageResource(R.drawable.default_error);
        }
        bTeamName.setText(subscribeModel.getB_team_name());

        // Formatting of the start time is left to DateUtil.formatZhiboTimeDesc.
        zhiboStarttime.setText(DateUtil.formatZhiboTimeDesc(subscribeModel.getStart_time()));
        zhiboTitle.setText(subscribeModel.getTitle());
        // The count is joined with the 人 suffix, so for example 12 becomes "12人".
        subscribeNumber.setText(subscribeModel.getNumber() + "人");
        // Putting the literal first means a null flag cannot throw. Only "0" gets the primary
        // colour; any other value, null included, gets the description colour. Only the colour
        // changes here, not the text.
        if ("0".equals(subscribeModel.getSubscribe())) {
            subscribeState.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            subscribeState.setTextColor(getResources().getColor(R.color.desc_text_color));
        }

        // A tap on the card opens the item when it has a source id or a link. Otherwise it falls
        // back to the subscribe action, so a card with nothing to open still responds. The handler
        // keeps the model from this bind and replaces the handler from any earlier bind.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    if ((subscribeModel.getSource_id() != null && !TextUtils.isEmpty(subscribeModel.getSource_id())) || (subscribeModel.getLink() != null && !TextUtils.isEmpty(subscribeModel.getLink()))) {
                        listener.onItemClick();
                    } else {
                        listener.onSubscribeClick();
                    }
                }
            }
        });

        // The subscribe area always fires the subscribe action whatever the source id or link.
        // Because it has its own click listener, it takes the tap and the card-wide handler does
        // not also run.
        subscribe_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSubscribeClick();
                }
            }
        });

    }

    /**
     * The listener is kept in a field, so the click handlers use whichever listener is current at
     * tap time. LiveSubscribeContainer replaces it on every bind.
     */
    public void setOnSubscribeItemListener(OnSubscribeItemListener listener) {
        this.listener = listener;
    }

    public interface OnSubscribeItemListener {
        void onItemClick();

        void onSubscribeClick();
    }
}
