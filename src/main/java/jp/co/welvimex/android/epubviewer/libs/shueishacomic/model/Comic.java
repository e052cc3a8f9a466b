/*
 * Builds a comic's page list from an EPUB in one of two ways. If the EPUB metadata declares the
 * OMF version that isOMF checks, every page is parsed up front from OPS/content.js by OMFParser.
 * Otherwise the list holds one null slot per single page, and getPage fills each slot on first use
 * by parsing that page's document with BComicParser, then caches the result. The spread accessors
 * turn a spread's item into a single-page index through the EPUB and then call getPage, so they
 * share the same cache.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model;

import java.io.File;
import java.util.ArrayList;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.parser.BComicParser;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.parser.OMFParser;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class Comic extends Book {

	/**
	 * One entry per single page; a null entry means the page has not been parsed yet.
	 */
	private ArrayList<Page> mPages;

	public Comic(final EpubFile epub) {
		super(epub);
		
		LogUtil.v("Comic", "misadroid ifOMF=" + isOMF());
		if ( isOMF() ) {
			// The file bytes are decoded with the platform default charset.
			String contentJs = new String( mEpub.getFileContentsWithFilename("OPS/content.js") );

			try {
				mPages = OMFParser.getInstance().parseContentJs(contentJs);
				LogUtil.v("Comic", "misadroid mPages=" + mPages.size());

				for ( Page p : mPages ) {
					LogUtil.v("Comic", "PAGE " + p.getImageFullPath());
				}
			} catch (Exception e) {
				// On any exception mPages stays null, so the fallback below builds lazy slots
				// instead; a content.js with no matching lines gives an empty list and no
				// fallback.
				LogUtil.dumpStackTrace("OMFContentsJs", e);
			}

		}

		// ページ情報が無ければ、単ページ数分の未解析エントリを用意する
		if (mPages == null) {
			mPages = new ArrayList<Page>();
			for (int i = 0; i < epub.getSinglePages().size(); i++) {
				mPages.add(null);
			}
		}
	}

	private boolean isOMF() {
		boolean isOMF = false;

		String omfv = mEpub.getEpubMeta().getOmfVersion(); 
		// The match is exact and case-sensitive; a missing or different version takes the lazy XML
		// path.
		if ( omfv != null && omfv.equals("omf.1.0") ) {
			isOMF = true;
			LogUtil.d("Comic", "misadroid isOMF=" + omfv + " ret true");
		} else {
			isOMF = false;
			LogUtil.d("Comic", "misadroid isOMF=" + omfv + " ret false");
		}

		return isOMF;
	}

	public int getPageCount() {
		return mPages.size();
	}
	
	public boolean isEmpty(int page) {
		return (mPages.get(page) != null);
	}
	
	public Page getPage(int page) {
		// An index out of range returns null instead of throwing.
		if (page < 0 || page >= mPages.size()) {
			return null;
		}

		Page p = mPages.get(page);
		if (p == null) {
			Item item = mEpub.getSinglePages().get(page).getSingleItem();
			byte[] xml = mEpub.getFileContents(item);
			String str = new String(xml);
			p = BComicParser.getInstance().parseString(str);
			
			//set reference directory
			String[] filenames = mEpub.getFilename(item).split("#")[0].split("\\/");
			String referenceDirectory = "";
			for (int i = 0; i < filenames.length - 1; i++) {
				referenceDirectory += File.separator + filenames[i];
				LogUtil.v("Comic",filenames[i]);
			}
			p.setReferenceDirectory(referenceDirectory);
			LogUtil.v("Comic",referenceDirectory);
			// The slot is cached, so later calls and the spread accessors reuse this Page without
			// parsing again.
			mPages.set(page, p);
		}
		return p;
	}

	public boolean isLeftPageEmpty(int page) {
		Item item = mEpub.getSpreadPages().get(page).getLeftItem();
		return (item != null);
	}
	
	public Page getLeftPageBySpread(int page) {
		Item item = mEpub.getSpreadPages().get(page).getLeftItem();
		if (item != null) {
			// The item's position in the single-page list, which is the index getPage and mPages
			// use.
			int p = mEpub.getSingleIndex(item);
			return getPage(p);
		}
		return null;
	}

	public boolean isRightPageEmpty(int page) {
		Item item = mEpub.getSpreadPages().get(page).getRightItem();
		return (item != null);
	}
	
	public Page getRightPageBySpread(int page) {
		Item item = mEpub.getSpreadPages().get(page).getRightItem();
		if (item != null) {
			int p = mEpub.getSingleIndex(item);
			return getPage(p);
		}
		return null;
	}

	public Page getCenterPageBySpread(int page) {
		Item item = mEpub.getSpreadPages().get(page).getSingleItem();
		if (item != null) {
			int p = mEpub.getSingleIndex(item);
			return getPage(p);
		}
		return null;
	}
}
