/*
 * Holds the widgets of one profile view: avatar, name, badges, status texts, and optional count,
 * title, image, text-pair and last rows. It also holds an image callback and the CacheTabUri it
 * belongs to.
 */
package com.netease.social.activity.action;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.ShadowImageView;
import com.netease.image.RequestCallback;
import com.netease.pris.activity.view.UrlImageView;

class ProfileViewHolder{
    ShadowImageView avatar;
    TextView nameText;
    ImageView vipIcon;
    ImageView levelIcon;
    TextView authText;
    TextView stateText;
    TextView followText;
    TextView editText;

    View countRow;
    TextView countText;

    View firstPlainRow;

    View secondPlainRow;
    View thirdPlainRow;

    View titleRow;
    TextView titleText;

    View imageRow;
    UrlImageView urlImage;

    View secondImageRow;
    UrlImageView urlImage2;


    View textPairRow;
    TextView firstPairText;
    TextView secondPairText;

    View lastRow;
    TextView lastRowText;

    RequestCallback imageLoader;

    /**
     * Only this field is fixed at construction; outside code assigns all the package-private
     * widget fields.
     */
    final CacheTabUri parent;
    ProfileViewHolder(CacheTabUri target){
        this.parent = target;
    }
}
