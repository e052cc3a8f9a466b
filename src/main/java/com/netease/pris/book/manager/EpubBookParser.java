/*
 * Parses subscribed EPUB books, and convertible-source books from the same source, through
 * BookFormatParser and serves chapters, sections, images and the cover from the result.
 * parseContent normalizes bookId into a book directory and stores the parsed book that every
 * chapter method reads, so it has to run before them. Chapter navigation works on list indices,
 * and previous/next skip chapters whose reference points to the same file once any '#' fragment is
 * removed. A section is read as a loose file or from a password-protected container whose password
 * is decrypted from a BookDao catalog record. close releases the parser state keyed by bookId.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.pris.book.formats.epub.BookFormatParser;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.formats.html.HtmlParser;
import com.netease.pris.book.natives.NEFile;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.net.cache.CacheManager;
import com.netease.Log.Logger;
import com.netease.pris.cache.BookDao;
import com.netease.pris.image.DirectoryUtils;
import com.netease.service.task.ServiceFacade;

import java.io.InputStream;
import java.util.List;

public class EpubBookParser extends AbstractBookDataSource {

   @Override
   public boolean canConvert(MimeType mime, MimeType target, String sourceId) {
        // Two combinations are accepted from the subscribe source: EPUB with any target, or the
        // convertible source/target pair.
        if (mime.equals(MimeType.EPUB) && sourceId.equalsIgnoreCase(BookSources.SOURCE_SUBSCRIBE)) {
            return true;
        }
        if (mime.equals(MimeType.CONVERTIBLE_SOURCE) && target.equals(MimeType.CONVERTIBLE_TARGET) && sourceId.equalsIgnoreCase(BookSources.SOURCE_SUBSCRIBE)) {
            return true;
        }
        return false;
    }

    @Override
    public int getFormatVersion() {
        return 1;
    }

    @Override
    public void close() {

        // Nulling bookId turns repeated close calls into no-ops.
        if (bookId != null) {
            // The release is keyed by bookId, which parseContent has already replaced with the
            // normalized book path.
            BookFormatParser.release(bookId);
            bookId = null;
        }
    }

    @Override
    public BookContent findSection(ChapterInfo page) {
        BookContent section = null;

        boolean ok = false;
        String ref = page.title;
        String path;
        String longPath = null;
        int pos = ref.indexOf('#');

        if (pos != -1) {
            path = ref.substring(0, pos);
        } else
            path = ref;

        String dirPath = book.getBaseDir();
        if (dirPath.indexOf(":") < 0) {
            pos = dirPath.indexOf(filePath);
            if (pos > 0) {
                dirPath = "." + dirPath.substring(pos);
                longPath = CacheManager.resolveBookFile(dirPath, path);
            }
        }

        NEFile sectionFile = NEFile.createFileByPath(longPath != null ? longPath: dirPath + path);

        if (sectionFile.exists()) {
            ok = true;
        } else {
            sectionFile = NEFile.createFileByPath(longPath != null ? CacheManager.resolveBookFile(dirPath, page.author + ".prisbookcontainer") : dirPath + page.author
                    + ".prisbookcontainer");
            if (sectionFile.exists()) {
                // The catalog record is looked up by context, current user name, filePath and
                // page.author. If the record or either of its cp/nn fields is missing, pwd stays
                // null and null is passed to setPassWord.
                BookKeyInfo keyInfo = BookDao.findCatalogItem(
                        ShareTextHelper.getContext(),
                        ServiceFacade.getInstance().getUserName(), filePath,
                        page.author);
                String pwd = null;
                if (keyInfo != null && keyInfo.cp != null
                        && keyInfo.nn != null) {
                    String key = keyInfo.cp;
                    String iv = keyInfo.nn;
                    // cp is passed as the key and nn as the iv, with filePath passed between them.
                    pwd = BookDao.decrypt(key,
                            filePath, iv);
                }
                sectionFile.setPassWord(pwd);

                List<NEFile> files = sectionFile.children();
                for(NEFile child: files){
                    if(child.getLongName().endsWith(path)){
                        ok = true;
                        sectionFile = child;
                        break;
                    }
                }

            }
        }

        if (ok) {
            HtmlParser parser = new HtmlParser();
            section = parser.parse(sectionFile);
        }
        return section;
    }

    @Override
    public Bitmap loadBitmap(String path, float wantedWidth, float wantedHeight,
            BitmapFactory.Options opts) {
        Bitmap bitmap = null;
        final int NUM_TRIES = 3;
        for (int whileCounter = 0; whileCounter < NUM_TRIES; whileCounter++) {
            InputStream input = null;

            try {
                NEFile file = NEFile.createFileByPath(path);
                // A bounds-only decode fills opts.outWidth and opts.outHeight without creating
                // pixels, so the method returns null in this mode.
                if (opts.inJustDecodeBounds) {
                    input = file.getInputStream();
                    BitmapFactory.decodeStream(input, null, opts);
                    input.close();
                } else {
                    opts.inJustDecodeBounds = true;
                    // Each pass opens a fresh stream, because the previous decode consumed the
                    // earlier one.
                    input = file.getInputStream();
                    BitmapFactory.decodeStream(input, null, opts);
                    input.close();
                    // The larger ratio is used so the image fits both bounds. For example,
                    // 1800x900 wanted at 600x600 gives 3.0 and 1.5, so the sample size is 3;
                    // ratios below 0.5 round to 0 and are raised to 1.
                    float ratio1 = (float) opts.outWidth / wantedWidth;
                    float ratio2 = (float) opts.outHeight / wantedHeight;
                    float ratioToUse = (ratio1 > ratio2 ? ratio1 : ratio2);

                    opts.inSampleSize = Math.round(ratioToUse);
                    if (opts.inSampleSize < 1) {
                        opts.inSampleSize = 1;
                    }

                    // The flag is cleared before the second decode so pixels are allocated.
                    opts.inJustDecodeBounds = false;
                    input = file.getInputStream();
                    bitmap = BitmapFactory.decodeStream(input, null, opts);
                    input.close();
                }

                break;
            } catch (OutOfMemoryError ex) {
                // Only OutOfMemoryError is retried, up to three times in total, after recycling,
                // requesting a GC and pausing for 100 ms.
                Logger.d("PrisEpubParser", "loadBitmap load bitmap oom error = " + ex.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                // Errors other than running out of memory stop the retries immediately and leave
                // the result null.
                Logger.d("PrisEpubParser", "loadBitmap load bitmap error = " + ex.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                break;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return bitmap;
    }

    @Override
    public ParsedBookInfo getCurrentBook() {
        return book;
    }

    @Override
    protected boolean parseContent() {
        // An extension is stripped unless the id ends with '/'. For example, "/x/book.epub"
        // becomes "/x/book" before it is mapped to a book directory.
        String bookPath = bookId;
        int nPos = bookPath.lastIndexOf('.');
        if (nPos != -1 && !bookPath.endsWith("/")) {
            bookPath = bookPath.substring(0, nPos);
        }
        bookPath = DirectoryUtils.getBookDirectory(bookPath);
        java.io.File file = new java.io.File(bookPath);
        // When the mapped directory exists, it becomes both the book path and sourceUrl; otherwise
        // the original bookId is kept.
        if (!file.exists()) {
            bookPath = bookId;
        } else {
            sourceUrl = bookPath;
        }
        if (!TextUtils.isEmpty(bookPath)) {
            nPos = bookPath.lastIndexOf("/");
            // Only one trailing '/' is removed: "/x/book/" becomes "/x/book".
            if (nPos != -1 && nPos == bookPath.length() - 1) {
                bookPath = bookPath.substring(0, nPos);
            }
        }
        bookId = bookPath;
        BookFormatParser parser = new BookFormatParser();
        // title, offlineMode and cacheEnabled are inherited fields. The method returns true
        // whatever parse produced.
        book = parser.parse(bookId, title, offlineMode, cacheEnabled);

        return true;
    }

    @Override
    public ChapterInfo getPageAt(int index) {
        List<ChapterInfo> list = book.getChapters();
        // An index outside the chapter list, or a missing list, yields null.
        if (list != null && index >= 0 && index < list.size()) {
            return list.get(index);
        }
        return null;
    }

    @Override
    public ChapterInfo getPageByName(String path) {
        List<ChapterInfo> list = book.getChapters();
        if (list != null) {
            for (ChapterInfo page : list) {
                // The lookup compares against each chapter's author field, ignoring case, and
                // returns the first match.
                if (page.author.equalsIgnoreCase(path)) {
                    return page;
                }
            }
        }
        return null;
    }

    @Override
    public ChapterInfo getPrevPage(int curr) {
        try {
            List<ChapterInfo> list = book.getChapters();
            // curr must lie in 1..size-1; curr 0 has no previous chapter and returns null.
            if (list != null && curr > 0 && curr < list.size()) {
                ChapterInfo curChapter = list.get(curr);
                String ref = curChapter.title;
                String path;
                int pos = ref.indexOf('#');

                if (pos != -1) {
                    path = ref.substring(0, pos);
                } else
                    path = ref;
                // The walk goes backwards to the nearest chapter whose file differs. With titles
                // ["a#1", "a#2", "b"] and curr 2, index 1 ("a#2") is returned, not the first
                // chapter of that file.
                for (int i = curr - 1; i >= 0; i--) {
                    ChapterInfo tempChapter = list.get(i);
                    String tempRef = tempChapter.title;
                    String tempPath;
                    pos = tempRef.indexOf('#');

                    if (pos != -1) {
                        tempPath = tempRef.substring(0, pos);
                    } else
                        tempPath = tempRef;
                    if (!path.equalsIgnoreCase(tempPath)) {
                         return tempChapter;
                    }
                }
                // If every earlier chapter points to the same file, there is no previous chapter.
                return null;
            }
        } catch (Exception ex) {
            // Any exception during the walk is printed and turned into a null result.
            ex.printStackTrace();
        }
        return null;
    };

    @Override
    public ChapterInfo getNextPage(int curr) {
        try {
            List<ChapterInfo> list = book.getChapters();
            // curr must lie in 0..size-2, so the last chapter has no next chapter.
            if (list != null && curr >= 0 && curr < list.size() - 1) {
                ChapterInfo curChapter = list.get(curr);
                String ref = curChapter.title;
                String path;
                int pos = ref.indexOf('#');

                if (pos != -1) {
                    path = ref.substring(0, pos);
                } else
                    path = ref;
                // With ["a#1", "a#2", "b"] and curr 0, index 1 shares file "a" and is skipped, so
                // index 2 is returned.
                for (int i = curr + 1; i < list.size(); i++) {
                    ChapterInfo tempChapter = list.get(i);
                    String tempRef = tempChapter.title;
                    String tempPath;
                    pos = tempRef.indexOf('#');

                    if (pos != -1) {
                        tempPath = tempRef.substring(0, pos);
                    } else
                        tempPath = tempRef;
                    if (!path.equalsIgnoreCase(tempPath)) {
                         return tempChapter;
                    }
                }

                // When all later chapters share the current file, the immediately following
                // chapter is returned instead of null, unlike getPrevPage.
                return list.get(curr + 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
       return null;
    }

    @Override
    public int getPageTotal() {
        // Before parseContent has produced chapters, the total is 0.
        if (book != null && book.getChapters() != null) {
            return book.getChapters().size();
        }
        return 0;
    }

    @Override
    public ChapterInfo formatPage(ChapterInfo page, Object... objects) {
        return  page;
    }

    @Override
    public ChapterInfo resolveLink(ChapterInfo page) {
        return page;
    }

    @Override
    public Bitmap loadCover(String coverPath) {
        Bitmap coverBitmap = null;
        final int NUM_TRIES = 3;
        for (int whileCounter = 0; whileCounter < NUM_TRIES; whileCounter++) {
            InputStream cis = null;
            try {
                NEFile f = NEFile.createFileByPath(coverPath);
                cis = f.getInputStream();

                // The cover is decoded straight from the stream with default options, so there is
                // no downsampling.
                coverBitmap = BitmapFactory.decodeStream(cis, null, null);
                cis.close();

                break;
            } catch (OutOfMemoryError ex) {
                Logger.d("PrisEpubParser", "get original bitmap error = " + ex.getMessage());
                if (coverBitmap != null) {
                    coverBitmap.recycle();
                    coverBitmap = null;
                }
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                Logger.d("PrisEpubParser", "get original bitmap error = " + ex.getMessage());
                if (coverBitmap != null) {
                    coverBitmap.recycle();
                    coverBitmap = null;
                }
                break;
            } finally {
                if (cis != null) {
                    try {
                        cis.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return coverBitmap;
    }

    @Override
    public String buildPath(String rootPath, String filePath) {
        // rootPath is ignored; filePath is returned unchanged.
        return filePath;
    }

}
