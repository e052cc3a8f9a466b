/*
 * Reads an OMF comic's page list from the text of content.js. Each line that contains an
 * eManga.addPageConfig(number, "path", width, height, "text"); call becomes a Page. Pages are
 * appended in file order and are not sorted by page number. One shared instance is created lazily,
 * and only parseContentJs does the work.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.parser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Size;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

//
// OMFフォーマットのcontent.jsを解析する
//

public class OMFParser implements IParser {
	private static OMFParser sInstance = null;
	
	private OMFParser() {
	}
	
	public synchronized static OMFParser getInstance() {
		if (sInstance == null) {
			sInstance = new OMFParser();
		}
		return sInstance;
	}
	
	@Override
	public Page parseString(final String str) {
		throw new RuntimeException("not implemented");
	}
	
	public ArrayList<Page> parseContentJs(final String str) throws IOException {
		ArrayList<Page> pages = new ArrayList<Page>();

		// Groups 1 to 4 are the page number, image path, width and height; group 5 must match but
		// is not read.
		String patternStr =
			"eManga\\.addPageConfig" +	// 関数名
			"\\(" +	// 開き括弧
			"(\\d+)" + // 1
			", *" +
			"\"(.+)\"" +// 2
			", *" +
			"(\\d+)" + // 3
			", *" +
			"(\\d+)" + // 4
			", *" +
			"\"(.+)\"" + // 5
			"\\)" +	// 閉じ括弧
			";";

		Pattern pattern = Pattern.compile(patternStr);

		Matcher m = null;

		BufferedReader in = new BufferedReader(new StringReader(str));
		LogUtil.v("Comic","misadroid parseContentJs patternStr=" + patternStr);
		LogUtil.v("Comic","misadroid parseContentJs str=" + str);

		String line;
		while ((line = in.readLine()) != null) {
			LogUtil.v("Comic","misadroid parseContentJs line=" + line);

			m = pattern.matcher(line);

			// find() searches anywhere in the line, so indentation or surrounding code is
			// tolerated, but only the first call on a line is read.
			if (m.find()) {
				LogUtil.v("Comic","misadroid m find");
				String pageNumStr = m.group(1);
				String imgPathStr = m.group(2);
				String widthStr = m.group(3);
				String heightStr = m.group(4);

				Log.i("OMF", "OMF found " + pageNumStr + ", " + imgPathStr);

				// 先頭の"../"を取り除く
				if( imgPathStr.startsWith("../") ) {
					// Example: "../image/p001.jpg" becomes "image/p001.jpg", which is then
					// resolved against the "OPS/" directory set below.
					imgPathStr = imgPathStr.substring(3);
				}

				Page p = new Page();
				// A digit run too large for an int throws NumberFormatException; it propagates to
				// the caller, and Comic catches it there.
				p.setPageNum( Integer.parseInt(pageNumStr) );
				p.setReferenceDirectory("OPS/");
				p.setImagePath(imgPathStr);
				p.setSize( new Size( Integer.parseInt(widthStr), Integer.parseInt(heightStr) ) );
				pages.add(p);
			} else {
				LogUtil.v("Comic","misadroid m notfound");
			}
		}

		return pages;
	}
}
