/*
 * Presents a book opened through ContainerBookParser as a sequence of pages. openBook loads the
 * parsed book into book2. The page methods then index, search and step through its chapter list,
 * reading each chapter's title as a file path with an optional '#' anchor. findSection turns a
 * chapter into parsed HTML content, and the page image methods treat the title of that content's
 * first block as an image path. Page methods give results only after a successful openBook, and
 * close must run before another book is opened.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.Log.Logger;
import com.netease.pris.book.formats.container.ContainerBookParser;
import com.netease.pris.book.formats.html.HtmlParser;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.TextBlock;
import com.netease.pris.book.natives.NEFile;
import com.netease.util.io.PathUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BookLiveParser extends AbstractBookDataSource {

	private static final String TAG = "BookLiveParser";
	
	private ContainerBookParser parser;
	/**
	 * Result of the last openBook. It is null before opening, after close or after a failed open,
	 * and while it is null the page methods return null, 0 or a zero size.
	 */
	private ParsedBookInfo book2;
	private String bookPath;
	private String password;
	/**
	 * Passed to parser.openBook as its last argument; the shown code only ever assigns it false.
	 */
	private boolean preferCache;
	
	/**
	 * Set only by a successful openBook. openBook refuses to run while it is set, and close
	 * clears it.
	 */
	private boolean opened;

	public BookLiveParser() {
		parser = new ContainerBookParser();
		book2 = null;
		bookPath = null;
		password = null;
		preferCache = false;
		opened = false;
	}
	
	public boolean isOpened() {
		return opened;
	}

	@Override
	public void close() {
		if (bookPath != null) {
			ContainerBookParser.closeBook(bookPath);
			bookPath = null;
		}
		book2 = null;
		opened = false;
	}
	
	/**
	 * Resolves the page to its content, then decodes the image whose path is the title of the
	 * content's first block; null if any step finds nothing.
	 */
	public Bitmap getPageBitmap(int sequence) {
		ChapterInfo pageChapter = getPageAt(sequence);
		Bitmap image = null;
		if (pageChapter != null) {
			BookContent content = findSection(pageChapter);
			if(content != null) {
				TextBlock block = content.getChapter(0);
				if(block != null) {
					image = loadCover(block.getTitle());
				}
			}
		}
		return image;
	}
	
	public float[] getPageSize(int sequence) {
		ChapterInfo pageChapter = getPageAt(sequence);
		if (pageChapter != null) {
			BookContent content = findSection(pageChapter);
			if(content != null) {
				TextBlock block = content.getChapter(0);
				if(block != null) {
					return readImageSize(block.getTitle());
				}
			}
		}
		// Zero width and height mean the page or its image path could not be resolved.
		return new float[] {0, 0};
	}

	/**
	 * Decodes only the image header, so width and height are filled without allocating pixels; on
	 * IOException the array stays {0, 0}.
	 */
	private float[] readImageSize(String path) {
		float[] res = new float[2];
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		NEFile file = NEFile.createFileByPath(path);
		InputStream inputStream;
		try {
			inputStream = file.getInputStream();
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			res[0] = options.outWidth;
			res[1] = options.outHeight;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public ParsedBookInfo getCurrentBook() {
		return book2;
	}

	@Override
	protected boolean parseContent() {
		// The book is produced by openBook instead, so this reports nothing parsed.
		return false; //do nothing
	}

	@Override
	public int getPageTotal() {
		if (book2 != null && book2.getChapters() != null) {
			return book2.getChapters().size();
		}
		return 0;
	}
	
	@Override
	public ChapterInfo getPageAt(int sequence) {
		ChapterInfo res = null;
		if (book2 != null) {
			List<ChapterInfo> sections = book2.getChapters();
			if (sections == null) {
				return null;
			}
			if (sequence < 0 || sequence >= sections.size()) {
				return null;
			}
			res = sections.get(sequence);
		}
		return res;
	}
	
	@Override
	public ChapterInfo getPageByName(String xpath) {
		ChapterInfo res = null;
		if (book2 == null) {
			return null;
		}
		List<ChapterInfo> list = book2.getChapters();
		if (list != null) {
			for (ChapterInfo ch : list) {
				if (ch.author.equalsIgnoreCase(xpath)) {
					res = ch;
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * Walks back to the nearest chapter whose title, with the anchor removed, names a different
	 * file, ignoring case; sequence must be 1 to size-1. Example: titles a.html, a.html#s2,
	 * b.html; from 2 it returns index 1, from 1 it returns null.
	 */
	@Override
	public ChapterInfo getPrevPage(int sequence) {
		ChapterInfo res = null;
		if (book2 == null) {
			return null;
		}
		try {
			List<ChapterInfo> list = book2.getChapters();
			if (list != null && sequence > 0
					&& sequence < list.size()) {
				ChapterInfo curr = list.get(sequence);
				String currUrl = curr.title;
				int idx = currUrl.indexOf('#');
				if (idx != -1) {
					currUrl = currUrl.substring(0, idx);
				}
				for (int i = sequence - 1; i >= 0; i--) {
					ChapterInfo prev = list.get(i);
					String tmp = prev.title;
					idx = tmp.indexOf('#');
					if (idx != -1) {
						tmp = tmp.substring(0, idx);
					}
					if (!currUrl.equalsIgnoreCase(tmp)) {
						res = prev;
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Walks forward to the nearest chapter in a different file, falling back to the immediate next
	 * chapter when all later ones share the file; sequence must be 0 to size-2. Example: titles
	 * a.html, a.html#s2, b.html; from 0 it returns index 2.
	 */
	@Override
	public ChapterInfo getNextPage(int sequence) {
		ChapterInfo res = null;
		if (book2 == null) {
			return null;
		}
		try {
			List<ChapterInfo> list = book2.getChapters();
			if (list != null && sequence >= 0
					&& sequence < list.size() - 1) {
				ChapterInfo curr = list.get(sequence);
				String currUrl = curr.title;
				int idx = currUrl.indexOf('#');
				if (idx != -1) {
					currUrl = currUrl.substring(0, idx);
				}
				for (int i = sequence + 1; i < list.size(); i++) {
					ChapterInfo prev = list.get(i);
					String tmp = prev.title;
					idx = tmp.indexOf('#');
					if (idx != -1) {
						tmp = tmp.substring(0, idx);
					}
					if (!currUrl.equalsIgnoreCase(tmp)) {
						res = prev;
						break;
					}
				}
				if (res == null) {
					return list.get(sequence + 1);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return res;
	}

	/**
	 * args[0] is the parsed content and args[1] the current page index in it. From oldSection's
	 * position on, each chapter in the same file is a candidate, and it is kept when currPageIndex
	 * has reached its anchor's position, so the last kept candidate is returned.
	 */
	@Override
	public ChapterInfo formatPage(ChapterInfo oldSection, Object... args) {
		ChapterInfo res = null;
		if (book2 == null) {
			return null;
		}
		BookContent content = null;
		int anchorPageIdx = 0;
		int currPageIndex = 0;
		if (args.length > 0) {
			content = (BookContent) args[0];
		}
		if (args.length > 1) {
			currPageIndex = (Integer) args[1];
		}

		List<ChapterInfo> list = book2.getChapters();
		if (list == null) {
			return null;
		}
		String currentUrlStr = book2.getBaseDir() + oldSection.title;
		int anchorIdx = currentUrlStr.indexOf('#');
		if (anchorIdx != -1) {
			currentUrlStr = currentUrlStr.substring(0, anchorIdx);
		}

		int sectionPageIdx = list.indexOf(oldSection);

		for (int i = sectionPageIdx; i < list.size(); i++) {
			ChapterInfo pageInfo = list.get(i);
			String urlStr = book2.getBaseDir() + pageInfo.title;

			String anchor = null;
			anchorIdx = urlStr.indexOf('#');
			if (anchorIdx != -1) {
				anchor = urlStr.substring(anchorIdx + 1);
				urlStr = urlStr.substring(0, anchorIdx);
			}
			if (currentUrlStr.equalsIgnoreCase(urlStr)) {
				if (anchor != null) {
					// The search starts at the previous anchor's position, so anchorPageIdx only
					// grows; an anchor with no matching note leaves it unchanged.
					int offset = anchorPageIdx;
					while (offset < content.getChapterCount()) {
						if (anchor.equalsIgnoreCase(content.getChapter(offset)
								.getNote())) {
							anchorPageIdx = offset;
							break;
						}
						offset++;
					}
				}
				// Example: c.html, c.html#p2, c.html#p3 with notes p2 at content chapter 2 and p3
				// at 5, currPageIndex 3: the first two are kept (3 >= 0, 3 >= 2), the third is not
				// (3 < 5), so c.html#p2 is returned.
				if (currPageIndex >= anchorPageIdx) {
					res = pageInfo;
				}
			}
		}
		return res;
	}
	
	@Override
	public ChapterInfo resolveLink(ChapterInfo link) {
		return link;
	}

	/**
	 * With inJustDecodeBounds already set, only outWidth and outHeight are filled and null is
	 * returned. Otherwise the image is measured, a sample size chosen and the image decoded,
	 * leaving options with inJustDecodeBounds false. The loop body runs once, so an
	 * OutOfMemoryError ends in null after a 100 ms pause.
	 */
	@Override
	public Bitmap loadBitmap(String path, float reqW, float requireH, BitmapFactory.Options options) {
		int i = 0;
		Bitmap res = null;
		InputStream inputStream = null;
		while (i < 1) {
			try {
				i++;
				NEFile file = NEFile.createFileByPath(path);
				if (options.inJustDecodeBounds) {
					inputStream = file.getInputStream();
					BitmapFactory.decodeStream(inputStream, null, options);
					//获取到options的长宽了。然后close掉这个流。
					inputStream.close();
				} else {
					//第一次true读了options.inSampleSize然后在设置inSampleSize为一个合适的值。
					options.inJustDecodeBounds = true;
					inputStream = file.getInputStream();
					BitmapFactory.decodeStream(inputStream, null, options);
					inputStream.close();

					float scaleWidth = (float) options.outWidth / reqW;
					float scaleHeight = (float) options.outHeight / requireH;
					// The larger ratio makes both sides fit: 2000x1500 into 500x500 gives 4 and 3,
					// so 4; 800x600 into 1000x1000 rounds 0.8 to 1.
					float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
					options.inSampleSize = Math.round(scale);
					if (options.inSampleSize < 1)
						options.inSampleSize = 1;

					options.inJustDecodeBounds = false;
					inputStream = file.getInputStream();
					res = BitmapFactory.decodeStream(inputStream, null, options);
					inputStream.close();
				}
				return res;
			} catch (OutOfMemoryError e) {
				Logger.d(TAG, "loadBitmap load bitmap oom error = " + e.getMessage());
				if (res != null) {
					res.recycle();
					res = null;
				}
				options.requestCancelDecode();
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			} catch (Exception e) {
				Logger.d(TAG, "loadBitmap load bitmap error = " + e.getMessage());
				if (res != null) {
					res.recycle();
					res = null;
				}
				return res;
			} finally {
				// Closes a stream left open when an exception came before the explicit close; a
				// failing second close is ignored.
				if (inputStream != null) {
					try {
						inputStream.close();
						inputStream = null;
					} catch (Exception ignored) {
					}
				}
			}
		}
		return res;
	}

	/**
	 * Decodes the full image with default options; null after an OutOfMemoryError or any other
	 * exception.
	 */
	@Override
	public Bitmap loadCover(String path) {
		int i = 0;
		Bitmap cover = null;
		InputStream inputStream = null;
		while (i < 1) {
			try {
				i++;
				NEFile coverFile = NEFile.createFileByPath(path);
				inputStream = coverFile.getInputStream();
				cover = BitmapFactory.decodeStream(inputStream, null, null);
				inputStream.close();
				return cover;
			} catch (OutOfMemoryError e) {
				Logger.d(TAG, "get original bitmap error = " + e.getMessage());
				if (cover != null) {
					cover.recycle();
					cover = null;
				}
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			} catch (Exception e) {
				Logger.d(TAG, "get original bitmap error = " + e.getMessage());
				if (cover != null) {
					cover.recycle();
					cover = null;
				}
				return cover;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
						inputStream = null;
					} catch (Exception ignored) {
					}
				}
			}
		}
		return cover;
	}

	@Override
	public String buildPath(String bookId, String fontClass) {
		// fontClass is returned unchanged and bookId is not used.
		return fontClass;
	}

	/**
	 * Looks for the anchor-free title under the book's base directory. If that file is absent, it
	 * searches the container named after the chapter's author plus .prisbookcontainer for an entry
	 * whose long name ends with that title, using the stored password. A found file is parsed with
	 * HtmlParser; otherwise the result is null.
	 */
	@Override
	public BookContent findSection(ChapterInfo ch) {
		BookContent res = null;
		if (book2 != null) {
			String url = ch.title;
			int idx = url.indexOf('#');
			if (idx != -1) {
				url = url.substring(0, idx);
			}

			String bookdir = book2.getBaseDir();
			String bookFileRes = null;
			// Only when filePath occurs past index 0 of a base directory without ':' is the path
			// rebuilt relative, from filePath on, and joined with PathUtils.combine; otherwise
			// base directory and title are concatenated.
			if (bookdir.indexOf(":") < 0) {
				idx = bookdir.indexOf(filePath);
				if (idx > 0) {
					bookdir = "." + bookdir.substring(idx);
					bookFileRes = PathUtils.combine(bookdir, url);
				}
			}

			NEFile unFile = NEFile.createFileByPath(bookFileRes != null ? bookFileRes
					: bookdir + url);
			boolean found = unFile.exists();
			if (!found) { // look up the section inside the book container
				NEFile bookFile = NEFile.createFileByPath(bookFileRes != null ? PathUtils
						.combine(bookdir, ch.author + ".prisbookcontainer") : bookdir
						+ ch.author + ".prisbookcontainer");
				if (bookFile.exists()) {
					bookFile.setPassWord(password);
					for (NEFile neFile : bookFile.children()) {
						if (neFile.getLongName().endsWith(url)) {
							unFile = neFile;
							found = true;
							break;
						}
					}
				}
			}
			if (found) {
				HtmlParser parser = new HtmlParser();
				res = parser.parse(unFile);
			}
		}
		return res;
	}

	/**
	 * True only for the same path with matching passwords, two nulls counting as a match.
	 */
	public Boolean isSameBook(final String fullName, final String mPwd) {
		if (fullName == null) {
			return false;
		}

		if (bookPath != null && bookPath.equals(fullName)) {
			if (password == null && mPwd == null) {
				return true;
			} else if (password != null && password.equals(mPwd)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Any Exception or OutOfMemoryError from the container parser is swallowed, leaving opened
	 * false and returning null.
	 */
	public ParsedBookInfo openBook(String path, String passwd) {
		// A book still open must be closed with close first.
		if (opened) {
			throw new IllegalArgumentException(
					"make sure the file is close");
		}
		// Path and password are kept even when opening fails, so isSameBook can match them and
		// close passes the path to closeBook.
		bookPath = path;
		password = passwd;
		try {
			book2 = parser.openBook(bookPath, password, true, preferCache);
			opened = true;
		} catch (Exception e) {
			book2 = null;
		} catch (OutOfMemoryError e) {
			book2 = null;
		}
		return book2;
	}

	@Override
	public int getFormatVersion() {
		return 1;
	}

	@Override
	public boolean canConvert(MimeType srcFormat, MimeType dstFormat,
			String charset) {
		return false;
	}
}
