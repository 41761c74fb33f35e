/*
 * Holds the views of one article row in the site detail list: author avatar, name and time, title,
 * an image container, praise and comment counts, the praise, comment and more buttons, and a
 * comment area. All lookups happen once in the constructor, so binding code reaches the views
 * through public fields without searching the row again.
 */
package com.lansano.fly.activity.main.site.detail.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.widget.main.circle.ImgContainerView;

public class ArticleViewHolder extends DetailViewHolder {

    public View root;
    public ImageView avatar;
    public TextView name;
    public TextView time;
    public TextView title;
    public ImgContainerView imgContainerView;
    public TextView praise_numbers;
    public TextView btn_praise;
    public TextView btn_comment;
    public TextView btn_more;
    public TextView comment_number;
    public TextView comment;
    public View comment_layout;

    public ArticleViewHolder(View itemView) {
        super(itemView);
        // root is the same view as itemView, so the lookups below that go through root search the
        // same row tree as those through itemView.
        this.root = itemView;
        this.imgContainerView = (ImgContainerView) itemView.findViewById(R.id.imgContainerView);
        this.avatar = (ImageView) itemView.findViewById(R.id.avatar);
        this.name = (TextView) itemView.findViewById(R.id.name);
        this.time = (TextView) itemView.findViewById(R.id.time);
        this.title = (TextView) itemView.findViewById(R.id.title);
        this.praise_numbers = (TextView) itemView.findViewById(R.id.praise_numbers);


        this.btn_praise = (TextView) root.findViewById(R.id.btn_praise);
        this.btn_comment = (TextView) root.findViewById(R.id.btn_comment);
        this.btn_more = (TextView) root.findViewById(R.id.btn_more);
        this.praise_numbers = (TextView) root.findViewById(R.id.praise_numbers);

        this.comment_layout = root.findViewById(R.id.comment_layout);
        this.comment = (TextView) root.findViewById(R.id.comment);
        this.comment_number = (TextView) root.findViewById(R.id.comment_number);
    }
}
