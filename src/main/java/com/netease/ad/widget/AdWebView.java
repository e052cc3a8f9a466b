/*
 * Builds a full-screen vertical layout with a web content area on top and a toolbar table below it
 * holding four square buttons: back, forward, refresh and exit. The constructor creates the web
 * content with this view as its page listener, then creates the buttons and then places them in
 * the table. Clicks go to AdWebViewClickListener, which reads iWebContent and host directly. After
 * each page load, onPageFinished fades the back and forward buttons when there is no history.
 * onBackKey gives the host a double-press exit through the static pressDouble counter.
 */
package com.netease.ad.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.netease.ad.document.AdSize;
import com.netease.ad.document.ImageResource;
import com.netease.ad.tool.Tools;
import com.netease.ad.webkit.AdWebViewContent;

public class AdWebView extends LinearLayout implements AdWebViewContent.PageEventListener
{

	@Override
	public void onPageFinished()
	{
		// Called by AdWebViewContent, which got this view as its listener, after a page finishes.
		// Full opacity marks a usable back or forward button and 128 of 255 a disabled one; the
		// table is invalidated so the buttons redraw.
		if (iWebContent.canGoBack())
			iBack.getBackground().setAlpha(255);
		else
			iBack.getBackground().setAlpha(128);
		if (iWebContent.canGoForward())
			iForward.getBackground().setAlpha(255);
		else
			iForward.getBackground().setAlpha(128);
		table.invalidate();
	}

	private View iBack, iForward, iRefresh, iList;
	ImageResource imageResource = new ImageResource();
	/**
	 * Static, so the count is shared by every AdWebView. It counts back presses made with no page
	 * history and is reset by LoadURL, setBackKeyDoubleON and the second press in onBackKey.
	 */
	static int pressDouble = 0;

	Activity host;
	TableLayout table;

	AdWebViewContent iWebContent;
	/**
	 * AdWebViewClickListener switches on the literal values 100 to 104, so a change here needs the
	 * same change there.
	 */
	private static final int	ID_BACK			= 100;
	private static final int	ID_FORWARD		= 101;
	private static final int	ID_REFRESH		= 102;
	private static final int	ID_DOWNLIST		= 103;
	private static final int	ID_APP			= 104;

	public AdWebView(Activity activity)
	{
		super(activity);
		this.host = activity;
		LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		this.setLayoutParams(p);
		this.setBackgroundColor(0xFFCCCCCC);
		this.setOrientation(LinearLayout.VERTICAL);
		// The web area has weight 1, so it takes whatever height the toolbar table below it
		// leaves.
		LinearLayout layoutWebSpace = new LinearLayout(activity);
		LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		spaceParams.weight = 1;
		layoutWebSpace.setLayoutParams(spaceParams);
		iWebContent = new AdWebViewContent(activity, this);
		iWebContent.setLayoutParams(p);
		layoutWebSpace.addView(iWebContent);
		table = new TableLayout(activity);
		LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		table.setLayoutParams(tableParams);
		// Buttons must exist before setTableView, which places iBack, iForward, iRefresh and iList
		// into the table.
		setButtonView();
		setTableView();
		addView(layoutWebSpace);
		addView(table);
		
		// Sets the starting opacity of the back and forward buttons from the history state before
		// any page loads.
		if (iWebContent.canGoBack())
			iBack.getBackground().setAlpha(0);
		else
			iBack.getBackground().setAlpha(128);
		if (iWebContent.canGoForward())
			iForward.getBackground().setAlpha(0);
		else
			iForward.getBackground().setAlpha(128);
	}

	private void setButtonView()
	{
		AdWebViewClickListener listener = new AdWebViewClickListener(this);
		// Button side is 0.6 of AdSize.heigh, so a height of 100 gives 60 pixels; icons are
		// prepared at four fifths of that, 48.
		int buttonViewH = (int) (0.6 * AdSize.heigh);

		imageResource.init(buttonViewH * 4 / 5);

		iBack = new View(host.getApplicationContext());
		iBack.setId(ID_BACK);
		iBack.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		iBack.setOnClickListener(listener);
		Bitmap map = imageResource.getIBackImg();
		iBack.setBackgroundDrawable(new BitmapDrawable(map));

		iForward = new View(host.getApplicationContext());
		iForward.setId(ID_FORWARD);
		iForward.setOnClickListener(listener);
		iForward.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		BitmapDrawable d1 = new BitmapDrawable(imageResource
				.getIForwardImg());
		iForward.setBackgroundDrawable(d1);

		iRefresh = new View(host.getApplicationContext());
		iRefresh.setId(ID_REFRESH);
		iRefresh.setOnClickListener(listener);
		iRefresh.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		BitmapDrawable d2 = new BitmapDrawable(imageResource
				.getIRefreshImg());
		iRefresh.setBackgroundDrawable(d2);

		
		// The fourth button carries ID_APP, which the click listener handles by finishing the host
		// activity, and it shows the exit image.
		iList = new View(host.getApplicationContext());
		iList.setId(ID_APP);
		iList.setOnClickListener(listener);
		iList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		BitmapDrawable d3 = new BitmapDrawable(imageResource
				.getIExitImg());
		iList.setBackgroundDrawable(d3);

	}

