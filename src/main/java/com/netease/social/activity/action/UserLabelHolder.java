/*
 * Builds and fills a profile section showing a self-introduction and a list of labels. getView
 * inflates the layout once and must run before bind; until then bind does nothing. bind shows the
 * intro on a label background, or a placeholder string with no background. It then hands the
 * cleaned labels to the LabelView, or shows the empty-label text when none remain.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.social.widget.LabelView;

import java.util.ArrayList;

public class UserLabelHolder {
    private final int layoutId = R.layout.social_banner_user_label;
    private Context context;
    private View rootView;

    public TextView label1;
    public TextView label2;
    public TextView selfIntroduce;
    public LabelView labelList;
    public TextView labelEmpty;

    public UserLabelHolder(Context context){
        this.context = context;
    }

    public View getView(){
        if (rootView == null){
            rootView = LayoutInflater.from(context).inflate(layoutId, null, false);
            label1 = (TextView)rootView.findViewById(R.id.label1);
            label2 = (TextView)rootView.findViewById(R.id.label2);
            selfIntroduce = (TextView)rootView.findViewById(R.id.self_introduce);
            labelList = (LabelView)rootView.findViewById(R.id.label_list);
            labelEmpty = (TextView)rootView.findViewById(R.id.label_empty);
            rootView.setTag(this);
        }

        return  rootView;
    }

    public void bind(AppUserProfileInfo info)
    {
        if (rootView == null || info == null){
            return;
        }

        //self intro
        String intro = info.getIntro();
        // A null or empty intro shows the empty-content string, and background resource 0 removes
        // the background.
        if (intro != null && !TextUtils.isEmpty(intro)){
            selfIntroduce.setText(intro);
            selfIntroduce.setBackgroundResource(R.drawable.social_banner_label_bg);
        }
        else{
            selfIntroduce.setText(R.string.banner_content_empty);
            selfIntroduce.setBackgroundResource(0);
        }

        ArrayList<String> labels = null;
        String[] ls = info.getLabels();
        if (ls != null && ls.length > 0){
            // Each label is trimmed and blank ones are dropped, so " a ", "" and "b" give "a" and
            // "b".
            labels = new ArrayList<String>(ls.length);
            for (int i = 0; i < ls.length; i++){
                String label = ls[i].trim();
                if (!TextUtils.isEmpty(label)){
                    labels.add(label);
                }
            }
        }

        // When every label was blank the list counts as empty, the same as a null or empty array.
        if (labels != null && labels.size() > 0){
            labelEmpty.setVisibility(View.GONE);
            labelList.setVisibility(View.VISIBLE);
            String[] array = new String[labels.size()];
            labels.toArray(array);
            labelList.setLabels(array);
        }
        else{
            labelEmpty.setVisibility(View.VISIBLE);
            labelList.setVisibility(View.GONE);
        }
    }
}
