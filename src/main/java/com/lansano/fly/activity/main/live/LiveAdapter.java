/*
 * Builds the live-streaming page as one RecyclerView list: a banner row, an optional section with
 * a recommended-rooms title and room rows, an official title, an optional subscription row, and
 * then either broadcast rows or a single "no live info" placeholder row. getItemCount,
 * getItemViewType and onBindViewHolder each work out the same section offsets from the current
 * list sizes, so a change to the layout must be made in all three together. The
 * instanceViewPagerAdapter flag is shared by updateView and the banner binding, and it decides
 * whether the banner is rebuilt on its next bind. Taps on each row type are forwarded to an
 * optional OnLiveAdapterListener.
 */
package com.lansano.fly.activity.main.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.banner.BannerView;
import com.lansano.banner.listener.OnBannerListener;
import com.lansano.banner.loader.BannerImageLoader;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.live.model.ZhiboAdsModel;
import com.lansano.fly.activity.main.live.model.ZhiboModel;
import com.lansano.fly.activity.main.live.model.ZhiboRoomModel;
import com.lansano.fly.activity.main.live.model.ZhiboSubscribeModel;
import com.lansano.fly.application.ImageLoaderConfig;
import com.lansano.fly.widget.live.LiveSubscribeContainer;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播页列表适配器
 */
