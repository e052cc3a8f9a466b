/*
 * Keeps one checked button among the view's children. After inflation each child is cast to
 * NeteaseRadioButton, given this group as its click listener and stored in radioButtons. A click,
 * or checkById, walks that list, checks the button whose id matches, unchecks the rest and
 * notifies the listener for the match. clearChecked unchecks all buttons without notifying. Only
 * children present at inflation are tracked.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Single-choice group built from its NeteaseRadioButton children. It reports selections through
 * RadioGroupListener.
 */
public class NeteaseRadioGroup extends LinearLayout implements View.OnClickListener{
    /**
     * Optional. A null listener just skips the notification.
     */
    private RadioGroupListener checkedChangeListener;
    
    private ArrayList<NeteaseRadioButton>   radioButtons = new ArrayList<NeteaseRadioButton>();

    public NeteaseRadioGroup(Context context) {
        super(context);
    }

    public NeteaseRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
   
    public void setOnCheckedChangeListener(
            RadioGroupListener listener) {
        checkedChangeListener = listener;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = this.getChildCount();
        for(int i = 0; i < count; ++i){        
            // Every child must be a NeteaseRadioButton, or this cast throws ClassCastException
            // while inflating.
            NeteaseRadioButton radioButton = (NeteaseRadioButton)this.getChildAt(i);
            radioButton.setOnClickListener(this);
            radioButtons.add(radioButton);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    @Override
    public void onClick(View v){
        // The loop bound is the live child count, while the buttons come from radioButtons. The
        // view must therefore have no more children than the list holds.
        int count = this.getChildCount();
        int checkedId = v.getId();
        for(int i = 0; i< count; ++i){
            NeteaseRadioButton radioButton = radioButtons.get(i);
            // If several buttons share the clicked id, each one is checked and the listener fires
            // once per match.
            if(checkedId == radioButton.getId()){
                radioButton.setChecked(true);
                if (checkedChangeListener!=null)
                    checkedChangeListener.onCheckedChanged(this, checkedId);
            }
            else {
                radioButton.setChecked(false);
            }
        }
    }
    
    /**
     * Selects a button from code, matching and notifying as onClick does, but bounded by the
     * tracked list size. An id with no matching button unchecks every button and never calls the
     * listener.
     */
    public void checkById(int id){
        int count = radioButtons.size();
        for(int i = 0; i< count; ++i){
            NeteaseRadioButton radioButton = radioButtons.get(i);
            if(id == radioButton.getId()){
                radioButton.setChecked(true);
                if (checkedChangeListener!=null)
                    checkedChangeListener.onCheckedChanged(this, id);
            } else {
                radioButton.setChecked(false);
            }
        }
    }

    /**
     * Unlike checkById, this never calls the listener.
     */
    public void clearChecked() {
        int count = radioButtons.size();
        for(int i = 0; i< count; ++i){
            NeteaseRadioButton radioButton = radioButtons.get(i);
            radioButton.setChecked(false);
        }
    }
}
