/*
 * A list row for choosing a local book to upload to the cloud and setting it public or private.
 * bindBook fills the row from a BookDownloadInfo and sets what is visible. A book larger than
 * maxBookSize shows a size warning and no check mark. Other books show a check mark and, once
 * selected, the public/private toggle. Tapping the row flips book.selected in place and reports
 * the change to the CheckedListener, and tapping the toggle flips book.isEnabled(). The cover
 * comes from getScaledBitmap when that returns a bitmap, otherwise from an asynchronous load, and
 * loadingKey filters out loads meant for an earlier binding.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.activity.SynchronizeLocalBookToCloudActivity;
import com.netease.pris.book.model.BookDownloadInfo;
import com.netease.pris.image.DensityUtil;

/**
 * 表示本地同步的每一本书
 *
 */
public class SynchronizeBookItem extends LinearLayout implements View.OnClickListener {
	//图片
	ShadowImageView bookImage;
	//书名
	LinearLayout bookNameRegion;
	/**
	 * Shows the title inside the cover area when no cover bitmap is available.
	 */
	TextView multiLineNameView;

	//书信息
	TextView nameView;
	TextView sizeView;
	TextView promptView;

	//上传进度
	ProgressBar uploadProgress;
	
	LinearLayout publicRegion;
	Button publicButton;
	
	ImageView chooseImage;

	CheckedListener actionListener;
	
	/**
	 * The default public state, applied to a book when it is bound unselected or when it becomes
	 * selected.
	 */
	boolean publicFlag;
	//数据
	BookDownloadInfo book;
	int iconWidth;
	int iconHeight;
	
	int checkState = 0;
	
	Context context;
	
	public SynchronizeBookItem(Context context) {
		super(context);
		this.context = context;
		initViews();		
	}
	
	/**
	 * Passed to ImageLoader.loadImage and cleared on every cover load; the callback compares
	 * against it to accept only the current request.
	 */
	StringBuilder loadingKey;
	