public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.BaseViewHolder> {
    /**
     * 上下文对象
     */
    private Context context = null;

    /**
     * 布局文件解析对象
     */
    private LayoutInflater inflater = null;

    /**
     * 广告数据
     */
    private List<ZhiboAdsModel> adsList = null;

    /**
     * 推荐直播间标题
     */
    private String roomTitle = null;

    /**
     * 推荐直播间数据
     */
    private List<ZhiboRoomModel> roomList = null;

    /**
     * 官方直播标题
     */
    private String officialTitle = null;

    /**
     * 直播数据
     */
    private List<ZhiboModel> zhiboList = null;

    /**
     * 直播间预告订阅标题
     */
    private String zhiboSubscribeTitle = null;

    /**
     * 直播间预告订阅数据
     */
    private List<ZhiboSubscribeModel> zhiboSubscribeList = null;

    /**
     * adapter的view类型：图片轮播
     */
    private final int VIEW_TYPE_ADS = 0;

    /**
     * adapter的view类型：标题
     */
    private final int VIEW_TYPE_TITLE = 1;

    /**
     * adapter的view类型：直播间
     */
    private final int VIEW_TYPE_ROOM_ITEM = 2;

    /**
     * adapter的view类型：直播预告订阅
     */
    private final int VIEW_TYPE_ZHIBO_SUBSCRIBE = 3;

    /**
     * adapter的view类型：直播
     */
    private final int VIEW_TYPE_ZHIBO_ITEM = 4;

    /**
     * adapter的view类型：暂无相关直播信息
     */
    private final int VIEW_TYPE_ZHIBO_NONE = 5;

    /**
     * 实例化图片轮播视图适配器
     */
    private boolean instanceViewPagerAdapter = true;

    /**
     * 设备屏幕宽度
     */
    private int deviceWidth = 0;

    /**
     * Adapter事件监听
     */
    private OnLiveAdapterListener listener = null;

    /**
     * Stores each list by reference without copying, so later changes to the caller's lists show
     * up on the next bind; context must be non-null because its inflater and resources are read
     * here.
     */
    public LiveAdapter(Context context,
                       List<ZhiboAdsModel> adsList,
                       String roomTitle,
                       List<ZhiboRoomModel> roomList,
                       String officialTitle,
                       List<ZhiboModel> zhiboList,
                       String zhiboSubscribeTitle,
                       List<ZhiboSubscribeModel> zhiboSubscribeList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.adsList = adsList;
        this.roomTitle = roomTitle;
        this.roomList = roomList;
        this.officialTitle = officialTitle;
        this.zhiboList = zhiboList;
        this.zhiboSubscribeTitle = zhiboSubscribeTitle;
        this.zhiboSubscribeList = zhiboSubscribeList;
        // A newly built adapter always sets up the banner on its first bind of position 0.
        instanceViewPagerAdapter = true;
        // Screen width in pixels is read once here and later used to scale each banner image to
        // the full width.
        deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 更新视图
     */
    public void updateView(List<ZhiboAdsModel> adsList,
                           String roomTitle,
                           List<ZhiboRoomModel> roomList,
                           String officialTitle,
                           List<ZhiboModel> zhiboList,
                           String zhiboSubscribeTitle,
                           List<ZhiboSubscribeModel> zhiboSubscribeList) {
        // Defaults to rebuilding the banner. Only the loop below can clear the flag, and it runs
        // only when the new ad list is non-empty, the old list exists and both have the same size.
        instanceViewPagerAdapter = true;
        if (adsList != null && adsList.size() > 0 && this.adsList != null && this.adsList.size() == adsList.size()) {
            // The flag ends false only if every pair is equal by equals. Example: old [A, B] and
            // new [A, B] leave it false, so the running banner is kept; new [A, C] sets it true at
            // index 1 and the loop stops.
            for (int i = 0; i < adsList.size(); i++) {
                if (!adsList.get(i).equals(this.adsList.get(i))) {
                    instanceViewPagerAdapter = true;
                    break;
                } else {
                    instanceViewPagerAdapter = false;
                }
            }
        }
        // The references are replaced only after the comparison, because the check needs the
        // previous ad list.
        this.adsList = adsList;
        this.roomTitle = roomTitle;
        this.roomList = roomList;
        this.officialTitle = officialTitle;
        this.zhiboList = zhiboList;
        this.zhiboSubscribeTitle = zhiboSubscribeTitle;
        this.zhiboSubscribeList = zhiboSubscribeList;
        // A full refresh is used because any list changing size can shift the row count and every
        // section offset.
        notifyDataSetChanged();
    }

    /**
     * 更新视图
     */
    public void updateView(List<ZhiboSubscribeModel> zhiboSubscribeList) {
        // Leaves the banner flag alone, so the banner keeps its content. Gaining or losing the
        // whole subscription list adds or drops one row and shifts every broadcast row by one,
        // which the full refresh covers.
        this.zhiboSubscribeList = zhiboSubscribeList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Count is the banner, plus the title and rooms if there are any rooms, plus the official
        // title, plus one subscription row if present, plus the broadcasts or one placeholder.
        // Example: 3 rooms, subscriptions present and 2 broadcasts give 1 + 4 + 1 + 1 + 2 = 9.
        int itemRealCount = 0;
        itemRealCount += 1;//轮播
        if (roomList != null && roomList.size() > 0) {
            itemRealCount += 1;//栏目标题
            itemRealCount += roomList.size();//推荐直播间
        }
        // The official title row is always counted, even when there are no broadcasts.
        itemRealCount += 1;//栏目标题
        if (zhiboSubscribeList != null && zhiboSubscribeList.size() > 0) {
            itemRealCount += 1;//预告订阅
        }
        if (zhiboList != null && zhiboList.size() > 0) {
            itemRealCount += zhiboList.size();//直播
        } else {
            // A null or empty broadcast list still yields one row, for the "no related live info"
            // placeholder.
            itemRealCount += 1;//暂无相关直播信息
        }

        return itemRealCount;
    }

    /**
     * Must match getItemCount section by section, or positions map to the wrong row type. With 3
     * rooms, subscriptions present and 2 broadcasts, the rows are: 0 banner, 1 room title, 2 to 4
     * rooms, 5 official title, 6 subscription, 7 and 8 broadcasts.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_ZHIBO_ITEM; //默认返回直播类型

        int roomSize = (roomList == null ? 0 : roomList.size());
        boolean hasSubscribe = (zhiboSubscribeList != null && zhiboSubscribeList.size() != 0);
        int zhiboSize = (zhiboList == null ? 0 : zhiboList.size());

        if (position == 0) {
            viewType = VIEW_TYPE_ADS; //返回广告类型
        } else if (roomSize > 0 && position == 1) {
            viewType = VIEW_TYPE_TITLE;//返回标题类型
        } else if (roomSize > 0 && position >= 2 && position - 2 < roomSize) {
            //range: [2, 2 + roomSize - 1]
            viewType = VIEW_TYPE_ROOM_ITEM;
        } else if ((roomSize > 0 && position == roomSize + 2) || (roomSize == 0 && position == 1)) {
            // The official title comes right after the room block, or sits at position 1 when
            // there are no rooms.
            viewType = VIEW_TYPE_TITLE;//返回标题类型
        } else if (hasSubscribe && ((roomSize > 0 && position == roomSize + 3) || (roomSize == 0 && position == 2))) {
            // The subscription row, when present, directly follows the official title.
            viewType = VIEW_TYPE_ZHIBO_SUBSCRIBE;//返回预告订阅类型
        } else {
            // The upper bound is zhiboSize plus the rows before the first broadcast: 2 for the
            // banner and official title, roomSize + 1 when rooms exist, and 1 for a subscription
            // row. Example: 3 rooms, a subscription and 2 broadcasts give 2 + 2 + 4 + 1 = 9, so
            // positions 7 and 8 are broadcasts. With an empty broadcast list, the single last row
            // falls through to the placeholder.
            if (zhiboSize > 0 && position < zhiboSize + 2 + (roomSize == 0 ? 0 : roomSize + 1) + (hasSubscribe ? 1 : 0)) {
                viewType = VIEW_TYPE_ZHIBO_ITEM;
            } else {
                viewType = VIEW_TYPE_ZHIBO_NONE;
            }
        }
        return viewType;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;

        // The view-type fields are final ints set to constants, which makes them compile-time
        // constants and lets them serve as case labels. The default branch builds the placeholder
        // row for VIEW_TYPE_ZHIBO_NONE and for any other type.
        switch (viewType) {
            case VIEW_TYPE_ADS:
                View adsView = inflater.inflate(R.layout.zhibo_ads_view, parent, false);
                holder = new AdsViewHolder(adsView);
                break;
            case VIEW_TYPE_TITLE:
                // Title rows reuse the article comment-title layout, and TitleViewHolder restyles
                // its text.
                View titleView = inflater.inflate(R.layout.article_detail_item_comment_title, parent, false);
                holder = new TitleViewHolder(titleView);
                break;
            case VIEW_TYPE_ROOM_ITEM:
                View roomView = inflater.inflate(R.layout.zhibo_room_item_view, parent, false);
                holder = new RoomViewHolder(roomView);
                break;
            case VIEW_TYPE_ZHIBO_SUBSCRIBE:
                View subscribeView = inflater.inflate(R.layout.zhibo_item_view_subscribe, parent, false);
                holder = new SubscribeViewHolder(subscribeView);
                break;
            case VIEW_TYPE_ZHIBO_ITEM:
                View itemView = inflater.inflate(R.layout.zhibo_item_view, parent, false);
                holder = new ZhiboViewHolder(itemView);
                break;
            default:
                View noneView = inflater.inflate(R.layout.zhibo_item_view_none, parent, false);
                holder = new ZhiboNoneViewHolder(noneView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The type is recomputed from the position, and each case casts the holder to the class
        // onCreateViewHolder made for that type. If the two methods disagree, the cast throws
        // ClassCastException.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ADS:
                final AdsViewHolder viewHolder = (AdsViewHolder) holder;
                // The banner is set up only while the flag is true, and the flag is cleared at the
                // end. A later rebind of the banner row, for example after scrolling back, leaves
                // the banner as it is until the constructor or the seven-argument updateView sets
                // the flag again.
                if (instanceViewPagerAdapter) {
                    viewHolder.bannerView.setOnBannerListener(new com.lansano.banner.listener.OnBannerListener() {

                        @Override
                        public void OnBannerClick(int position) {
                            // The banner's reported position is used directly as an index into
                            // adsList, read when the tap happens rather than at bind time.
                            if (adsList != null && adsList.size() != 0 && listener != null) {
                                listener.onAdsItemClick(adsList.get(position));
                            }
                        }
                    });
                    if (adsList != null && adsList.size() != 0) {
                        // Titles and image paths are built in adsList order, so banner slot i
                        // shows ad i.
                        List<String> list_title = new ArrayList<>();
                        List<String> list_path = new ArrayList<>();

                        for (ZhiboAdsModel info : adsList) {
                            list_title.add(info.getTitle());
                            list_path.add(info.getImg());
                        }
                        viewHolder.bannerView.setBannerTitles(list_title);
                        viewHolder.bannerView.setImages(list_path);
                        viewHolder.bannerView.setImageLoader(new BannerImageLoader() {

                            @Override
                            public void displayImage(Context context, Object path, final ImageView imageView) {
                                // Concatenating with "" turns the path object into a string; a
                                // null path becomes the text "null".
                                ImageLoader.getInstance().displayImage("" + path, imageView, ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        // A failed load shows the no_banner drawable in that slot.
                                        imageView.setImageResource(R.drawable.no_banner);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        if (loadedImage != null) {
                                            try {
                                                // Keeps the image's aspect ratio at full screen
                                                // width, multiplying before dividing so integer
                                                // division does not truncate early. Example: a
                                                // 750×300 image on a 1080-pixel screen gives 300 *
                                                // 1080 / 750 = 432. A zero image width throws
                                                // ArithmeticException, which the catch below prints
                                                // and swallows.
                                                int height = loadedImage.getHeight() * deviceWidth / loadedImage.getWidth();
                                                ViewGroup.LayoutParams layoutParams = viewHolder.bannerView.getLayoutParams();
                                                if (layoutParams == null) {
                                                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                }
                                                // The banner only grows. The MATCH_PARENT and
                                                // WRAP_CONTENT heights are negative constants, so
                                                // they are always replaced, but a taller earlier
                                                // image keeps its height.
                                                if (layoutParams.height < height) {
                                                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                                    layoutParams.height = height;
                                                    viewHolder.bannerView.setLayoutParams(layoutParams);
                                                }
                                                // Each slot's image view gets its own scaled height,
                                                // whatever the banner's height is.
                                                layoutParams = imageView.getLayoutParams();
                                                if (layoutParams == null) {
                                                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                }
                                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                                layoutParams.height = height;
                                                imageView.setLayoutParams(layoutParams);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
                            }
                        });
                        // The banner is started only in this non-empty branch.
                        viewHolder.bannerView.start();
                    } else {
                        // With no ads, the banner gets one slot with a blank title and path, and
                        // its loader ignores the path and shows no_banner.
                        List<String> list_title = new ArrayList<>();
                        list_title.add("");
                        List<String> list_path = new ArrayList<>();
                        list_path.add("");
                        viewHolder.bannerView.setBannerTitles(list_title);
                        viewHolder.bannerView.setImages(list_path);
                        viewHolder.bannerView.setImageLoader(new BannerImageLoader() {

                            @Override
                            public void displayImage(Context context, Object path, final ImageView imageView) {
                                imageView.setImageResource(R.drawable.no_banner);
                            }
                        });
                    }
                    instanceViewPagerAdapter = false;
                }
                break;
            case VIEW_TYPE_TITLE:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                // Position 1 holds the room title only when rooms exist. The other title row, at
                // roomSize + 2 or at position 1 when there are no rooms, shows officialTitle.
                if (position == 1 && roomList != null && roomList.size() > 0) {
                    titleViewHolder.tip_title.setText(roomTitle);
                } else {
                    titleViewHolder.tip_title.setText(officialTitle);
                }
                break;
            case VIEW_TYPE_ROOM_ITEM: {
                final RoomViewHolder roomViewHolder = (RoomViewHolder) holder;
                // Room rows start after the banner and the room title, so position 2 maps to index
                // 0.
                final int index = position - 2;
                // The click reads roomList when tapped, not when bound, so it uses whichever list
                // is current at that moment.
                roomViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onRoomItemClick(roomList.get(index));
                        }
                    }
                });

                // A failed room picture falls back to the default placeholder image.
                ImageLoader.getInstance().displayImage(roomList.get(index).getImg(),
                        roomViewHolder.roomImg,
                        ImageLoaderConfig.getDefaultDisplayImageOptions(),
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                roomViewHolder.roomImg.setImageResource(R.drawable.default_placeholder_img);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                roomViewHolder.roomType.setText(roomList.get(index).getRoomType());

                // Only state "1" shows the "live now" label; any other value, including null,
                // hides the label with GONE so it takes no space. Calling equals on the literal
                // avoids a null dereference.
                if ("1".equals(roomList.get(index).getState())) {
                    roomViewHolder.roomZhiboState.setText("正在直播，点击进入");
                    roomViewHolder.roomZhiboState.setVisibility(View.VISIBLE);
                } else {
                    roomViewHolder.roomZhiboState.setText("");
                    roomViewHolder.roomZhiboState.setVisibility(View.GONE);
                }

                // The avatar image falls back to avatar_default when loading fails.
                ImageLoader.getInstance().displayImage(roomList.get(index).getImg(), roomViewHolder.anchorAvatar,
                        ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                roomViewHolder.anchorAvatar.setImageResource(R.drawable.avatar_default);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                roomViewHolder.roomName.setText(roomList.get(index).getRoomName());
                break;
            }
            case VIEW_TYPE_ZHIBO_SUBSCRIBE:
                SubscribeViewHolder subscribeViewHolder = (SubscribeViewHolder) holder;
                // The subscription list is handed to the container on each bind, and its two click
                // kinds are forwarded to the adapter listener, which is null-checked when the
                // click happens.
                subscribeViewHolder.subscribeTitle.setText(zhiboSubscribeTitle);
                subscribeViewHolder.liveSubscribeContainer.setDataList(zhiboSubscribeList);
                subscribeViewHolder.liveSubscribeContainer.setOnLiveSubscribeContainerListener(new LiveSubscribeContainer.OnLiveSubscribeContainerListener() {

                    @Override
                    public void onItemClick(ZhiboSubscribeModel model) {
                        if (listener != null) {
                            listener.onSubscribeItemClick(model);
                        }
                    }

                    @Override
                    public void onSubscribeClick(ZhiboSubscribeModel model) {
                        if (listener != null) {
                            listener.onSubscribeClick(model);
                        }
                    }
                });
                break;
            case VIEW_TYPE_ZHIBO_ITEM:
                final ZhiboViewHolder zhiboViewHolder = (ZhiboViewHolder) holder;

                // These offsets must match the layout in getItemViewType.
                int roomSize = (roomList == null ? 0 : roomList.size());
                boolean hasSubscribe = (zhiboSubscribeList != null && zhiboSubscribeList.size() != 0);

                int index1 = 0;
                if (roomSize > 0) {
                    // With rooms, broadcasts come after the banner, room title, rooms and official
                    // title (roomSize + 3 rows) and an optional subscription row. Example: 3 rooms
                    // with a subscription gives position 7 as 7 - 3 - 3 - 1 = 0.
                    index1 = position - roomSize - 3 - (hasSubscribe ? 1 : 0);
                } else {
                    // Without rooms, only the banner and official title, plus an optional
                    // subscription row, come first. Example: with a subscription, position 3 gives
                    // 3 - 2 - 1 = 0.
                    index1 = position - 2 - (hasSubscribe ? 1 : 0);
                }

                // Copied into a final local so the click listener below can capture it.
                final int index = index1;
                zhiboViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onZhiboItemClick(zhiboList.get(index));
                        }
                    }
                });

                // A null or empty image URL skips the loader and shows the placeholder at once.
                if (TextUtils.isEmpty(zhiboList.get(index).getImg())) {
                    zhiboViewHolder.imageView.setImageResource(R.drawable.default_placeholder_img);
                } else {
                    ImageLoader.getInstance().displayImage(zhiboList.get(index).getImg()
                            , zhiboViewHolder.imageView
                            , ImageLoaderConfig.getDefaultDisplayImageOptions()
                            , new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    zhiboViewHolder.imageView.setImageResource(R.drawable.default_placeholder_img);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                }

                // A non-empty short title is added in full-width parentheses: title "A" with short
                // title "B" shows "A（B）".
                if ((zhiboList.get(index).getShorttitle() != null) && !TextUtils.isEmpty(zhiboList.get(index).getShorttitle())) {
                    zhiboViewHolder.zhiboTitle.setText(zhiboList.get(index).getTitle()
                            + "（" + zhiboList.get(index).getShorttitle() + "）");
                } else {
                    zhiboViewHolder.zhiboTitle.setText(zhiboList.get(index).getTitle());
                }

                // The start time is shown as returned, after the "开播：" prefix.
                zhiboViewHolder.zhiboTypeName.setText("开播：" + zhiboList.get(index).getStarttime());

                // Only the subscribe value "0" gets the primary colour; any other value, including
                // null, gets the description text colour.
                if ("0".equals(zhiboList.get(index).getSubscribe())) {
                    zhiboViewHolder.subscribeState.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                } else {
                    zhiboViewHolder.subscribeState.setTextColor(context.getResources().getColor(R.color.desc_text_color));
                }

                zhiboViewHolder.subscribeState.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                    }
                });
                break;
            // Placeholder rows have no data to bind.
            default:
                break;
        }
    }

    class AdsViewHolder extends BaseViewHolder {

        BannerView bannerView = null;

        /**
         * The banner is styled once per holder rather than on each bind: indicator on the right,
         * dots with the title inside, and a 3000 interval between slides.
         */
        public AdsViewHolder(View itemView) {
            super(itemView);
            bannerView = (BannerView) itemView.findViewById(R.id.bannerView);
            bannerView.setIndicatorGravity(BannerView.GRAVITY_RIGHT);
            bannerView.setBannerStyle(BannerView.STYLE_DOTS_TITLE_INSIDE);
            bannerView.setDelayTime(3000);//设置轮播间隔时间
        }
    }

    /**
     * title
     */
    class TitleViewHolder extends BaseViewHolder {
        TextView tip_title;

        /**
         * Text size is the dimension in pixels times the MultireSolutionManager scale, applied as
         * raw pixels so density does not scale it again.
         */
        public TitleViewHolder(View itemView) {
            super(itemView);
            tip_title = (TextView) itemView.findViewById(R.id.tip_title);

            tip_title.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            tip_title.setBackgroundColor(Color.WHITE);
            tip_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.third_text_size) * MultireSolutionManager.getScale());
        }
    }

    class RoomViewHolder extends BaseViewHolder {
        ImageView roomImg;
        TextView roomType;
        TextView roomZhiboState;
        ImageView anchorAvatar;
        TextView roomName;

        public RoomViewHolder(View itemView) {
            super(itemView);
            roomImg = (ImageView) itemView.findViewById(R.id.roomImg);
            roomType = (TextView) itemView.findViewById(R.id.roomType);
            roomZhiboState = (TextView) itemView.findViewById(R.id.roomZhiboState);
            anchorAvatar = (ImageView) itemView.findViewById(R.id.anchorAvatar);
            roomName = (TextView) itemView.findViewById(R.id.roomName);
        }
    }

    class SubscribeViewHolder extends BaseViewHolder {
        TextView subscribeTitle = null;
        LiveSubscribeContainer liveSubscribeContainer = null;

        public SubscribeViewHolder(View itemView) {
            super(itemView);
            subscribeTitle = (TextView) itemView.findViewById(R.id.subscribeTitle);
            liveSubscribeContainer = (LiveSubscribeContainer) itemView.findViewById(R.id.liveSubscribeContainer);
        }
    }

    class ZhiboViewHolder extends BaseViewHolder {
        ImageView imageView;
        TextView zhiboTitle;
        TextView zhiboTypeName;
        TextView subscribeState;

        public ZhiboViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            zhiboTitle = (TextView) itemView.findViewById(R.id.zhiboTitle);
            zhiboTypeName = (TextView) itemView.findViewById(R.id.zhiboTypeName);
            subscribeState = (TextView) itemView.findViewById(R.id.subscribeState);
        }
    }

    /**
     * Holds the placeholder row; nothing is bound to it.
     */
    class ZhiboNoneViewHolder extends BaseViewHolder {

        public ZhiboNoneViewHolder(View itemView) {
            super(itemView);
        }
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        /**
         * Every holder goes through this constructor, so each inflated row is scaled by
         * MultireSolutionManager before a subclass looks up its child views. The itemView field
         * holds the same view passed to the superclass.
         */
        public BaseViewHolder(View itemView) {
            super(itemView);
            MultireSolutionManager.scale(itemView);
            this.itemView = itemView;
        }
    }

    /**
     * 广告图片加载完成时回调图片高度
     */
    public interface OnAdsPagerAdapterListener {
        void onLoadedImg(int height);
    }

    /**
     * 适配器事件监听
     */
    public interface OnLiveAdapterListener {
        /**
         * Called on a banner tap with the ad at the tapped slot.
         */
        void onAdsItemClick(ZhiboAdsModel model);

        /**
         * Called when an item inside the subscription container is tapped.
         */
        void onSubscribeItemClick(ZhiboSubscribeModel subscribeModel);

        /**
         * Called for the subscription container's subscribe action.
         */
        void onSubscribeClick(ZhiboSubscribeModel subscribeModel);

        /**
         * Called on a tap on a broadcast row, with the broadcast at that row's computed index.
         */
        void onZhiboItemClick(ZhiboModel zhiboModel);

        /**
         * Called on a tap on a room row, with the room at position minus 2.
         */
        void onRoomItemClick(ZhiboRoomModel zhiboRoomModel);
    }

    /**
     * 设置适配器事件监听
     */
    public void setOnLiveAdapterListener(OnLiveAdapterListener listener) {
        // The listener may be null or replaced at any time. Each callback checks it when the click
        // happens, so rows already bound use the new listener.
        this.listener = listener;
    }
}
