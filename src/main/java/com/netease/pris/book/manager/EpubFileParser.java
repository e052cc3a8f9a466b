/*
 * Serves EPUB books to the reader: it accepts local EPUB files and subscribed books requested as
 * EPUB, builds the book model through BookFormatParser, and resolves sections, links and pages
 * against that model. parseContent must run before findSection, resolveLink, formatPage or
 * getCurrentBook, because each of them reads the book field it sets and prefixes paths with its
 * base directory. Chapter and page titles hold paths relative to that directory and may carry a
 * '#' anchor, which is cut off before lookups. The bitmap loaders do not use the parsed book and
 * read any path through NEFile.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.Log.Logger;
import com.netease.pris.book.formats.epub.BookFormatParser;
import com.netease.pris.book.formats.html.HtmlParser;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.natives.NEFile;

import java.io.InputStream;
import java.util.List;

public class EpubFileParser extends AbstractBookDataSource {

    @Override
    public boolean canConvert(MimeType from, MimeType to, String source) {
        // True for a local EPUB source, or for a subscribed book whose target is either EPUB type;
        // the source is compared with the constants ignoring case.
        return (from.equals(MimeType.EPUB) && source.equalsIgnoreCase(BookSources.SOURCE_LOCAL))
                || (from.equals(MimeType.BOOK)
                        && (to.equals(MimeType.EPUB) || to.equals(MimeType.EPUB_ALT)) && source
                        .equalsIgnoreCase(BookSources.SOURCE_SUBSCRIBE));
    }

    @Override
    protected boolean parseContent() {
        BookFormatParser parser = new BookFormatParser();
        // parse also receives the offline and cache flags; the result replaces any earlier model,
        // and the method returns true whatever parse produced.
        book = parser.parse(bookId, title, offlineMode, cacheEnabled);
        return true;
    }

    @Override
    public void close() {
        // Clearing bookId after release makes a second close call do nothing.
        if (bookId != null) {
            BookFormatParser.release(bookId);
            bookId = null;
        }
    }

    @Override
    public BookContent findSection(ChapterInfo section) {
        // The title is the section's file path plus an optional anchor, e.g. "ch1.html#p3";
        // dropping the anchor makes the whole file "ch1.html" the parsed section.
        String sectionPath = section.title;
        int index = sectionPath.indexOf('#');
        if (index != -1) {
            sectionPath = sectionPath.substring(0, index);
        }
        // The base directory is joined with no separator added, so it must already end with one
        // for the path to name a file.
        sectionPath = book.getBaseDir() + sectionPath;
        NEFile file = NEFile.createFileByPath(sectionPath);
        HtmlParser parser = new HtmlParser();
        return parser.parse(file);
    }

    @Override
    public ParsedBookInfo getCurrentBook() {
        return book;
    }

    @Override
    public ChapterInfo resolveLink(ChapterInfo link) {
        // The link and every chapter are each reduced to base directory plus file path without
        // anchor and compared ignoring case, so "ch2.html#note" resolves to the first chapter
        // whose file is ch2.html.
        String linkPath = book.getBaseDir() + link.title;
        int index = linkPath.indexOf('#');
        if (index != -1) {
            linkPath = linkPath.substring(0, index);
        }
        List<ChapterInfo> tocs = book.getChapters();
        // A book with no chapter list resolves no link.
        if (tocs == null) {
            return null;
        }
        for (ChapterInfo info : tocs) {
            String path = book.getBaseDir() + info.title;
            int pathIndex = path.indexOf('#');
            if (pathIndex != -1) {
                path = path.substring(0, pathIndex);
            }
            if (linkPath.equalsIgnoreCase(path)) {
                return info;
            }
        }
        return null;
    }

    @Override
    public int getFormatVersion() {
        return 0x01;
    }

    @Override
    public ChapterInfo formatPage(ChapterInfo input, Object... args) {
        BookContent content = null;
        int index = 0;

        // args is optional: args[0] is the parsed BookContent of input's file and args[1] an
        // Integer chapter index within it; absent values leave content null and index 0.
        int length = args.length;
        if (length > 0) {
            content = (BookContent) args[0];
        }
        if (length > 1) {
            index = (int) ((Integer) args[1]);
        }

        // Every page entry in the same file as input is a candidate; an anchored entry moves
        // lastChapterOffset to the chapter titled like its anchor, and an entry is kept while
        // index is at or past that offset, so the last qualifying entry wins. Example: pages
        // a.html#x and a.html#y with x at chapter 2 and y at chapter 5; index 3 yields a.html#x,
        // index 6 yields a.html#y.
        String file = book.getBaseDir() + input.title;
        int lastChapterOffset = 0;
        ChapterInfo result = null;
        List<ChapterInfo> list = book.getPages();
        if (list != null) {
            for (ChapterInfo anchorChapterInfo : list) {
                String link = book.getBaseDir() + anchorChapterInfo.title;
                int anchorIndex = link.indexOf('#');
                String anchorName = null;
                String anchorFile = link;
                if (anchorIndex != -1) {
                    anchorName = link.substring(anchorIndex + 1);
                    anchorFile = link.substring(0, anchorIndex);
                }
                if (file.equalsIgnoreCase(anchorFile)) {
                    // Find out the chapter index
                    if (anchorName != null) {
                        // The search starts at the previous match so anchors are found in forward
                        // order; an anchor with no matching chapter leaves the offset unchanged.
                        for (int i = lastChapterOffset; i < content.getChapterCount(); ++i) {
                            if (anchorName.equalsIgnoreCase(content.getChapter(i).getTitle())) {
                                lastChapterOffset = i;
                                break;
                            }
                        }
                    }
                    if (index >= lastChapterOffset) {
                        result = anchorChapterInfo;
                    }
                }
            }
        }
        return result;
    }
    
    @Override
    public Bitmap loadCover(String root) {
        // Up to three attempts: an OutOfMemoryError frees any bitmap, requests garbage collection
        // and waits 100 ms before retrying, while any other exception ends the loop at once. The
        // result is null when no attempt decoded an image.
        Bitmap bitmap = null;
        int retry = 0;
        int maxRetry = 3;
        InputStream in = null;
        while (retry++ < maxRetry) {
            try {
                NEFile file = NEFile.createFileByPath(root);
                in = file.getInputStream();
                bitmap = BitmapFactory.decodeStream(in, null, null);
                in.close();
                in = null;
                break;
            } catch (OutOfMemoryError e) {
                Logger.d("EpubParser", "get original bitmap error = " + e.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                Logger.d("EpubParser", "get original bitmap error = " + ex.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                break;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                        in = null;
                    }
                } catch (Exception ex) {

                }
            }
        }
        return bitmap;
    }

    @Override
    public Bitmap loadBitmap(String root, float width, float height, BitmapFactory.Options config) {
        // Same retry scheme as loadCover. If the caller already set inJustDecodeBounds, only the
        // size is read into config and null is returned; otherwise the size is measured first and
        // the image is then decoded with a sample size that fits it into width by height.
        Bitmap bitmap = null;
        int retry = 0;
        int maxRetry = 3;
        InputStream in = null;
        while (retry++ < maxRetry) {
            try {
                NEFile file = NEFile.createFileByPath(root);
                if (config.inJustDecodeBounds) {
                    in = file.getInputStream();
                    BitmapFactory.decodeStream(in, null, config);
                    in.close();
                    in = null;
                } else {
                    config.inJustDecodeBounds = true;
                    in = file.getInputStream();
                    BitmapFactory.decodeStream(in, null, config);
                    in.close();
                    in = null;

                    // The larger ratio is rounded: a 2000x1000 image for a 500x500 target gives
                    // ratios 4 and 2, so inSampleSize 4; ratios under 0.5 round to 0 and are
                    // raised to 1.
                    float scaleWidth = (float) config.outWidth / width;
                    float scaleHeight = (float) config.outHeight / height;
                    float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
                    config.inSampleSize = Math.round(scale);
                    // 设置最小单位为1
                    if (config.inSampleSize < 1) {
                        config.inSampleSize = 1;
                    }
                    // Cleared before the real decode, otherwise it would only read bounds again; a
                    // fresh stream is opened because the bounds pass consumed the first. config
                    // keeps these changes after return.
                    config.inJustDecodeBounds = false;
                    in = file.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in, null, config);
                    in.close();
                    in = null;
                }
                break;
            } catch (OutOfMemoryError e) {
                Logger.d("EpubParser", "loadBitmap load bitmap oom error = " + e.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                Logger.d("EpubParser", "loadBitmap load bitmap error = " + ex.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                break;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                        in = null;
                    }
                } catch (Exception ex) {

                }
            }
        }
        return bitmap;
    }

    @Override
    public String buildPath(String bookId, String filePath) {
        // The path is the hash of bookId alone; filePath plays no part.
        return TocCache.fileHash(bookId);
    }

}
