/*
 * Feeds a ViewPager four login guide pages, each inflated fresh from one layout and filled with
 * the image, title, text and page dot for its position. Every page has a login button that opens
 * LoginCollectionActivity from the owning CommentListFragment's activity. instantiateItem adds
 * each view to the container and returns the view itself as the page key, destroyItem removes it,
 * and isViewFromObject matches by identity.
 */
package com.netease.pris.fragments;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.LoginCollectionActivity;

class LoginGuideAdapter extends PagerAdapter {
    final CommentListFragment fragment;

    public LoginGuideAdapter(CommentListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // Must match the cases in createGuideView; a position without a case would show the
        // layout's default contents.
        return 4;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the view itself, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // PagerAdapter's default reports POSITION_UNCHANGED, so existing pages are not rebuilt on
        // notifyDataSetChanged.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createGuideView(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private View createGuideView(int position) {
        View view = null;

        // Inflated without a parent; instantiateItem adds the view to the pager container
        // afterwards.
        final LayoutInflater inflater = LayoutInflater.from(fragment.activity);
        view = inflater.inflate(R.layout.social_readcircle_logout_guide_layout, null, false);
        ImageView guideImage = (ImageView)view.findViewById(R.id.guide_image);
        TextView guideTitle = (TextView)view.findViewById(R.id.guide_title);
        TextView guideContent = (TextView)view.findViewById(R.id.guide_content);
        TextView btnLogin = (TextView)view.findViewById(R.id.login_btn);
        ImageView guide_iv = (ImageView)view.findViewById(R.id.index_iv);
        btnLogin.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                LoginCollectionActivity.startDefault(fragment.activity);
            }
        });
        // The position picks matching image, title, body and dot; for example position 2 uses
        // pic3, title3, content3 and dot3.
        switch (position) {
            case 0:
                guideImage.setImageResource(R.drawable.friends_logon_guide_pic1);
                guideTitle.setText(R.string.read_circle_login_guide_title1);
                guideContent.setText(R.string.read_circle_login_guide_content1);
                guide_iv.setImageResource(R.drawable.friends_logon_guide_dot1);
                break;
            case 1:
                guideImage.setImageResource(R.drawable.friends_logon_guide_pic2);
                guideTitle.setText(R.string.read_circle_login_guide_title2);
                guideContent.setText(R.string.read_circle_login_guide_content2);
                guide_iv.setImageResource(R.drawable.friends_logon_guide_dot2);
                break;
            case 2:
                guideImage.setImageResource(R.drawable.friends_logon_guide_pic3);
                guideTitle.setText(R.string.read_circle_login_guide_title3);
                guideContent.setText(R.string.read_circle_login_guide_content3);
                guide_iv.setImageResource(R.drawable.friends_logon_guide_dot3);
                break;
            case 3:
                guideImage.setImageResource(R.drawable.friends_logon_guide_pic4);
                guideTitle.setText(R.string.read_circle_login_guide_title4);
                guideContent.setText(R.string.read_circle_login_guide_content4);
                guide_iv.setImageResource(R.drawable.friends_logon_guide_dot4);
                break;
        }
        return view;
    }

}