	private void setTableView()
	{

		// Uses the same size formula as setButtonView. The gradient runs from dark gray to black
		// over that height, and CLAMP keeps black below it.
		int buttonViewH = (int) (0.6 * AdSize.heigh);
		RectShape rect = new RectShape();
		final ShapeDrawable sd = new ShapeDrawable(rect);
		Shader shader = new LinearGradient(0f, 0f, 0, buttonViewH,
				Color.DKGRAY, Color.BLACK, Shader.TileMode.CLAMP);
		sd.getPaint().setShader(shader);
		table.setBackgroundDrawable(sd);

		// 10 dp converted to pixels, used as the margin on every side of each cell.
		int padding = Tools.getPixelByDip(host, 10);
		// Stretching lets the four cells spread across the full table width.
		table.setStretchAllColumns(true);

		TableRow.LayoutParams params1 = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		params1.column = 0;

		TableRow.LayoutParams params2 = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		params2.column = 0;

		TableRow.LayoutParams params3 = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		params3.column = 0;

		TableRow.LayoutParams params4 = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		params4.column = 0;

		params1.setMargins(padding, padding, padding, padding);
		params2.setMargins(padding, padding, padding, padding);
		params3.setMargins(padding, padding, padding, padding);
		params4.setMargins(padding, padding, padding, padding);

		TableRow tableRow = new TableRow(host);

		// Each button is centred at a fixed square size inside its own RelativeLayout, so a wider
		// cell does not widen the button.
		RelativeLayout tempLayout1 = new RelativeLayout(host);
		RelativeLayout.LayoutParams iBackParams = new RelativeLayout.LayoutParams(
				buttonViewH, buttonViewH);
		iBackParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		tempLayout1.addView(iBack, iBackParams);
		tableRow.addView(tempLayout1, params1);

		RelativeLayout tempLayout2 = new RelativeLayout(host);
		RelativeLayout.LayoutParams iForwardParams = new RelativeLayout.LayoutParams(
				buttonViewH, buttonViewH);
		iForwardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		tempLayout2.addView(iForward, iForwardParams);
		tableRow.addView(tempLayout2, params2);

		RelativeLayout tempLayout3 = new RelativeLayout(host);
		RelativeLayout.LayoutParams iRefreshParams = new RelativeLayout.LayoutParams(
				buttonViewH, buttonViewH);
		iRefreshParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		tempLayout3.addView(iRefresh, iRefreshParams);
		tableRow.addView(tempLayout3, params3);

		
		RelativeLayout tempLayout5 = new RelativeLayout(host);
		RelativeLayout.LayoutParams iDownListParams = new RelativeLayout.LayoutParams(
				buttonViewH, buttonViewH);
		iDownListParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		tempLayout5.addView(iList, iDownListParams);
		tableRow.addView(tempLayout5, params4);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				buttonViewH, buttonViewH);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);

		TableLayout.LayoutParams params = new TableLayout.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		// The single row of four cells is the table's only child.
		table.addView(tableRow, params);
	}

	public View getView()
	{
		return this;
	}
	
	public void LoadURL(String url)
	{
		// Resets the back-key count for the new page. The load is posted to the web content's
		// queue so it runs on that view's UI thread, whatever thread calls this.
		pressDouble = 0;
			iWebContent.post(new Runnable()
			{
				public void run()
				{
					iWebContent.loadUrl(url);
				}
			});
	}

	public boolean onBackKey()
	{// pressDouble为0，就直接return true
		// Returns true when the key was consumed. With history it goes back. Without history, the
		// first press sees 0, raises the count to 1, shows a toast and returns true. The next
		// press sees 1, resets the count to 0 and returns false so the caller can handle the key.
		boolean ret = true;
		if (iWebContent.canGoBack())
			iWebContent.goBack();
		else if (pressDouble++ == 0)
			Toast.makeText(host, "再次按键返回", 600).show();
		else
		{
			pressDouble = 0;
			ret = false;
		}
		return ret;
	}

	/**
	 * Resets the shared count so the next back press without history shows the toast again.
	 */
	public static void setBackKeyDoubleON()
	{
		pressDouble = 0;
	}

	public void removeViews()
	{

		// Removes both the web area and the toolbar from this layout.
		removeAllViews();

	}
}
