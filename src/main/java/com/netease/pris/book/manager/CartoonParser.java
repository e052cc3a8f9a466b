/*
 * Serves subscribed cartoon books as a book data source in which each chapter is one image file.
 * parseContent picks the book directory and builds the ParsedBookInfo; the page lookups index into
 * it by position or by the author field. findSection finds a chapter's image, either as a loose
 * file or inside a password-protected .prisbookcontainer, and wraps its path in a one-block
 * BookContent. loadBitmap and loadCover decode image files by path and retry after out-of-memory
 * errors. close releases what BookFormatParser holds for the book.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.Log.Logger;
import com.netease.net.cache.CacheManager;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.book.formats.epub.BookFormatParser;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.TextBlock;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.natives.NEFile;
import com.netease.pris.cache.BookDao;
import com.netease.pris.image.DirectoryUtils;
import com.netease.service.task.ServiceFacade;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class CartoonParser extends AbstractBookDataSource {

	@Override
	public boolean canConvert(MimeType from, MimeType to, String sourceId) {
		// Accepts only cartoon input from the subscribe source, compared case-insensitively; the
		// target type is ignored.
		if (from.equals(MimeType.CARTOON)
				&& sourceId.equalsIgnoreCase(BookSources.SOURCE_SUBSCRIBE)) {
			return true;
		}
		return false;
	}
		
	@Override
	public void close() {
		// Clearing bookId turns a second close into a no-op.
		if (bookId != null) {
			BookFormatParser.release(this.bookId);
			this.bookId = null;
		}
		return;
	}

	@Override
	public BookContent findSection(ChapterInfo page) {
		BookContent section = null;
		try {
			boolean fileExists = false;
			NEFile targetFile = null;
			// The chapter's title holds the image href; any fragment after '#' is dropped, so
			// "p1.jpg#top" looks up "p1.jpg".
			String href = page.title;

			int index = href.indexOf('#');
			if (index != -1) {
				href = href.substring(0, index);
			}

			String bookRoot = book.getBaseDir();
			String localPath = null ; 
			// A base directory without ':' that contains filePath past its start is rewritten from
			// there. For example, base "/sdcard/pris/abc/" with filePath "abc" becomes "./abc/",
			// and CacheManager resolves the href against it. The resolved path then replaces
			// bookRoot + href.
			if (bookRoot.indexOf(":")<0){
				index = bookRoot.indexOf(this.filePath);
				if (index>0){
					bookRoot = "."+bookRoot.substring(index) ; 
					localPath = CacheManager.resolveBookFile(bookRoot, href) ; 
				}
			}
			String targetFilePath = bookRoot + href;
			if (localPath != null){
				targetFilePath=localPath ; 
			}
			targetFile = NEFile.createFileByPath(targetFilePath);
			if (targetFile.exists()) {
				fileExists = true;
			} else {
				// When no loose file exists, the image may sit in a container named after the
				// chapter's author field, resolved the same way as the loose file.
				String containerPath = bookRoot + page.author + ".prisbookcontainer";
				if (localPath != null) {
					containerPath = CacheManager.resolveBookFile(bookRoot,
							page.author +".prisbookcontainer");
				}
				NEFile container = NEFile.createFileByPath(containerPath);
				if (container.exists()) {
					BookKeyInfo chapterKey = BookDao.findCatalogItem(ShareTextHelper.getContext(),
							ServiceFacade.getInstance().getUserName(), this.filePath, page.author);
					// The password is decrypted from the stored catalog entry only when the entry
					// has both cp and nn; otherwise null is set.
					container.setPassWord(chapterKey != null && chapterKey.cp != null && chapterKey.nn != null
							? BookDao.decrypt(chapterKey.cp, this.filePath, chapterKey.nn) : null);
					// Takes the first child whose long name ends with the href, so a short href
					// can match a file in a deeper folder.
					for (NEFile file : container.children()) {
						if (file.getLongName().endsWith(href)) {
							fileExists = true;
							targetFile = file;
							break;
						}
					}
				}
			}

			if (fileExists) {
				// Opening and closing the stream checks that the file can be read; a failure lands
				// in the catch and the method returns null.
				InputStream inputStream = targetFile.getInputStream();
				inputStream.close();

				// The section carries no image data, only the resolved path as the title of its
				// single block.
				section = new BookContent();
				TextBlock content = new TextBlock(null);
				content.setTitle(targetFile.getPath());
				section.addChapter(content);
			}
		} catch (Exception e) {
			Logger.d("CartoonParser", "getChapter error : " + e.getMessage());
		}
		return section;
	}

	@Override
	public Bitmap loadBitmap(String chapterName, float wishWidth, float widthHeight,
			BitmapFactory.Options options) 
	{
		Bitmap originalBitmap = null;

		// Makes up to three attempts. An out-of-memory error triggers a collection, a 100 ms pause
		// and a retry; any other exception stops at once; after three failures null is returned.
		// The stream is closed after every attempt.
		for (int i = 0; i < 3; i++) {
			InputStream inputStream = null;
			try {
				NEFile targetFile = NEFile.createFileByPath(chapterName);
				inputStream = targetFile.getInputStream();
				originalBitmap = BitmapFactory.decodeStream(inputStream, null, options);
				break;
			} 
			catch (OutOfMemoryError oom) 
			{
				Logger.d("CartoonParser", "loadBitmap load bitmap oom error = "+ oom.getMessage());

				if (originalBitmap != null) {
					originalBitmap.recycle();
					originalBitmap = null;
				}
				System.gc();
				try {
					Thread.sleep(100);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				continue;
			} 
			catch (Exception e) 
			{
				Logger.d("CartoonParser", "loadBitmap load bitmap error = " + e.getMessage());
				if (originalBitmap != null) 
				{
					originalBitmap.recycle();
					originalBitmap = null;
				}
				break;
			} 
			finally 
			{
				if (inputStream != null)
				{
					try {
						inputStream.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}

		return originalBitmap;
	}

	@Override
	public ParsedBookInfo getCurrentBook() {
		return book;
	}	

	@Override
	protected boolean parseContent() {
        
	    String dir = bookId;
	    // Strip the extension to find the unpacked book directory, e.g. "123.zip" looks up the
	    // directory for "123". If it holds an unpacked book (its META-INF/container.xml) it becomes
	    // both sourceUrl and bookId; otherwise bookId is kept.
	    int index = dir.lastIndexOf('.');
	    if (index!=-1){
	        dir = dir.substring(0, index);
	    }
	    dir = DirectoryUtils.getBookDirectory(dir) ; 
	    if (!new File(dir, "META-INF/container.xml").exists()){
	        dir = this.bookId ; 
        }else{
            sourceUrl = dir ; 
        }
        
        // From here bookId names whichever directory was chosen, and later calls see this value
        // too.
        bookId = dir;
		
		BookFormatParser parser = new BookFormatParser();
		this.book = parser.parse(bookId, this.title, offlineMode, this.cacheEnabled);		
		return true;
	}

	@Override
	public ChapterInfo getPageAt(int pageIndex) {
		List<ChapterInfo> chapters = book.getChapters() ; 
		// Out-of-range indexes and a book without a chapter list give null.
		if (chapters!=null && pageIndex>=0 && pageIndex<chapters.size()){
			return chapters.get(pageIndex) ; 
		}
		return null ; 
	}

	@Override
	public ChapterInfo resolveLink(ChapterInfo href) {
		return href;
	}

	@Override
	public ChapterInfo getPageByName(String href) {
		// Matches the author field ignoring case and returns the first hit.
		List<ChapterInfo> chapters = book.getChapters() ; 
		if (chapters!=null){
			for(ChapterInfo stand : chapters){
				String standPath = stand.author ; 
				if (standPath.equalsIgnoreCase(href)){
					return stand ; 
				}
			}
		}
		return null ; 
	}

	@Override
	public ChapterInfo getPrevPage(int number) {
		List<ChapterInfo> chapters = book.getChapters() ; 
		if (chapters!=null ){
			// For 5 chapters, numbers 1..4 give the chapter before, so 3 gives chapter 2; 0 has no
			// predecessor and gives null.
			if (number>0 && number<chapters.size()){
				return chapters.get(number-1) ; 
			}
		}
		return null;
	}

	@Override
	public ChapterInfo getNextPage(int number) {
		List<ChapterInfo> chapters = book.getChapters() ; 
		if (chapters!=null ){
			// For 5 chapters, numbers 0..3 give the following chapter; 4, the last, gives null.
			if (number>=0&&number<chapters.size()-1){
				return chapters.get(number+1) ; 
			}
		}
		return null ; 
	}	
	
	
	@Override
	public int getPageTotal() {
		int count = 0 ; 
		// Returns 0 before a book is parsed or when the book has no chapter list.
		if (book!=null){
			List<ChapterInfo> pages = book.getChapters();
			count = pages !=null ? pages.size() : 0 ; 
		}
		return count;
	}
	

	@Override
	public ChapterInfo formatPage(ChapterInfo page, Object... args) {
		return page;
	}


	@Override
	public Bitmap loadCover(String pageLink) {
		Bitmap originalBitmap = null;

		// Same retry rules as loadBitmap, but decodes with default options, so at full size.
		for (int i = 0; i < 3; ++i) {
			InputStream inputStream = null;
			try {
				NEFile targetFile = NEFile.createFileByPath(pageLink);
				inputStream = targetFile.getInputStream();
				originalBitmap = BitmapFactory.decodeStream(inputStream, null, null);
				break;
			} 
			catch (OutOfMemoryError oom) 
			{
				Logger.d("CartoonParser", "get original bitmap oom error = " + oom.getMessage());
				if (originalBitmap != null) {
					originalBitmap.recycle();
					originalBitmap = null;
				}
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				continue;
			} 
			catch (Exception e) 
			{
				Logger.d("CartoonParser", "get original bitmap error = " + e.getMessage());
				if (originalBitmap != null) 
				{
					originalBitmap.recycle();
					originalBitmap = null;
				}
				break;
			} 
			finally 
			{
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
					}
				}
			}
		}
		
		return originalBitmap;
	}


	@Override
	public String buildPath(String bookId, String filePath) {
		// Cartoon books keep the given path unchanged; bookId is ignored.
		return filePath;
	}
	
}
