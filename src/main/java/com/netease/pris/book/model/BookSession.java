/*
 * Keeps the state of the one book being read in a process-wide instance: its parsed catalog,
 * chapter and page lists, ids and file names, purchase and display flags, a layout snapshot and
 * the installed font list. applySubscribe copies a Subscribe into that instance, and setBookInfo
 * loads the parsed book. Index lookups then search either the chapter list or the page list,
 * chosen by useChapterList. Text lookups answer from the catalog when the ids name the open book,
 * and otherwise go to BookFormatParser. reset returns most fields to their start values before the
 * next book.
 */
package com.netease.pris.book.model;

import com.netease.juvpris.R;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.formats.epub.BookFormatParser;
import com.netease.pris.cache.FontDao;
import com.netease.pris.font.FontLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BookSession {

	/**
	 * The parsed book set by setBookInfo. Text lookups, getBookUrl, joinCategories and setChapters
	 * read it, and setChapters needs it to be non-null.
	 */
	private ParsedBookInfo catalog;
	/**
	 * Chapter list and page list from the catalog. useChapterList picks the one that index lookups
	 * use, and a missing page list falls back to the chapter list.
	 */
	private List<ChapterInfo> chapters;
	private List<ChapterInfo> altChapters;
	private String bookName;
	private String bookFormat;
	private String bookId;
	private String fileName;
	private String altFileName;
	private String bookUrl;
	
	private boolean preview;
	private Subscribe subscribe;
	private MimeType mimeType;
	private String language;
	/**
	 * Null until loadFonts runs. clearFonts and reset set it back to null, and getFonts then
	 * returns null.
	 */
	private List<PrisFont> fonts;
	private MimeType fallbackMimeType;
	private int displayMode;
	private boolean singleChapter;
	private boolean wideScreen;
	private boolean landscape;
	private boolean doubleColumn;
	
	/**
	 * Starts true. applySubscribe sets it false for local or uploaded books, and only reset or
	 * setUseChapterList turn it back on.
	 */
	private boolean useChapterList;
	private boolean encrypted;
	private boolean free;
	private boolean locked;
	private boolean premium;
	private boolean refreshing;
	private boolean loading;
	private boolean serialized;
	private boolean following;
	private boolean autoBuying;
	private boolean chapterEndAd;
	private String lastUrl;
	private String lastSource;
	private String coverPath;
	private String publisher;
	private String author;
	private String cachePath;
	private BookLayout layout;
	
	private Object userData;

	/**
	 * Shared instance behind getInstance. It is created on the first call and never replaced, so
	 * reset is the way to empty it between books.
	 */
	private static BookSession instance = null;
	
	public static BookSession getInstance() {
		if (instance == null) {
			instance = new BookSession();
		}
		
		return instance;
	}
	
	/**
	 * Sets the same start values that reset restores, plus encrypted, displayMode, wideScreen and
	 * landscape, which reset leaves alone.
	 */
	public BookSession() {
		catalog = null;
		chapters = null;
		subscribe = null;
		mimeType = null;
		fallbackMimeType = null;
		language = null;
		altChapters = null;
		bookName = null;
		bookFormat = null;
		bookId = null;
		fileName = null;
		altFileName = null;
		bookUrl = null;
		useChapterList = true;
		layout = null;
		serialized = false;
		following = false;
		autoBuying = false;
		lastUrl = null;
		lastSource = null;
		singleChapter = true;
		refreshing = false;
		loading = false;
		encrypted = false;
		locked = false;
		doubleColumn = false;
		preview = false;

		displayMode = 0;
		wideScreen = false;
		this.landscape = false;
	}
	
	/**
	 * Clears the book, chapter, id, layout and most flag fields and drops the font list, so the
	 * shared instance can take the next book. encrypted, free, premium, displayMode, wideScreen,
	 * landscape, coverPath, author, publisher, cachePath and userData keep their values until they
	 * are set again.
	 */
	public void reset() {
		catalog = null;
		chapters = null;
		subscribe = null;
		mimeType = null;
		fallbackMimeType = null;
		language = null;
		altChapters = null;
		bookName = null;
		bookFormat = null;
		bookId = null;
		fileName = null;
		altFileName = null;
		bookUrl = null;
		useChapterList = true;
		layout = null;
		serialized = false;
		following = false;
		autoBuying = false;
		chapterEndAd = false;
		lastUrl = null;
		lastSource =  null;
		singleChapter = true;
		refreshing = false;
		loading = false;
		locked = false;
		doubleColumn = false;
		preview = false;
		
		clearFonts();
	}
	
	/**
	 * Rebuilds the font list. The existing list is cleared first, so repeated calls never add the
	 * same font twice.
	 */
	public void loadFonts() {
		try {
			if (fonts == null) {
				fonts = new LinkedList<PrisFont>();
			} else {
				fonts.clear();
			}
			// With the HYQH font present, that font leads the list if its file exists, followed by
			// the stored fonts other than the default font name. Otherwise every stored font is a
			// candidate.
			if (FontLoader.hasHyqhFont()) {
				PrisFont f = PrisFont.getFzlthFont(PrisApp.getInstance()
						.getString(R.string.fzlth_default_font_text), "HYQH");
				if (f.isFontExist()) {
					fonts.add(f);
				}
				List<PrisFont> fontsDl = FontDao.getFontsExcept(
						PrisApp.getInstance(), PrisApp.getInstance()
								.getString(R.string.fzlth_default_font_text));
				if (null != fontsDl) {
					for (int i = 0; i < fontsDl.size(); ++i) {
						f = fontsDl.get(i);
						// A stored font is kept only when it is marked downloaded and its file
						// exists.
						if (f.isDownloaded() && f.isFontExist()) {
							fonts.add(f);
						}
					}
				}
			} else {
				List<PrisFont> fontsDl = FontDao.getFontsExcept(
						PrisApp.getInstance(), null);
				if (null != fontsDl) {
					for (int i = 0; i < fontsDl.size(); ++i) {
						PrisFont f = fontsDl.get(i);
						if (f.isDownloaded() && f.isFontExist()) {
							fonts.add(f);
						}
					}
				}
			}
		} catch (Exception ex) {
			// The exception is printed and swallowed, and the list keeps whatever fonts were added
			// before it.
			ex.printStackTrace();
		}
	}
	
	public void clearFonts() {
		if (fonts != null) {
			fonts.clear();
			fonts = null;
		}
	}
	
	/**
	 * Returns a new list holding the loaded fonts, so callers cannot change the session's list. It
	 * returns null when fonts are not loaded, which differs from the empty list returned after a
	 * load that found none.
	 */
	public List<PrisFont> getFonts() {
		List<PrisFont> swap = null;
		if (fonts != null) {
			swap = new LinkedList<PrisFont>();
			swap.addAll(fonts);
		}
		return swap;
	}
	
	/**
	 * Same as resolveText with a null default.
	 */
	public String getCachedText(String bookId, String chapterId) {
		String text;
		
		text = resolveText(bookId, chapterId, null);

		return text;
	}
	
	/**
	 * Same as resolveAltText with a null default.
	 */
	public String getStoredText(String bookId, String chapterId) {
		String text;
		
		text = resolveAltText(bookId, chapterId, null);
		
		return text;
	}
	
	/**
	 * Answers from the catalog only when all of these hold: bookId matches this session's id
	 * ignoring case, chapterId matches fileName or altFileName ignoring case, and a catalog is
	 * loaded. In that case the result is the catalog's file name. Otherwise
	 * BookFormatParser.getText decides, given defVal.
	 */
	public String resolveText(String bookId, String chapterId, String defVal) {
		String text;
		
		if (this.bookId != null && this.bookId.equalsIgnoreCase(bookId) && (fileName != null && fileName.equalsIgnoreCase(chapterId) || 
				altFileName != null && altFileName.equalsIgnoreCase(chapterId)) && catalog != null) {
			text = catalog.getFileName();	
		} else {
			text = BookFormatParser.getText(chapterId, defVal);
		}
		
		return text;
	}
	
	/**
	 * Uses the same match rule as resolveText, but the catalog branch returns the catalog's base
	 * directory and the other branch goes to BookFormatParser.getAltText.
	 */
	public String resolveAltText(String bookId, String chapterId, String defVal) {
		String text;
		
		if (this.bookId != null && this.bookId.equalsIgnoreCase(bookId) && (fileName != null && fileName.equalsIgnoreCase(chapterId) || 
				altFileName != null && altFileName.equalsIgnoreCase(chapterId)) && catalog != null) {
			text = catalog.getBaseDir();
		} else {
			text = BookFormatParser.getAltText(chapterId, defVal);
		}
		
		return text;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}
	
	public boolean isRefreshing() {
		return refreshing;
	}
	
	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	public boolean isLoading() {
		return loading;
	}
	
	public void setEncrypted(boolean enc) {
		this.encrypted = enc;
	}
	
	public boolean isEncrypted() {
		return this.encrypted;
	}
	
	public void setFree(boolean free) {
		this.free = free;
	}
	
	public boolean isFree() {
		return this.free;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public boolean isLocked() {
		return this.locked;
	}
	
	public String getCoverPath() {
		return this.coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}
	
	/**
	 * True only for a non-null, non-empty value, so "" counts as none. hasAuthor and hasPublisher
	 * follow the same rule.
	 */
	public boolean hasCoverPath() {
		return coverPath != null && coverPath.length() > 0;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
	
	public boolean hasAuthor() {
		return author != null && author.length() > 0;
	}

	public boolean hasPublisher() {
		return publisher != null && publisher.length() > 0;
	}
	
	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setUseChapterList(boolean useList) {
		this.useChapterList = useList;
	}
	
	public void setSerialized(boolean serial) {
		this.serialized = serial;
	}
	
	public boolean isSerialized() {
		return this.serialized;
	}
	
	public void setFollowing(boolean following) {
		this.following = following;
	}
	
	public boolean isFollowing() {
		return this.following;
	}
	
	public void setLastUrl(String url) {
		this.lastUrl = url;
	}
	
	public String getLastSource() {
		return this.lastSource;
	}
	
	public void setLastSource(String source) {
		this.lastSource = source;
	}
	
	/**
	 * Creates the layout on first use and overwrites only its text and page fields. Every other
	 * field keeps its default or whatever a caller set on the returned object.
	 */
	public void updateLayout(String text, int startPage, int endPage,
			int pageIndex) {
		if (layout == null) {
			layout = new BookLayout();
		}
		layout.text = text;
		layout.startPage = startPage;
		layout.endPage = endPage;
		layout.pageIndex = pageIndex;
	}
	
	/**
	 * Null before the first updateLayout and after clearLayout or reset.
	 */
	public BookLayout getLayout() {
		return layout;
	}
	
	public void clearLayout() {
		layout = null;
	}

	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}
	
	/**
	 * Prefers a non-empty bookUrl, then the catalog's file name, and otherwise returns null. For
	 * example, a bookUrl of "" with no catalog gives null.
	 */
	public String getBookUrl() {
		return this.bookUrl != null && this.bookUrl.length() > 0 ? this.bookUrl : catalog != null ? catalog.getFileName() : null;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}
	
	public void setSubscribe(Subscribe subscribe) {
		this.subscribe = subscribe;
	}

	public void setBookId(String id) {
		this.bookId = id;
	}

	public String getBookId() {
		return this.bookId;
	}
	
	/** The id of the free-reading offer of the book, from its subscribe; null without one. */
	public String getFreeReadId() {
		return subscribe == null ? null : subscribe.getBookFreeReadId();
	}

	/**
	 * False when there is no subscribe or the id is null or empty. The other has...Info checks
	 * work the same way.
	 */
	public boolean hasFreeReadInfo() {
		String id = getFreeReadId();
		return id != null && id.length() > 0;
	}

	/** The id of the single free chapter offer of the book; null without one. */
	public String getSingleFreeId() {
		return subscribe == null ? null : subscribe.getBookBaoYueFreeId();
	}

	public boolean hasSingleFreeInfo() {
		String id = getSingleFreeId();
		return id != null && id.length() > 0;
	}

	/** The id of the monthly package that holds the book; null without one. */
	public String getBaoyueId() {
		return subscribe == null ? null : subscribe.getBookBaoYueId();
	}

	public boolean hasBaoyueInfo() {
		String id = getBaoyueId();
		return id != null && id.length() > 0;
	}

	/** True when the book is sold whole rather than by chapter. */
	public boolean isWholeBookCharge() {
		return subscribe != null && subscribe.getBookAllNeedBuy() == 1;
	}

	public String getBookName() {
		return bookName;
	}

	/** The vip state of the book's chapters from its subscribe (0 free, 1 vip chapters); 0 without one. */
	public int getVipChapterStatus() {
		return subscribe == null ? 0 : subscribe.getBookVip();
	}

	/** True while the book is in a limited-free window: no login, auto-subscribe or activity offers then. */
	public boolean isRestricted() {
		return subscribe != null && (subscribe.getBookState() & Subscribe.BOOK_STATE_LIMITED_FREE) != 0;
	}

	/** The title of the login page for a free read: the book's name. */
	public String getLoginFreeTitle() {
		// Falls back to the subscribe's title when no name is set, and to "" when there is no
		// subscribe either.
		return bookName != null ? bookName : (subscribe == null ? "" : subscribe.getTitle());
	}

	public String getBookPath() {
		return subscribe == null ? null : subscribe.getBookPath();
	}
	
	public void setAltFileName(String altFileName) {
		this.altFileName = altFileName;
	}
	
	/**
	 * Joins the catalog's authors with single spaces, so ["A", "B"] gives "A B". It returns null
	 * without a catalog or author list, and "" for an empty list.
	 */
	public String joinCategories() {
		String strAuthor = null;
		if (catalog != null) {
			if (catalog.getAuthors() != null) {
				List<String> authors = catalog.getAuthors();
				strAuthor = "";
				for (int i = 0; i < authors.size(); ++i) {
					if (i == 0) {
						strAuthor = authors.get(i);
					} else {
						strAuthor = strAuthor + " " + authors.get(i);
					}
				}
			}
		}
		return strAuthor;
	}
	
	/**
	 * info must not be null, because its chapter list, page list, name and format are read at
	 * once. The session holds the lists exactly as the catalog returns them.
	 */
	public void setBookInfo(ParsedBookInfo info) {
		catalog = info;
		chapters = catalog.getChapters();
		altChapters = catalog.getPages();
		bookName = catalog.getName();
		bookFormat = catalog.getBookFormat();
	}
	
	/**
	 * Needs setBookInfo first, because catalog is dereferenced. The session's own list is cleared
	 * and refilled from list, and list itself is handed to the catalog.
	 */
	public void setChapters(List<ChapterInfo> list) {
		if (chapters == null) {
			chapters = new ArrayList<ChapterInfo>();
		} else {
			chapters.clear();
		}
		chapters.addAll(list);
		catalog.setChapters(list);
	}
	
	public List<ChapterInfo> getChapters() {
		return chapters;
	}
	
	/**
	 * Searches only the chapter list, whatever useChapterList says, comparing each entry's author
	 * field to chapterId ignoring case. The first match wins, and the result is null if none
	 * matches.
	 */
	public ChapterInfo findChapterById(String chapterId) {
		if (chapters != null) {
			for (int i = 0; i < chapters.size(); ++i) {
				ChapterInfo ch = chapters.get(i);
				if (ch.author.equalsIgnoreCase(chapterId)) {
					return ch;
				}
			}
		}
		return null;
	}
	
	public String getBookFormat() {
		return bookFormat;
	}
	
	/**
	 * Size of the list that index lookups use: chapters when useChapterList is set, otherwise the
	 * page list, or chapters when the page list is null. Returns 0 when the chosen list is null.
	 */
	private int countChapters() {
		int total = 0;
		if (useChapterList) {
			if (chapters != null) {
				total = chapters.size();
			}
		} else {
			if (altChapters != null) {
				total = altChapters.size();
			} else {
				if (chapters != null) {
					total = chapters.size();
				}
			}
		}
		return total;
	}
	
	/**
	 * Returns the author field of the entry at index in the selected list, or null when index is
	 * out of range or the list is missing. Unlike countChapters, an empty page list also falls
	 * back to chapters.
	 */
	@Deprecated
	public String getChapterIdAt(int index) {
		String id = null;
		if (useChapterList) {
			if (chapters != null && chapters.size() > 0 && index >= 0 && index < chapters.size()) {
				ChapterInfo ch = chapters.get(index);
				id = ch.author;
			}
		} else {
			if (altChapters != null && altChapters.size() > 0) {
				if (index >= 0 && index < altChapters.size()) {
					ChapterInfo ch = altChapters.get(index);
					id = ch.author;
				}
			} else {
				if (chapters != null && chapters.size() > 0) {
					if (index >= 0 && index < chapters.size()) {
						ChapterInfo ch = chapters.get(index);
						id = ch.author;
					}
				}
			}
		}
		return id;
	}
	
	@Deprecated
	public String getChapterTitle(String chapterId) {
		ChapterInfo ch = findChapterById(chapterId);
		return ch != null ? ch.title : null;
	}

	/**
	 * Uses the same list choice as getChapterIdAt and returns the position of the first entry
	 * whose author field equals chapterId ignoring case, or -1 when none does.
	 */
	public int indexOfChapter(String chapterId) {
		int index = -1;
		if (useChapterList) {
			if (chapters != null && chapters.size() > 0){
				for (int i = 0; i < chapters.size(); ++i) {
					ChapterInfo ch = chapters.get(i);
					if (ch.author.equalsIgnoreCase(chapterId)) {
						index = i;
						break;
					}
				}
			}
		} else {
			if (altChapters != null && altChapters.size() > 0) {
				for (int i = 0; i < altChapters.size(); ++i) {
					ChapterInfo ch = altChapters.get(i);
					if (ch.author.equalsIgnoreCase(chapterId)) {
						index = i;
						break;
					}
				}
			} else {
				if (chapters != null && chapters.size() > 0){
					for (int i = 0; i < chapters.size(); ++i) {
						ChapterInfo ch = chapters.get(i);
						if (ch.author.equalsIgnoreCase(chapterId)) {
							index = i;
							break;
						}
					}
				}
			}
		}
		return index;
	}
	
	/**
	 * Adds the chapter's share of the book to the progress within it: ratio = progress + index /
	 * total. With 10 entries, index 3 and progress 0.5, the result is 0.8. A negative index looks
	 * the position up by chapterId, and with no entries progress comes back unchanged.
	 */
	public float addProgress(int index, String chapterId, float progress) {
		float ratio = progress;
		int total = countChapters();
		if (total != 0) {
			if (index < 0) {
				ratio += ((float)indexOfChapter(chapterId)) / total;
			} else {
				ratio += ((float)index) / total;
			}
		}
		return ratio;
	}
	
	/**
	 * Uses the same list choice as indexOfChapter. A null name returns null at once. The name is
	 * the receiver of equalsIgnoreCase, so an entry whose author field is null simply fails to
	 * match.
	 */
	@Deprecated
	public ChapterInfo findChapterByName(String chapterName) {
		ChapterInfo ch = null;
		if (chapterName == null) {
			return ch;
		}
		if (useChapterList) {
			if (chapters != null) {
				for (int i = 0; i < chapters.size(); ++i) {
					ChapterInfo chapter = chapters.get(i);
					if (chapterName.equalsIgnoreCase(chapter.author)) {
						ch = chapter;
						break;
					}
				}
			}
		} else {
			if (altChapters != null && altChapters.size() > 0) {
				for (int i = 0; i < altChapters.size(); ++i) {
					ChapterInfo chapter = altChapters.get(i);
					if (chapterName.equalsIgnoreCase(chapter.author)) {
						ch = chapter;
						break;
					}
				}
			} else {
				if (chapters != null && chapters.size() > 0) {
					for (int i = 0; i < chapters.size(); ++i) {
						ChapterInfo chapter = chapters.get(i);
						if (chapterName.equalsIgnoreCase(chapter.author)) {
							ch = chapter;
							break;
						}
					}
				}
			}
		}
		
		return ch;
	}
	
	// Builds a comma separated path by walking back to entries with a lower level.
	public String buildChapterPath(String chapterId) {
		if (chapterId == null) {
			return null;
		}

		// Stays "" when there is no chapter list or no entry matches, and only the first matching
		// entry is used.
		String path = "";
		if (chapters != null) {
			for (int i = 0; i < chapters.size(); ++i) {
				ChapterInfo ch = chapters.get(i);
				if (chapterId.equalsIgnoreCase(ch.author)) {
					path = ch.author;
					// low holds the smallest level seen so far. Each earlier entry with a lower
					// paragraphIndex is prepended and lowers it, and the walk stops at level 0 or
					// the start of the list. With levels A0, B1, C2, D1, E2 and id E, D joins (1 <
					// 2), C and B do not, and A joins (0 < 1), giving "A,D,E".
					int low = ch.paragraphIndex;
					while (low > 0 && i > 0) {
						--i;
						ChapterInfo parent = chapters.get(i);
						if (parent.paragraphIndex < low) {
							path = parent.author + "," + path;
							low = parent.paragraphIndex;
						}
					}
					break;
				}
			}
		}
		
		return path;
	}
	
	public void setSingleChapter(boolean single) {
		this.singleChapter = single;
	}
	
	public boolean isSingleChapter() {
		return this.singleChapter;
	}
	
	public void setUserData(Object userData) {
		this.userData = userData;
	}
	
	public Object getUserData() {
		return userData;
	}
	
	public void setMimeType(MimeType type) {
		this.mimeType = type;
	}
	
	public void setFallbackMimeType(MimeType type) {
		this.fallbackMimeType = type;
	}
	
	public MimeType getMimeType() {
		return mimeType;
	}
	
	public MimeType getFallbackMimeType() {
		return fallbackMimeType;
	}
	
	public void setLanguage(String lang) {
		this.language = lang;
	}
	
	public String getLanguage() {
		return this.language;
	}

	public void setDisplayMode(int mode) {
		this.displayMode = mode;
	}
	
	public int getDisplayMode() {
		return this.displayMode;
	}

	public void setWideScreen(boolean wide) {
		this.wideScreen = wide;
	}
	
	public boolean isWideScreen() {
		return this.wideScreen;
	}
	
	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}
	
	public void setDoubleColumn(boolean doubleColumn) {
		this.doubleColumn = doubleColumn;
	}
	
	public boolean isDoubleColumn() {
		return this.doubleColumn;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}
	
	public boolean isPremium() {
		return this.premium;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}
	
	public boolean isPreview() {
		return this.preview;
	}

	/** Set by the reader when the book has an ad to show at the end of each chapter. */
	public void setChapterEndAd(boolean chapterEndAd) {
		this.chapterEndAd = chapterEndAd;
	}

	public boolean hasChapterEndAd() {
		return this.chapterEndAd;
	}
	
	/**
	 * Copies the subscribe's values into the shared instance, one setter per value. A null
	 * subscribe changes nothing, and fields not set here keep what they had.
	 */
	public static void applySubscribe(Subscribe subscribe) {
		if (subscribe != null) {
			getInstance().setSubscribe(subscribe);
			getInstance().setBookId(subscribe.getId());
			getInstance().setBookUrl(subscribe.getTitle());
			getInstance().setSerialized(!subscribe.isSerialize());
			getInstance().setFollowing(subscribe.isVip());
			getInstance().setLastUrl(subscribe.getLink_BookBuyHardCopy());
			getInstance().setLastSource(subscribe.getSourceCoverImage());
			getInstance().setSingleChapter(subscribe.isSubscribed());
			getInstance().setLoading(subscribe.isLocalBook());
			getInstance().setEncrypted(subscribe.isAutoBuy());
			getInstance().setFree(subscribe.isBookUpload());
			getInstance().setDisplayMode(subscribe.getBookVip());
			getInstance().setWideScreen(subscribe.isBookCMRead());
			getInstance().setLandscape(subscribe.isSerialize());
			getInstance().setDoubleColumn(subscribe.isMagazine());
			getInstance().setCoverPath(subscribe.getBookBaoYueId());
			getInstance().setAuthor(subscribe.getBookBaoYueFreeId());
			getInstance().setPublisher(subscribe.getBookFreeReadId());
			getInstance().setPremium(subscribe.isBookOpenComment());
			getInstance().setCachePath(subscribe.getBookTheme());
			// Local and uploaded books switch index lookups to the page list. Nothing here sets
			// the flag back to true, so reset or setUseChapterList must do that.
			if (subscribe.isLocalBook() || subscribe.isBookUpload()) {
				getInstance().setUseChapterList(false);
			}
		}
	}

}
