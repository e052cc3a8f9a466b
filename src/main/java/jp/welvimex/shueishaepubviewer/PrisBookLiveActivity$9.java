/*
 * Listens for offline download status and, when a status string names the book the activity shows,
 * hands its progress number to updateOfflineProgress on the UI thread.
 */
package jp.welvimex.shueishaepubviewer;

import com.netease.pris.offline.ProcessListener;

class PrisBookLiveActivity$9 implements ProcessListener {
	final PrisBookLiveActivity activity;

	PrisBookLiveActivity$9(PrisBookLiveActivity paramPrisBookLiveActivity) {
		this.activity = paramPrisBookLiveActivity;
	}

	public int onStatusChanged(int paramInt, Object paramObject) {
		// Any parse or index failure, such as a string with no second field or a non-numeric
		// progress, is swallowed, and the method still returns 0.
		try {
			if ((paramObject != null) && ((paramObject instanceof String))) {
				// status is "id|progress|...", with an optional tag as fifth field
				String[] arrayOfString = ((String) paramObject).split("\\|");
				final int i = Integer.parseInt(arrayOfString[1]);
				// Four-field statuses match on id alone; five-field ones also need the fifth field
				// to equal offlineTag. For example, b1|40|x|y|t updates only when offlineTag is t.
				if ((this.activity.subscribe != null)
						&& (arrayOfString[0].equals(this.activity.subscribe.getId()))
						&& ((arrayOfString.length == 4) || (arrayOfString.length == 5)
								&& (this.activity.offlineTag != null) && (this.activity.offlineTag.equals(
												arrayOfString[4])))) {
					this.activity.runOnUiThread(new Runnable() {
						public void run() {
							PrisBookLiveActivity$9.this.activity.updateOfflineProgress(i);
						}
					});

				}

			}
		} catch (Exception localException) {
		}
		return 0;
	}
}
