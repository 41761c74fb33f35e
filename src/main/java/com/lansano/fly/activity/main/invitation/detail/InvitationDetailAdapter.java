/*
 * Drives a RecyclerView showing one invitation built from a JSON response: a cover image, a detail
 * block, a joined-users title, and a last row that holds either the user grid or an empty notice.
 * The constructor and updateView(JSONObject) parse the response into invitationModel, userList,
 * attention, views and jion. The other updateView overloads patch the user list or the follow
 * flag, then redraw every row. getItemViewType maps each position to a type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it from the shared fields. Clicks on
 * the site button, the avatar and the follow label go to an optional listener.
 */
package com.lansano.fly.activity.main.invitation.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.invitation.InvitationModel;
import com.lansano.fly.application.ImageLoaderConfig;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.utils.DateUtil;
import com.lansano.fly.widget.invitation.UserjoinContainer;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvitationDetailAdapter extends RecyclerView.Adapter<InvitationDetailAdapter.BaseViewHolder> {


    /**
     * Kept for inflating rows and for resource lookups (strings and colors) during binding.
     */
    private Context context = null;
    private LayoutInflater inflater = null;

    /**
     * Stays null until a parse succeeds; while it is null getItemCount reports no rows, so no bind
     * code reads it.
     */
    private InvitationModel invitationModel = null;
    private List<UserModel> userList = null;
    private boolean attention = false;
    private int views = 0;
    /**
     * Parsed from the top-level "jion" key, defaulting to false when absent.
     */
    private boolean jion = false;

    /**
     * These only need distinct values; each one selects a single layout and holder class in
     * onCreateViewHolder.
     */
    private final int VIEW_TYPE_IMGS = 0;
    private final int VIEW_TYPE_DETAIL = 1;
    private final int VIEW_TYPE_TITLE = 2;
    private final int VIEW_TYPE_PLAYER = 3;
    private final int VIEW_TYPE_PLAYER_EMPTY = 4;

    /**
     * Screen width in pixels, read once in the constructor and used as the cover image height.
     */
    private int deviceWidth = 0;

    public InvitationDetailAdapter(Context context,JSONObject response){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Parsing happens before the adapter is attached, so the first getItemCount already sees
        // the model.
        paresData(response);
    }

    /**
     * Replaces all parsed state from a fresh response and rebinds every row.
     */
    public void updateView(JSONObject response){
        paresData(response);
        this.notifyDataSetChanged();
    }

    /**
     * Gson maps the "data" object into InvitationModel by round-tripping it through its JSON
     * string. Any exception is swallowed, and fields assigned before the throw keep their new
     * values. For example, without "data" the null object throws at toString, so nothing is
     * updated and the previous model stays.
     */
    private void paresData(JSONObject response){
        try{
            final Gson gson = new Gson();
            JSONObject data = response.optJSONObject("data");
            invitationModel = gson.fromJson(data.toString(),InvitationModel.class);

            // The follow flag, user array, view count and jion flag come from the response's top
            // level, not from "data".
            attention = response.optBoolean("attention",false);
            JSONArray user = response.optJSONArray("user");
            // A missing or empty "user" array means no one has joined.
            userList = new ArrayList<UserModel>();
            if(user != null){
                for(int i=0;i<user.length();i++){
                    // An element that is not an object yields null from optJSONObject, and its
                    // toString throws, so the remaining users and the later fields are skipped.
                    userList.add(gson.fromJson(user.optJSONObject(i).toString(), UserModel.class));
                }
            }
            views = response.optInt("views",0);
            jion = response.optBoolean("jion",false);
        }catch (Exception e){

        }
    }

    /**
     * With state true the user is prepended, and adding the same account twice gives two entries.
     * With state false the first entry whose account equals the given one is removed; with no
     * match nothing changes.
     */
    public void updateView(UserModel userModel, boolean state){
        if(state){
            if(this.userList == null){
                userList = new ArrayList<UserModel>();
            }
            // Index 0 puts the newest joiner first in the grid.
            userList.add(0,userModel);
        }else{
            if(this.userList != null){
                for(int i=0;i<userList.size();i++){
                    if(userList.get(i).getAccount().equals(userModel.getAccount())){
                        userList.remove(i);
                        // Stopping after the first match removes exactly one entry and keeps the
                        // loop from running over shifted indexes.
                        break;
                    }
                }
            }
        }
        // A full refresh is needed because the detail row's count, the title count and the last
        // row's type all depend on the list size.
        this.notifyDataSetChanged();
    }

    /**
     * Sets the flag that drives the follow label and the value sent on the next follow click.
     */
    public void updateView(boolean attention){
        this.attention = attention;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list reference, so a caller's changes show on the next bind.
     */
    public List<UserModel> getUserList(){
        return this.userList;
    }

    @Override
    public int getItemCount() {
        // Four rows once a game has been read: image, detail, the joined-users title, and one
        // final row that shows either the user grid or the empty notice. None before that.
        return invitationModel == null ? 0 : 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 2 are fixed; only the last row's type depends on data.
        if(position == 0){
            return VIEW_TYPE_IMGS;
        }else if(position == 1){
            return VIEW_TYPE_DETAIL;
        }else if(position == 2){
            return VIEW_TYPE_TITLE;
        }
        // Position 3 shows the empty notice when the list is null or empty and the grid otherwise.
        // Removing the last user flips this row from VIEW_TYPE_PLAYER to VIEW_TYPE_PLAYER_EMPTY,
        // so RecyclerView creates a fresh holder of the other class.
        return (this.userList == null || this.userList.size() == 0) ? VIEW_TYPE_PLAYER_EMPTY:VIEW_TYPE_PLAYER;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        if(viewType == VIEW_TYPE_IMGS){
            viewHolder = new ImageViewHolder(inflater.inflate(R.layout.imageview,parent,false));
        }else if(viewType == VIEW_TYPE_DETAIL){
            viewHolder = new DetailViewHolder(inflater.inflate(R.layout.invitation_detail_item_detail,parent,false));
        }else if(viewType == VIEW_TYPE_TITLE){
            viewHolder = new TitleViewHolder(inflater.inflate(R.layout.article_detail_item_comment_title,parent,false));
        }else if(viewType == VIEW_TYPE_PLAYER_EMPTY){
            viewHolder = new EmptyViewHolder(inflater.inflate(R.layout.article_detail_item_comment_empty,parent,false));
        }else{
            viewHolder = new PlayerViewHolder(inflater.inflate(R.layout.invitation_detail_item_player,parent,false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The type is recomputed from the position; it agrees with the holder's class because both
        // come from the same data.
        int viewType = getItemViewType(position);
        switch(viewType){
            case VIEW_TYPE_IMGS:
                final ImageViewHolder viewHolder = (ImageViewHolder)holder;
                ViewGroup.LayoutParams params = viewHolder.imageview.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Height is set to the screen width, so on a 1080 px wide screen the cover row is
                // 1080 px tall.
                params.height = deviceWidth;
                viewHolder.imageview.setLayoutParams(params);
                ImageLoader.getInstance().displayImage(invitationModel.getActivity_img(), viewHolder.imageview, ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On a load failure the bundled default image replaces whatever the view
                        // held.
                        viewHolder.imageview.setImageResource(R.drawable.info_default_img);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                break;
            case VIEW_TYPE_DETAIL:
                final DetailViewHolder detailVH = (DetailViewHolder)holder;
                detailVH.activity_title.setText(invitationModel.getActivity_title());
                detailVH.activity_date.setText(DateUtil.getActivityDate(invitationModel.getCreate_time()));
                detailVH.activity_views.setText(views+"");
                // Start and end times are each formatted by DateUtil and joined with " 至 ".
                detailVH.activity_time.setText(DateUtil.getActivityTime(invitationModel.getStart_time()) + " 至 "+ DateUtil.getActivityTime(invitationModel.getEnd_time()));
                // Listeners are reattached on every bind, replacing those of a recycled view. The
                // field listener is read at click time, so it can be set after binding.
                detailVH.btn_view_site.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null){
                            listener.onViewSite(invitationModel.getSite_ID(),invitationModel.getSite_latitude(),invitationModel.getSite_longitude());
                        }
                    }
                });
                detailVH.activity_address.setText(invitationModel.getAddress());
                // A limit of zero or less means unlimited. The count is the current list size: 3
                // users with limit 10 gives "已报名3人/限10人".
                if(invitationModel.getLimits() <= 0){
                    detailVH.activity_persion.setText("已报名"+(userList == null ? 0:userList.size())+"人/不限人数");
                }else{
                    detailVH.activity_persion.setText("已报名"+(userList == null ? 0:userList.size())+"人/限"+invitationModel.getLimits()+"人");
                }
                // The cost counts as free when it is null, the literal text "null", "0", or "免费".
                // Otherwise the suffix is appended, so "50" becomes "50¥／线下".
                if(invitationModel.getActivity_cost() == null || invitationModel.getActivity_cost().equals("null") || invitationModel.getActivity_cost().equals("0") || invitationModel.getActivity_cost().equals("免费")){
                    detailVH.activity_cost.setText("免费");
                }else{
                    detailVH.activity_cost.setText(invitationModel.getActivity_cost()+"¥／线下");
                }

                //头像显示
                ImageLoader.getInstance().displayImage(invitationModel.getAvatar(), detailVH.avatar, ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed avatar load falls back to the default avatar drawable.
                        detailVH.avatar.setImageResource(R.drawable.avatar_default);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                detailVH.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null){
                            listener.onUserClick(invitationModel.getAccount());
                        }
                    }
                });

                detailVH.user_name.setText(invitationModel.getName());
                // Codes "0" and "1" pick the label text and color; any other value, including null
                // since the literal is the receiver, hides the label.
                if("0".equals(invitationModel.getSex())){
                    detailVH.user_sex.setVisibility(View.VISIBLE);
                    detailVH.user_sex.setText(context.getResources().getString(R.string.user_sex_man));
                    detailVH.user_sex.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                }else if("1".equals(invitationModel.getSex())){
                    detailVH.user_sex.setVisibility(View.VISIBLE);
                    detailVH.user_sex.setText(context.getResources().getString(R.string.user_sex_woman));
                    detailVH.user_sex.setTextColor(context.getResources().getColor(R.color.woman_red));
                }else{
                    detailVH.user_sex.setVisibility(View.GONE);
                }

                // The label reflects the attention field at bind time; updateView(boolean) rebinds
                // it after a change.
                if(attention){
                    detailVH.attention_state.setText("已关注");
                }else{
                    detailVH.attention_state.setText("+关注");
                }

                detailVH.attention_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null){
                            // The flag passed is the requested new state, the opposite of the
                            // current one: an already followed user sends false.
                            listener.onAttentionClick(invitationModel.getAccount(),attention == false);
                        }
                    }
                });

                detailVH.activity_desc.setText(invitationModel.getActivity_desc());
                break;
            case VIEW_TYPE_TITLE:
                TitleViewHolder titleViewHolder = (TitleViewHolder)holder;
                // The same list size as the detail row's count, shown with 0 when the list is
                // null.
                titleViewHolder.tip_title.setText("已报名（"+(userList != null ? userList.size():0)+"）");
                break;
            case VIEW_TYPE_PLAYER:
                PlayerViewHolder playerViewHolder = (PlayerViewHolder)holder;
                // The container receives the adapter's list reference itself.
                playerViewHolder.userjoinContainer.setUserList(userList);
                break;
            case VIEW_TYPE_PLAYER_EMPTY:
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder)holder;
                // The empty-row text is set in code on every bind.
                emptyViewHolder.empty_text.setText("暂无报名");
                break;
        }
    }

    //---------------------------ViewHolder-------------------------------------------------------
    class BaseViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        public BaseViewHolder(View itemView) {
            super(itemView);
            // Every holder passes through here, so each inflated row goes through
            // MultireSolutionManager.scale once, at creation, before subclasses look up child
            // views.
            MultireSolutionManager.scale(itemView);
            this.itemView = itemView;
        }
    }

    class ImageViewHolder extends BaseViewHolder{
        ImageView imageview;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageview = (ImageView)itemView.findViewById(R.id.imageview);
        }
    }

    class DetailViewHolder extends BaseViewHolder{

        TextView activity_title;
        TextView activity_date;
        TextView activity_views;
        TextView activity_time;
        View btn_view_site;
        TextView activity_address;
        TextView activity_persion;
        TextView activity_cost;

        ImageView avatar;
        TextView user_name;
        TextView user_sex;
        TextView attention_state;

        TextView activity_desc;

        /**
         * Child views are looked up once per holder so binding does no searches.
         */
        public DetailViewHolder(View itemView) {
            super(itemView);
            activity_title = (TextView)itemView.findViewById(R.id.activity_title);
            activity_date = (TextView)itemView.findViewById(R.id.activity_date);
            activity_views = (TextView)itemView.findViewById(R.id.activity_views);
            activity_time = (TextView)itemView.findViewById(R.id.activity_time);
            btn_view_site = itemView.findViewById(R.id.btn_view_site);
            activity_address = (TextView)itemView.findViewById(R.id.activity_address);
            activity_persion = (TextView)itemView.findViewById(R.id.activity_persion);
            activity_cost = (TextView)itemView.findViewById(R.id.activity_cost);

            avatar = (ImageView)itemView.findViewById(R.id.avatar);
            user_name = (TextView)itemView.findViewById(R.id.user_name);
            user_sex = (TextView)itemView.findViewById(R.id.user_sex);
            attention_state = (TextView)itemView.findViewById(R.id.attention_state);
            activity_desc = (TextView)itemView.findViewById(R.id.activity_desc);
        }
    }

    class TitleViewHolder extends BaseViewHolder{
        TextView tip_title;
        public TitleViewHolder(View itemView) {
            super(itemView);
            tip_title = (TextView)itemView.findViewById(R.id.tip_title);
        }
    }

    class PlayerViewHolder extends BaseViewHolder{
        UserjoinContainer userjoinContainer;
        public PlayerViewHolder(View itemView) {
            super(itemView);
            userjoinContainer = (UserjoinContainer)itemView.findViewById(R.id.userjoinContainer);
        }
    }

    class EmptyViewHolder extends BaseViewHolder{
        TextView empty_text;
        public EmptyViewHolder(View itemView) {
            super(itemView);
            empty_text = (TextView)itemView.findViewById(R.id.empty_text);
        }
    }
    
    
    //--------------------------------------------Listener----------------------------------------
    public interface OnInvitationDetailAdapterListener{
        /**
         * flag is the requested follow state, computed at click time as the negation of the
         * current attention flag.
         */
        void onAttentionClick(String account,boolean flag);
        void onUserClick(String account);
        /**
         * Site id and coordinates are passed exactly as the model returns them.
         */
        void onViewSite(String siteId,String latitude,String longitude);
    }

    /**
     * Null until set; every click handler checks it, so clicks do nothing without a listener.
     */
    private OnInvitationDetailAdapterListener listener = null;

    /**
     * Can be called before or after binding, because handlers read the field only when clicked.
     */
    public void setOnInvitationDetailAdapterListener(OnInvitationDetailAdapterListener listener){
        this.listener = listener;
    }
}
