/*
 * Builds a bar that offers to follow a book's author, with an avatar, a tag icon, a name and add
 * and close buttons, inflated from its own layout into this RelativeLayout. Clicks on its parts
 * are mapped to the three calls of a PageActionListener, applyTheme repaints it from the current
 * skin, and setAuthorInfo fills in the name and avatar.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

public class BookFollowAuthorView extends RelativeLayout implements
		View.OnClickListener {

	private UrlImageView avatarImage;
	private TextView nameText;
	private Button addButton;
	private Button closeButton;
	private ImageView tagIcon;
	private PageActionListener followListener;
	private final Context context;
	private RelativeLayout contentLayout;

	public BookFollowAuthorView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public BookFollowAuthorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Inflates with a null parent and then adds the result to this view, filling it in both
		// directions; every lookup below depends on the ids in that layout.
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view = (RelativeLayout) layoutInflater
				.inflate(R.layout.book_follow_author_view, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.addView(view, params);
		contentLayout = (RelativeLayout) findViewById(R.id.read_book_follow_author_layout);
		// The content layout is given this listener as well, but onClick has no case for its id,
		// so a click on the background is taken up without any action.
		contentLayout.setOnClickListener(this);
		avatarImage = (UrlImageView) findViewById(R.id.book_follow_author_Image);
		// The five values are passed to UrlImageView as given; their effect is defined there.
		avatarImage.setProperty(1, -1, -1, 1, 0);
		tagIcon = (ImageView) findViewById(R.id.book_follow_author_tag_icon);
		nameText = (TextView) findViewById(R.id.book_follow_author_text);
		addButton = (Button) findViewById(R.id.book_follow_author_add);
		closeButton = (Button) findViewById(R.id.book_follow_author_close);
		addButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		avatarImage.setOnClickListener(this);
		tagIcon.setOnClickListener(this);
		nameText.setOnClickListener(this);
	}

	/**
	 * Each colour and drawable is resolved through SkinManager on every call, so calling this
	 * again after a skin change repaints the bar.
	 */
	public void applyTheme() {
		contentLayout.setBackgroundColor(SkinManager.getInstance(context)
				.getSkinColor(R.color.color_f5f5f5));
		tagIcon.setImageDrawable(SkinManager.getInstance(context)
				.getSkinDrawable(R.drawable.read_book_follow_autor_tags));
		nameText.setTextColor(SkinManager.getInstance(context).getSkinColor(
				R.color.read_book_follow_author_text_color));
		addButton.setBackgroundResource(SkinManager.getInstance(context)
				.resolveSkinId(R.drawable.subsinfo_btn_text_pink_selector));
		addButton.setTextColor(SkinManager.getInstance(context).getSkinColor(
				R.color.subsinfo_btn_pink_text_color));
		closeButton.setBackgroundResource(SkinManager.getInstance(context)
				.resolveSkinId(R.drawable.follow_author_icon_close));
	}

	public void setFollowAuthorViewClickListener(PageActionListener listener) {
		followListener = listener;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, every click does nothing.
		if (followListener != null) {
			switch (v.getId()) {
			// The avatar, tag icon and name all lead to onActionCancel, add leads to onActionStart
			// and close to onActionStop.
			case R.id.book_follow_author_Image:
			case R.id.book_follow_author_tag_icon:
			case R.id.book_follow_author_text:
				followListener.onActionCancel();
				break;
			case R.id.book_follow_author_add:
				followListener.onActionStart();
				break;
			case R.id.book_follow_author_close:
				followListener.onActionStop();
				break;
			}
		}
	}

	public void setAuthorInfo(String authorName, String iconUrl) {
		nameText.setText(authorName);
		// Fake bold is set on the text paint, so the name is drawn bold whatever the layout's
		// typeface.
		nameText.getPaint().setFakeBoldText(true);
		// An empty or null URL shows the skin's no-avatar drawable instead of starting a load.
		if (!TextUtils.isEmpty(iconUrl)) {
			avatarImage.setIconUrl(iconUrl);
		} else {
			avatarImage.setImageDrawable(SkinManager.getInstance(context)
					.getSkinDrawable(R.drawable.no_avatar));
		}
	}
}