	private void initViews(){
		loadingKey=new StringBuilder();
		iconWidth=context.getResources().getDimensionPixelSize(R.dimen.trends_square_item_book_icon_width);
		iconHeight=context.getResources().getDimensionPixelSize(R.dimen.trends_square_item_book_icon_height);
		LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout=(RelativeLayout) layoutInflater.inflate(R.layout.synchronize_book_item, null);
		addView(layout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The inflated root receives the row tap, which onClick matches by the
		// relativeLayout_synchronize_item id.
		layout.setOnClickListener(this);
		//书籍封面
		bookImage=(ShadowImageView) layout.findViewById(R.id.imageView_book_pic);
		bookNameRegion = (LinearLayout) layout.findViewById(R.id.linearLayout_book_name_region);
		multiLineNameView = (TextView) layout.findViewById(R.id.multiLineEllipsisTextView_book_name);
		multiLineNameView.setMaxLines(2);
		
		//书名
		nameView = (TextView) layout.findViewById(R.id.textView_book_name);
		sizeView=(TextView)layout.findViewById(R.id.textView_book_size);
		//提示
		promptView=(TextView)layout.findViewById(R.id.textView_prompt);
		
		//进度条
		uploadProgress=(ProgressBar) layout.findViewById(R.id.progressBar_upload);
		
		publicRegion = (LinearLayout) layout.findViewById(R.id.linearLayout_public_region);
		publicRegion.setOnClickListener(this);
		publicButton = (Button) layout.findViewById(R.id.button_public);
		publicButton.setOnClickListener(this);
		
		//选中按钮
		chooseImage = (ImageView) layout.findViewById(R.id.imageView_choose);
	}
	
	//绑定监听
	public void setOnActionListener(CheckedListener listener) {
		this.actionListener = listener;
	}
	
	//设置需要展示的书籍信息
	public void bindBook(BookDownloadInfo book, boolean publicFlag) {
		this.book = book;
		this.publicFlag = publicFlag;
		// Only an unselected book takes the default flag, so a selected book keeps the public
		// choice already made for it.
		if (!book.selected) {
			this.book.setEnabled(this.publicFlag);
		}
		loadBookImage();		
		//设置书名
		nameView.setText(book.title);
		sizeView.setText(DensityUtil.formatSize(book.size));
		//设置提示，这个是需要拼接的字符串
		promptView.setText(context.getString(R.string.single_book_can_not_beyond_size, DensityUtil.formatSize(SynchronizeLocalBookToCloudActivity.maxBookSize)));
		// Example: with maxBookSize 100, a size of 120 shows only the warning and hides both the
		// check mark and the toggle. A size of exactly 100 is still allowed, because the test is
		// strictly greater.
		if (book.size > SynchronizeLocalBookToCloudActivity.maxBookSize) {
			promptView.setVisibility(View.VISIBLE);
			publicRegion.setVisibility(View.GONE);
			chooseImage.setVisibility(View.GONE);
		} else {
			promptView.setVisibility(View.GONE);
			chooseImage.setVisibility(View.VISIBLE);
			//是否被选中
			setChooseViewChecked(book.selected);
			if (book.selected) {
				// 已选中，将上传相关选项显示
				publicRegion.setVisibility(View.VISIBLE);
				// The button text follows the book's own flag, which may differ from publicFlag
				// after the user toggled it.
				if (book.isEnabled()) {
					publicButton.setText(R.string.public_book);
				} else {
					publicButton.setText(R.string.privacy_book);
				}
				
			} else {
				publicRegion.setVisibility(View.GONE);
			}
		}
		
		
	}
	
	
	
	private void loadBookImage() {
		// Clearing the key makes a callback for the previous cover stop matching.
		loadingKey.delete(0, loadingKey.length());
		if (book.coverImage != null && book.coverImage.trim().length() > 0) {
			String l = "file://" + book.coverImage;
			// A non-null bitmap is shown at once; otherwise the title stands in for the cover
			// until the async load answers.
			Bitmap b = ImageLoader.getInstance().getScaledBitmap(l, 2, -1, -1);
			if (b != null) {
				bookImage.setImageBitmap(b);
				bookNameRegion.setVisibility(View.GONE);
				multiLineNameView.setText("");
			} else {
				bookNameRegion.setVisibility(View.VISIBLE);
				multiLineNameView.setText(book.title);
				ImageLoader.getInstance().loadImage(loadingKey, 2, l, loadCallback, 2, 0);
			}
		} else {
			bookNameRegion.setVisibility(View.VISIBLE);
			multiLineNameView.setText(book.title);
		}
	}

	private ImageCallback loadCallback = new ImageCallback() {
		@Override
		public boolean checkRequest(String requester, int index) {
			// Rejects load work whose requester no longer equals the current key, for example
			// after the row is rebound to another book.
			return requester != null && requester.equals(loadingKey.toString());
		}

		@Override
		public void onBitmapLoaded(String url, Bitmap b) {
			// Only a result whose url equals the current key replaces the placeholder, and a null
			// bitmap leaves the title showing.
			if ( url != null && url.equals(loadingKey.toString())) {
				if ( b != null ) {
					bookImage.setImageBitmap(b);
					multiLineNameView.setText("");
					bookNameRegion.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_synchronize_item :
			// Taps on oversize books are ignored, in line with bindBook hiding their check mark.
			if (book.size > SynchronizeLocalBookToCloudActivity.maxBookSize) {
				return;
			} else {
				if (book.selected) {
					book.selected = false;
					setChooseViewChecked(book.selected);
					publicRegion.setVisibility(View.GONE);
					if (actionListener != null)
						actionListener.onBookSelectionChanged(false);
				} else {
					book.selected = true;
					setChooseViewChecked(book.selected);
					publicRegion.setVisibility(View.VISIBLE);
					// Selecting a book again resets its public choice to the default publicFlag.
					book.setEnabled(publicFlag);
					if (publicFlag) {
						publicButton.setText(R.string.public_book);
					} else {
						publicButton.setText(R.string.privacy_book);
					}
					if (actionListener != null)
						actionListener.onBookSelectionChanged(true);
				}
			}
			break;
		case R.id.linearLayout_public_region :
		case R.id.button_public :
			// Flips the book's enabled flag; true is shown as public and false as private, as in
			// bindBook.
			book.setEnabled(book.isEnabled() ? false : true);
			if (book.isEnabled()) {
				publicButton.setText(R.string.public_book);
			} else {
				publicButton.setText(R.string.privacy_book);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Picks the pressed or normal select drawable from the current skin, so the check mark follows
	 * skin changes.
	 */
	public void setChooseViewChecked(boolean checked) {
		if (checked) {
			chooseImage.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.logon_btn_select_press));
		} else {
			chooseImage.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.logon_btn_select_normal));
		}
	}
}
