package jp.welvimex.shueishaepubviewer;

import android.os.Handler;
import android.os.Message;

/**
 * Repeating stepper: each message moves the progress bar one unit and reposts itself after 100 ms,
 * about ten steps a second.
 */
class PrisBookLiveActivity$7 extends Handler {
	final PrisBookLiveActivity activity;

	PrisBookLiveActivity$7(PrisBookLiveActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		// A what value other than -1 or 1 leaves the bar unchanged but is still reposted.
		if (msg.what == -1) {
			this.activity.brightnessSeekBar.incrementProgressBy(-1);
		} else if (msg.what == 1) {
			this.activity.brightnessSeekBar.incrementProgressBy(1);
		}

		// keep stepping in the same direction until the messages are removed
		sendEmptyMessageDelayed(msg.what, 100L);
	}
}
