/*
 * Click handler that dismisses an ad by removing the given layout from the activity's readLayout,
 * using references held from construction.
 */
package jp.welvimex.shueishaepubviewer;

import android.view.View;
import android.widget.RelativeLayout;

class PrisBookLiveActivity$8 implements View.OnClickListener {
	final PrisBookLiveActivity activity;
	final RelativeLayout adLayout;

	PrisBookLiveActivity$8(PrisBookLiveActivity activity,
			RelativeLayout adLayout) {
		this.activity = activity;
		this.adLayout = adLayout;
	}

	public void onClick(View view) {
		this.activity.readLayout.removeView(this.adLayout);
	}
}
