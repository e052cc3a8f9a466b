/*
 * Full-screen crop editor for one PDF page. It inflates the crop layout and wires its buttons to a
 * shared PdfTailorClickListener. It also registers a PdfTailorLayoutListener, which records the
 * content size and starts page rendering; the selection overlay starts hidden. The package-level
 * fields are state shared with those helpers and the render task. The crop points passed in set
 * the initial mode: none hides the restore button and divider, and eight turns symmetry on.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.book.manager.PDFCore;

public class PdfTailorView extends FrameLayout {
	int pageIndex;
	RelativeLayout contentLayout;
	ImageView pdfImage;
	TailorView tailor;
	boolean symmetryChosen = false;
	/**
	 * Clicks are ignored until this becomes true.
	 */
	boolean ready = false;
	int viewWidth;
	int viewHeight;
	int pageWidth;
	int pageHeight;
	float cropScale;
	PointF cropOrigin;
	Context context;
	PDFCore pdfCore;
	Bitmap pageBitmap;
	private float[] cropPoints;
	/**
	 * Receives the crop text and the close signal from the click listener.
	 */
	TextInputListener tailorListener;

	private Button reductionButton;
	private View symmetryView;
	private ImageView symmetryIcon;
	private ImageView cancelIcon;
	private ImageView confirmIcon;

	/**
	 * Field initialisers run before the constructor body, so this listener exists when initViews
	 * registers it.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new PdfTailorLayoutListener(
			this);

	/**
	 * cropPoints must not be null because initViews reads its length.
	 */
	public PdfTailorView(Context context, PDFCore core, int pageIndex,
			float[] cropPoints) {
		super(context);
		this.context = context;
		pdfCore = core;
		this.pageIndex = pageIndex;
		this.cropPoints = cropPoints;
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.pdf_tailor, null);
		FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		addView(root, rootLp);

		contentLayout = (RelativeLayout) root
				.findViewById(R.id.relativeLayout_tailor);
		contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				layoutListener);

		pdfImage = (ImageView) root.findViewById(R.id.imageView_pdf);

		tailor = (TailorView) root.findViewById(R.id.tailorView);
		tailor.setVisibility(View.GONE);

		reductionButton = (Button) root.findViewById(R.id.button_reduction);
		reductionButton.setOnClickListener(clickListener);

		View lineView = root.findViewById(R.id.view_line);

		symmetryView = root.findViewById(R.id.linearLayout_symmetry);
		symmetryView.setOnClickListener(clickListener);
		symmetryIcon = (ImageView) root.findViewById(R.id.imageView_symmetry);

		cancelIcon = (ImageView) root.findViewById(R.id.imageView_cancel);
		cancelIcon.setOnClickListener(clickListener);

		confirmIcon = (ImageView) root.findViewById(R.id.imageView_confirm);
		confirmIcon.setOnClickListener(clickListener);
		
		// Any other length, such as 4, keeps symmetry off and the restore button shown.
		if (cropPoints.length == 0) {
			// 没有裁切区域时，隐藏还原按钮和分隔线
			reductionButton.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		} else if (cropPoints.length == 8) {
			// 两半对称页面，默认选中双页模式
			setSymmetryChoose(true);
		}
	}

	/**
	 * Updates both the flag that the confirm handler reads and the icon drawn from the current
	 * skin.
	 */
	final void setSymmetryChoose(boolean choose) {
		if (choose) {
			symmetryChosen = true;
			symmetryIcon
					.setImageDrawable(SkinManager.getInstance(context)
							.getSkinDrawable(R.drawable.pdf_symmetry_ic_press));
		} else {
			symmetryChosen = false;
			symmetryIcon
					.setImageDrawable(SkinManager
							.getInstance(context)
							.getSkinDrawable(R.drawable.pdf_symmetry_ic_normal));
		}
	}

	/**
	 * Although declared after the constructor, this is a field initialiser, so it is assigned
	 * before initViews and the buttons get a non-null listener.
	 */
	private final View.OnClickListener clickListener = new PdfTailorClickListener(
			this);

	public void setOnTailorListener(TextInputListener l) {
		tailorListener = l;
	}

}
