package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.atom.data.NewComments;
import com.netease.pris.atom.data.NewComments.NewComment;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * The quoted floors of a comment, one row per floor, in floor order; a gap the server left out shows
 * as one row of its own.
 */
public class CommentsView extends LinearLayout {

    private Drawable commentBackground;

    public CommentsView(Context context) {
        this(context, null);
    }

    public CommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCommentBackground(Drawable background) {
        commentBackground = background;
        setBackgroundDrawable(background);
    }

    /** A row standing for the floors hidden behind url in the comment at position. */
    public void addHiddenFloorView(String url, LinkedList<NewComment> comments, int position) {
        TextView row = new TextView(getContext());
        row.setText("..." + comments.get(position).getHiddenFloor());
        row.setTag(url);
        addView(row);
    }

    /** The quoted floors: all but the first, which the list row shows itself. */
    public void addFloorViews(List<JSONObject> floors) {
        for (int i = 1; i < floors.size(); i++) {
            JSONObject floor = floors.get(i);
            if (floor == null) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(floor.optInt(NewComments.FLOOR_NUM) + " " + floor.optString("") + ": " + floor.optString(""));
            if (commentBackground != null) {
                row.setBackgroundDrawable(commentBackground.getConstantState().newDrawable());
            }
            addView(row);
        }
    }
}
