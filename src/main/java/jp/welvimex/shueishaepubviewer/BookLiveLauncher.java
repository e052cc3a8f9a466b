/*
 * Implements the MimeHandler callbacks for opening a book. Both MIME checks simply answer 0.
 * Opening reads the Subscribe from the intent and hands it, with the given MIME types and a 0
 * argument, to either the comic viewer or the BookLive reader.
 */
package jp.welvimex.shueishaepubviewer;

import android.content.Context;
import android.content.Intent;

import com.netease.comic.PrisComicActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.MimeHandler;
import com.netease.pris.book.model.MimeType;

public class BookLiveLauncher implements MimeHandler {
	public int checkMimeType(Context context, MimeType mimeType,
			String bookPath) {
		return 0;
	}

	public int matchMimeType(Context context, MimeType mimeType,
			String bookPath) {
		return 0;
	}

	public void openWithIntent(Context context,
			MimeType mimeType, MimeType subMimeType,
			String extType, Intent intent) {
		// The intent must carry a Subscribe under extra_subscribe, or subscribe is null and the
		// next line throws.
		Subscribe subscribe = (Subscribe) intent
				.getParcelableExtra("extra_subscribe");
		if (subscribe.isCustomBookLive())
			PrisComicActivity.startComicWithMime(context, subscribe,
					0, mimeType, subMimeType,
					extType);
		else
			PrisBookLiveActivity.launchWithType(context, subscribe,
					0, mimeType, subMimeType,
					extType);
	}
}
