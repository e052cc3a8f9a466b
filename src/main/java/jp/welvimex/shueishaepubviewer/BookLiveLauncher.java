package jp.welvimex.shueishaepubviewer;

import android.content.Context;
import android.content.Intent;

import com.netease.comic.PrisComicActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.MimeHandler;
import com.netease.pris.book.model.MimeType;

/**
 * Both checks always return 0, whatever the context or types.
 */
public class BookLiveLauncher implements MimeHandler {
	public int checkMimeType(Context paramContext, MimeType paramMimeType,
			String paramString) {
		return 0;
	}

	public int matchMimeType(Context paramContext, MimeType paramMimeType,
			String paramString) {
		return 0;
	}

	public void openWithIntent(Context paramContext,
			MimeType paramcurrentMimeType, MimeType paramtargetMimeType,
			String paramDestMimeType, Intent paramIntent) {
		// The intent must carry extra_subscribe, or the call below throws.
		Subscribe localSubscribe = (Subscribe) paramIntent
				.getParcelableExtra("extra_subscribe");
		// Custom BookLive subscribes open in the comic viewer and all others in
		// PrisBookLiveActivity, with the same mime arguments.
		if (localSubscribe.isCustomBookLive())
			PrisComicActivity.startComicWithMime(paramContext, localSubscribe,
					0, paramcurrentMimeType, paramtargetMimeType,
					paramDestMimeType);
		else
			PrisBookLiveActivity.launchWithType(paramContext, localSubscribe,
					0, paramcurrentMimeType, paramtargetMimeType,
					paramDestMimeType);
	}
}
