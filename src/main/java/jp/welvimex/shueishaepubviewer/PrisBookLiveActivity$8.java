package jp.welvimex.shueishaepubviewer;

import android.view.View;
import android.widget.RelativeLayout;

class PrisBookLiveActivity$8 implements View.OnClickListener {
	final PrisBookLiveActivity activity;
	final RelativeLayout adLayout;

	PrisBookLiveActivity$8(PrisBookLiveActivity paramPrisBookLiveActivity,
			RelativeLayout paramRelativeLayout) {
		this.activity = paramPrisBookLiveActivity;
		this.adLayout = paramRelativeLayout;
	}

	/**
	 * Detaches the ad layout from the content area rather than hiding it, so showing it again
	 * means adding it back.
	 */
	public void onClick(View paramView) {
		this.activity.readLayout.removeView(this.adLayout);
	}
}
