/*
 * Pulls one page's data out of a page's XHTML. A pull parser visits every start tag, and a meta
 * tag whose name attribute is bcomic-info or bbook-info has its content attribute read as JSON and
 * copied into a new Page. One shared instance is created lazily by the synchronized getInstance.
 * parseString turns XML and I/O errors into a null result.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Size;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BComicParser implements IParser {
	private static BComicParser sInstance = null;
	
	private BComicParser() {
	}
	
	public synchronized static BComicParser getInstance() {
		if (sInstance == null) {
			sInstance = new BComicParser();
		}
		return sInstance;
	}
	
	@Override
	public Page parseString(String str) {
		// metaタグ(bcomic-info / bbook-info)のcontentにあるJSONからページ情報を取得する
		Page p = null;
		
		try {
			// A document with no matching meta tag also returns null here.
			p = parseStringInternal(str);
			
			if (p != null) {
				return p;
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtil.w("BComicParser", "BComicParse result is null. try EMangaParser");

		return null;
	}
	
	private Page parseStringInternal(String str) throws XmlPullParserException, IOException {
		
		Page p = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput( new StringReader(str) );
		
		int eventType;
		// The loop checks the current event first and advances with next() at the bottom, so the
		// first event is examined before anything is consumed.
		while ((eventType = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				
				// The attributes are copied into a map so the tag can be tested by name and its
				// content read by key.
				HashMap<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				
				// If several matching meta tags appear, each one builds a new Page and the last
				// one is returned.
				if (name.equalsIgnoreCase("meta") && map.containsKey("name") && (map.get("name").equals("bcomic-info") || map.get("name").equals("bbook-info"))) {
					try {
						// A missing key throws JSONException, which is caught below; by then p may
						// already be a partly filled Page, and that Page is still returned.
						JSONObject jsonObject = new JSONObject(map.get("content"));
						
						p = new Page();
						p.setPageNum(jsonObject.getInt("index"));
						// imgpath is used when it is present and not JSON null; otherwise imgname
						// is required.
						if (jsonObject.has("imgpath") && !jsonObject.isNull("imgpath")) {
							p.setImagePath(jsonObject.getString("imgpath"));
						} else {
							p.setImagePath(jsonObject.getString("imgname"));
						}
						p.setImageID(jsonObject.getString("imgid"));
						int width = jsonObject.getInt("width");
						int height = jsonObject.getInt("height");
						p.setSize(new Size(width, height));
						// The directory stays empty here; Comic.getPage then sets it to the
						// directory of the page's file.
						p.setReferenceDirectory("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			parser.next();
		}

		LogUtil.v("BComicParser", p == null ? "null" : p.toString());

		return p;
	}
}
