/*
 * Presents a DOC file as a book whose pages are fixed runs of 30 paragraphs and whose images are
 * read straight from byte ranges of the source file. parseContent builds the BookModel and one
 * ChapterInfo per 30-paragraph run; findSection later turns a page number back into its paragraph
 * range through that model. loadBitmap and loadCover take a link listing offsets and sizes and
 * gather those bytes from the file named by bookId. They then decode the bytes, retrying after
 * out-of-memory errors.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.Log.Logger;
import com.netease.pris.book.bookmodel.BookFormatException;
import com.netease.pris.book.bookmodel.BookModel;
import com.netease.pris.book.layout.css.style.StyleManager;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.natives.Book;
import com.netease.pris.book.natives.NEFile;
import com.netease.pris.book.text.paragraph.ParagraphElement;
import com.netease.pris.image.DensityUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DocParser extends AbstractBookDataSource {

	BookModel bookModel;

	@Override
	public boolean canConvert(MimeType fromMime, MimeType toMime,
			String sourceid) {
		// Accepts DOC in either direction, whatever the source id.
		if (fromMime.equals(MimeType.DOC)
				|| toMime.equals(MimeType.DOC)) {
			return true;
		}
		return false;
	}
	
	@Override
	protected boolean parseContent() {
		boolean initOK = false;

		// Needs both bookId, the path that is opened, and filePath; a missing file or a format
		// error yields false.
		if (bookId != null && filePath != null)  {
			NEFile infile = NEFile.createFileByPath(bookId);
			if (infile.exists()) {
				try {					
					Book book = new Book(infile);
					bookModel = BookModel.createModel(book); 					
				
					this.book = new ParsedBookInfo();
					
					//每30行构建一个页面
					int nPageTotal = 0;
					int nParagraphTotal = bookModel.getTextModel().
						getParagraphsNumber();
					// The page count is paragraphs / 30 rounded up. With 65 paragraphs, i takes 0,
					// 30 and 60, giving three pages labelled "0", "1" and "2"; an empty document
					// gives none.
					for (int i=0; i<nParagraphTotal; i+=30)
					{
						ChapterInfo pg = new ChapterInfo(nPageTotal, 0);
						pg.author = String.valueOf(nPageTotal);
						pg.title = String.valueOf(nPageTotal);
						this.book.addChapter(pg);
						++nPageTotal;
					}
					
				} catch (BookFormatException e) {
					Logger.d("DocParser", "inibook exception: " + e.getMessage() + "; file:" + infile.getPath());
					e.printStackTrace();
					return false;
				}
				// A StyleManager is constructed only when getInstance reports none; the new object
				// is not kept here.
				if(StyleManager.getInstance() == null){
					new StyleManager();
				}
				initOK = true;
			}
		}
		return initOK;
	}

	@Override
	public void close() {
		// Only drops references; no file stays open between calls, because readBytes opens and
		// closes the file each time.
		this.bookId = null;
		bookModel = null;
		book = null;
	}
	
	@Override
	public int getFormatVersion() {
		return 0;
	}

	@Override
	public BookContent findSection(ChapterInfo page) {
		int nPageNo = page.chapterIndex;
		BookContent bookContent = new BookContent();
		bookContent.setCurrentChapter(nPageNo);
		bookContent.setBookTitle(String.valueOf(nPageNo));
		
		//每30行构建一个页面
		int nParagraphTotal = bookModel.getTextModel().getParagraphsNumber();
		// Page 2 of a 65-paragraph document spans 60 to 90, clipped to 65, so paragraphs 60 to 64
		// are built. Each ParagraphElement receives bookContent in its constructor, and the
		// created objects are not kept here.
		int nStartLine = nPageNo * 30;
		int nEndLine = (nPageNo+1) * 30;
		if (nEndLine > nParagraphTotal)
			nEndLine = nParagraphTotal;
		for (int i=nStartLine; i<nEndLine; ++i)
		{
			new ParagraphElement(bookModel.getTextModel(), 
					bookContent, i);
		}
		return bookContent;
	}

	@Override
	public ParsedBookInfo getCurrentBook() {
		return book;
	}	

	@Override
	public Bitmap loadBitmap(String chapterName, float width, float height,
			BitmapFactory.Options options) {
		Bitmap originalBitmap = null;
		
		for (int i = 0; i < 3; ++i) 
		{
			try {
				byte[] data = readPageData(chapterName);
				
				// When the caller only asks for bounds, a single decode fills options.
				if (options.inJustDecodeBounds) {
					originalBitmap = BitmapFactory.decodeByteArray(data,0,data.length,options);
				} else {
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data,0,data.length,options);
					float scale = (float) 1.0;
					float oHeight = options.outHeight;
					float oWidth = options.outWidth;

					// The scale comes from the shorter side. A 2000x1000 image for a 500x400
					// target is wider than high, so scale = 1000 / 400 = 2.5 and inSampleSize
					// rounds to 3. If the image already fits, the caller's inSampleSize is kept,
					// raised to 1 if it is below.
					if (oHeight > height || oWidth > width) {
						if (oWidth > oHeight) {
							scale = oHeight / height;
							options.inSampleSize = Math.round(scale);
						} else {
							scale = oWidth / width;
							options.inSampleSize = Math.round(scale);
						}
					}
					if (options.inSampleSize < 1)
						options.inSampleSize = 1;

					// options is changed in place: afterwards inJustDecodeBounds is false and
					// inSampleSize holds the chosen value.
					options.inJustDecodeBounds = false;
					originalBitmap = BitmapFactory.decodeByteArray(data,0,data.length,options);
				}
				break;
			} 
			catch (OutOfMemoryError oom) 
			{
				Logger.d("DocParser", "loadBitmap load bitmap error = "+ oom.getMessage());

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
				Logger.d("DocParser", "loadBitmap load bitmap error = " + e.getMessage());
				if (originalBitmap != null) 
				{
					originalBitmap.recycle();
					originalBitmap = null;
				}
				break;
			} 
		}		
		return originalBitmap;
	}
	
	/**
	 * pageLink is "offsets|sizes", two parallel comma-separated lists. For example,
	 * "100,500|20,30" reads 20 bytes at 100 and 30 bytes at 500 into one 50-byte array, in list
	 * order. The sizes list sets the count, so the offsets list needs at least as many entries.
	 */
	private byte[] readPageData(String pageLink) {
		String[] pathArray = pageLink.split("\\|");
		String[] offsetArray = pathArray[0].split("\\,");
		String[] sizeArray = pathArray[1].split("\\,");
		int arraySize = sizeArray.length;

		int realArraySize = 0;
		for (int i = 0; i < arraySize; i++) {
			int size = DensityUtil.parseIntOrZero(sizeArray[i]);
			realArraySize += size;
		}
		byte[] realbyteArray = new byte[realArraySize];

		int originalOffset = 0;
		for (int i = 0; i < arraySize; i++) {
			int pageOffset = DensityUtil.parseIntOrZero(offsetArray[i]);
			int size = DensityUtil.parseIntOrZero(sizeArray[i]);

			byte[] data = readBytes(pageOffset, size);
			System.arraycopy(data, 0, realbyteArray, originalOffset, size);
			originalOffset += size;
		}
		return realbyteArray;
	}
	
	/**
	 * Opens bookId anew for each range and returns null on open or read errors. Bytes that read
	 * does not fill stay zero.
	 */
	private byte[] readBytes(int offset, int len) {
		byte[] data = new byte[len];
		FileInputStream targetFile = null;
		try {
			targetFile = new FileInputStream(bookId);
			targetFile.skip(offset);
			targetFile.read(data);
		} catch (FileNotFoundException error) {
			error.printStackTrace();
			return null;
		} catch (IOException error) {
			error.printStackTrace();
			return null;
		} finally {
			if (targetFile != null) {
				try {
					targetFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}

	/**
	 * Same retry rules as loadBitmap, decoding the gathered bytes at full size.
	 */
	@Override
	public Bitmap loadCover(String pageLink) {	
		Bitmap originalBitmap = null;
		
		for (int i = 0; i < 3; ++i) 
		{
			try {
				byte[] data = readPageData(pageLink);
				originalBitmap = BitmapFactory.decodeByteArray(data,0,data.length);
				break;
			} 
			catch (OutOfMemoryError oom) 
			{
				Logger.d("DocParser", "get original bitmap error = "+ oom.getMessage());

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
				Logger.d("DocParser", "get original bitmap error = " + e.getMessage());
				if (originalBitmap != null) 
				{
					originalBitmap.recycle();
					originalBitmap = null;
				}
				break;
			} 
		}		
		return originalBitmap;
	}

	@Override
	public String buildPath(String dir, String filePath) {
		// Returns a hash of the directory argument, not a path; filePath is ignored.
		return TocCache.fileHash(dir) ; 
	}
	
}
