/*
 * A read-only row that shows a book's cloud upload progress. It reuses the synchronize_book_item
 * layout, hides the check mark, public toggle and size warning, and shows the progress bar.
 * setWBook binds the book and calls refreshState, which maps book.status onto the bar and labels.
 * showProgress and showFinished can also be called directly as an upload moves on. book.pageCount
 * is used as the upload percentage.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.book.model.BookDownloadInfo;
import com.netease.pris.image.DensityUtil;

public class SynchronizeBookProgressItem extends LinearLayout {
	//图片
	ShadowImageView bookImage;
	//书名
	LinearLayout bookNameRegion;
	TextView multiLineNameView;

	//书信息
	TextView nameView;
	TextView sizeView;
	TextView promptView;

	//上传进度
	ProgressBar uploadProgress;
	
	LinearLayout publicRegion;
	
	ImageView chooseImage;

	ImageView uploadFinishImage;
	TextView uploadPercentView;
	
	//数据
	BookDownloadInfo book;
	int iconWidth;
	int iconHeight;
	
	Context context;
	
	public SynchronizeBookProgressItem(Context context) {
		super(context);
		this.context = context;
		initViews();		
	}
		
	private void initViews(){
		iconWidth=context.getResources().getDimensionPixelSize(R.dimen.trends_square_item_book_icon_width);
		iconHeight=context.getResources().getDimensionPixelSize(R.dimen.trends_square_item_book_icon_height);
		LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout=(RelativeLayout) layoutInflater.inflate(R.layout.synchronize_book_item, null);
		addView(layout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Uses a fixed skin background colour, because this row has no click handling to change
		// it.
		layout.setBackgroundColor(SkinManager.getInstance(context).getSkinColor(R.color.local_synchronize_book_item_background_normal_color));
		//书籍封面
		bookImage=(ShadowImageView) layout.findViewById(R.id.imageView_book_pic);
		bookNameRegion = (LinearLayout) layout.findViewById(R.id.linearLayout_book_name_region);
		multiLineNameView = (TextView) layout.findViewById(R.id.multiLineEllipsisTextView_book_name);
		multiLineNameView.setMaxLines(2);
		
		publicRegion = (LinearLayout) layout.findViewById(R.id.linearLayout_public_region);
		// The selection and public controls of the shared layout are hidden, since this row only
		// reports progress.
		publicRegion.setVisibility(View.GONE);
		
		//选中按钮
		chooseImage = (ImageView) layout.findViewById(R.id.imageView_choose);
		chooseImage.setVisibility(View.GONE);
		
		//书名
		nameView = (TextView) layout.findViewById(R.id.textView_book_name);
		sizeView=(TextView)layout.findViewById(R.id.textView_book_size);
		//提示
		promptView=(TextView)layout.findViewById(R.id.textView_prompt);
		promptView.setVisibility(View.GONE);
		
		//进度条
		uploadProgress=(ProgressBar) layout.findViewById(R.id.progressBar_upload);
		uploadProgress.setVisibility(View.VISIBLE);
		uploadProgress.setProgressDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.synchronize_book_item_progressbar_color));
		
		uploadFinishImage = (ImageView)layout.findViewById(R.id.imageView_upload_finish);
		uploadFinishImage.setVisibility(View.GONE);
		
		uploadPercentView = (TextView)layout.findViewById(R.id.textView_upload_percent);
		uploadPercentView.setVisibility(View.GONE);
	}
	
	//设置需要展示的书籍信息
	public void setWBook(BookDownloadInfo book) {
		this.book = book;
		loadBookImage();		
		//设置书名
		nameView.setText(this.book.title);
		sizeView.setText(DensityUtil.formatSize(this.book.size));
		refreshState();
	}

	private void loadBookImage() {
		// The cover path is prefixed into a file URI for the loader.
		String l = "file://" + book.coverImage;
		if ( l != null && l.trim().length() > 0) {
			Bitmap b = ImageLoader.getInstance().getScaledBitmap(l, 2, -1, -1);
			if (b != null) {
				bookImage.setImageBitmap(b);
				bookNameRegion.setVisibility(View.GONE);
				multiLineNameView.setText("");
			} else {
				bookNameRegion.setVisibility(View.VISIBLE);
				multiLineNameView.setText(book.title);
			}
		} else {
			bookNameRegion.setVisibility(View.VISIBLE);
			multiLineNameView.setText(book.title);
		}
	}
	
	/**
	 * Branches on book.status: 0 resets, 1 shows progress, 2 shows completion, -1 shows the
	 * failure text and 3 shows the already-exists text. Any other value leaves the views
	 * unchanged.
	 */
	public void refreshState() {
		if (book.status == 0) {
			//重置状态
			uploadProgress.setProgress(0);
			uploadFinishImage.setVisibility(View.GONE);
			uploadPercentView.setVisibility(View.GONE);
		} else if (book.status == 1) {
			//进行中状态，设置完成进度
			showProgress();
		} else if (book.status == 2) {
			//显示完成
			showFinished();
		} else if (book.status == -1) {
			// A failed upload keeps the bar at the progress it reached and shows the failure text
			// in place of a percentage.
			uploadProgress.setProgress(book.pageCount);
			uploadFinishImage.setVisibility(View.GONE);
			uploadPercentView.setVisibility(View.VISIBLE);
			uploadPercentView.setText(R.string.synchronize_one_book_fail);
		} else if (book.status == 3) {
			// A book that already exists gets a full bar and the exists message, but no finish
			// icon.
			uploadProgress.setProgress(100);
			uploadFinishImage.setVisibility(View.GONE);
			uploadPercentView.setVisibility(View.VISIBLE);
			uploadPercentView.setText(R.string.synchronize_one_book_exist);
		}
	}
	
	//显示完成，需要更新完成圈；
	public void showFinished() {
		uploadProgress.setProgress(100);
		uploadFinishImage.setVisibility(View.VISIBLE);
		uploadPercentView.setVisibility(View.GONE);
	}
	
	//显示上传进度，需要更新进度
	public void showProgress() {
		// Example: pageCount 45 sets the bar to 45 and the label to "45%", with 100 counting as
		// full as in showFinished.
		uploadProgress.setProgress(book.pageCount);
		uploadFinishImage.setVisibility(View.GONE);
		uploadPercentView.setVisibility(View.VISIBLE);
		uploadPercentView.setText(book.pageCount + "%");
	}
	
	/**
	 * Lets the owner match a row to a book; it must not be called before setWBook, since book
	 * would still be null.
	 */
	public String getBookId() {
		return book.bookId;
	}

}
