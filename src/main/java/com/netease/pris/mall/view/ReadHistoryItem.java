/*
 * Shows a reading-history entry with its title, author and a friendly read time, and lays out the
 * first row differently from the others.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.ReadHistory;

public class ReadHistoryItem extends RelativeLayout{
    private Context context;
    
    private TextView titleView;
    private TextView authorView;
    private TextView timeView;
    
    public ReadHistoryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
        
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.read_history_title);
        authorView = (TextView) findViewById(R.id.read_history_author);
        timeView = (TextView) findViewById(R.id.read_history_time);
    }
    
    /**
     * Index 0 keeps the title on one line and shows the author; every other index allows a
     * two-line title and hides the author.
     */
    public void bind(ReadHistory rh, int index){
       if(index == 0){
           titleView.setSingleLine();
           authorView.setVisibility(View.VISIBLE);
           titleView.setText(rh.getTitle());
           // A null author skips setText, so the author view keeps whatever text it last held.
           if(null != rh.getBookAuthor()){
               authorView.setText(rh.getBookAuthor());
           }
           // The stored read time is turned into display text by DateTimeUtils.formatFriendlyTime
           // in both branches.
           timeView.setText(DateTimeUtils.formatFriendlyTime(context, rh.getReadtime()));
           
       }
       else{
           titleView.setText(rh.getTitle());
           titleView.setSingleLine(false);
           titleView.setMaxLines(2);
           authorView.setVisibility(View.GONE);
           timeView.setText(DateTimeUtils.formatFriendlyTime(context, rh.getReadtime()));
       }
            
    }

}
