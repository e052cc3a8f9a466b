/*
 * Adapts an EPUB book to the reader's data-source interface: it maps the book id to a local
 * directory, parses the book into a chapter list, and serves chapters by index, by name or as
 * neighbours. Neighbour lookups compare chapters by file path with any '#' fragment removed, so
 * anchors within one file count as one page. Chapter bodies are found as plain files or as entries
 * inside a chapter container, unlocked with a key from the catalog, then parsed as HTML.
 * parseContent must run before the chapter lookups, since they read the book it stores, and close
 * releases the parser state keyed by the book id.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.net.cache.CacheManager;
import com.netease.pris.book.formats.epub.BookFormatParser;
import com.netease.pris.book.formats.html.HtmlBookParser;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.natives.NEFile;
import com.netease.pris.cache.BookDao;
import com.netease.pris.image.DirectoryUtils;
import com.netease.service.task.ServiceFacade;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class EpubParser extends AbstractBookDataSource {

    @Override
    public boolean canConvert(MimeType type, MimeType format, String source) {
        // The format argument is ignored; only an EPUB type combined with the subscribe source, in
        // any letter case, is accepted.
        return type.equals(MimeType.EPUB) && source.equalsIgnoreCase(BookSources.SOURCE_SUBSCRIBE);
    }

    @Override
    public int getFormatVersion() {
        return 1;
    }

    @Override
    protected boolean parseContent() {
        // Strips the last extension, so "abc.epub" becomes "abc" before it is mapped to a book
        // directory.
        String targetPath = this.bookId;
        int index = targetPath.lastIndexOf('.');
        if (index != -1) {
            targetPath = targetPath.substring(0, index);
        }
        targetPath = DirectoryUtils.getBookDirectory(targetPath);
        File localFile = new File(targetPath);
        // If the unpacked directory exists it becomes both the source URL and the new book id;
        // otherwise the original id is kept as given.
        if (localFile.exists())
            this.sourceUrl = targetPath;
        else
            targetPath = this.bookId;

        if (!TextUtils.isEmpty(targetPath)) {
            int length = targetPath.lastIndexOf("/");
            // Removes a single trailing slash, so "/x/book/" becomes "/x/book", keeping the id
            // consistent for the parser and for close.
            if (length != -1 && length == targetPath.length() - 1) {
                targetPath = targetPath.substring(0, length);
            }
        }
        this.bookId = targetPath;

        // Always reports success; the parser's result, including a possible null, is stored
        // without being checked.
        this.book = new BookFormatParser().parse(this.bookId, title, this.offlineMode, this.cacheEnabled);
        return true;
    }

    @Override
    public void close() {
        if (this.bookId != null) {
            // The id is cleared after release so a second close does nothing.
            BookFormatParser.release(this.bookId);
            this.bookId = null;
        }
    }

    @Override
    public ParsedBookInfo getCurrentBook() {
        return this.book;
    }

    @Override
    public ChapterInfo getPageAt(int position) {
        List<ChapterInfo> chapters = this.book.getChapters();
        if (chapters != null) {
            // Out-of-range positions, negative ones included, yield null instead of throwing.
            return position >= 0 && position < chapters.size() ? chapters.get(position) : null;
        }
        return null;
    }

    @Override
    public ChapterInfo getPageByName(String name) {
        List<ChapterInfo> chapters = this.book.getChapters();
        if (chapters == null) {
            return null;
        }

        for (ChapterInfo page : chapters) {
            // Matches against each chapter's author field, ignoring case, and returns the first
            // hit.
            if (page.author.equalsIgnoreCase(name)) {
                return page;
            }
        }
        return null;
    }

    @Override
    public ChapterInfo getPrevPage(int curPage) {
        ChapterInfo prevPage = null;
        try {
            List<ChapterInfo> chapters = this.book.getChapters();

            // Index 0 has no predecessor, so it and any out-of-range index give null.
            if (chapters != null && curPage > 0 && curPage < chapters.size()) {
                ChapterInfo curInfo = chapters.get(curPage);
                String path = curInfo.title;
                int index = path.indexOf('#');
                if (index != -1) {
                    path = path.substring(0, index);
                }

                // Walks backwards past chapters in the same file, for example "a.html#s2" after
                // "a.html#s1", and returns the first one in a different file; if every earlier
                // chapter shares the file, the result stays null.
                for (int i = curPage - 1; i >= 0; i--) {
                    ChapterInfo prev = chapters.get(i);
                    String prevPath = prev.title;
                    index = prevPath.indexOf('#');
                    if (index != -1) {
                        prevPath = prevPath.substring(0, index);
                    }

                    if (!path.equalsIgnoreCase(prevPath)) {
                        prevPage = prev;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return prevPage;
    }

    @Override
    public String buildPath(String basePath, String path) {
        return path;
    }

    @Override
    public ChapterInfo getNextPage(int curPage) {
        ChapterInfo nextPage = null;
        try {
            List<ChapterInfo> chapters = this.book.getChapters();

            // The last index is excluded because there is no later chapter to return.
            if (chapters != null && curPage >= 0 && curPage < chapters.size() - 1) {
                ChapterInfo curInfo = chapters.get(curPage);
                String path = curInfo.title;
                int index = path.indexOf('#');
                if (index != -1) {
                    path = path.substring(0, index);
                }

                for (int i = curPage + 1; i < chapters.size(); i++) {
                    ChapterInfo next = chapters.get(i);
                    String nextPath = next.title;
                    index = nextPath.indexOf('#');
                    if (index != -1) {
                        nextPath = nextPath.substring(0, index);
                    }

                    if (!path.equalsIgnoreCase(nextPath)) {
                        nextPage = next;
                        break;
                    }
                }

                // When all later chapters share the current file, it falls back to the very next
                // entry so forward navigation still moves.
                if (nextPage == null) {
                    nextPage = chapters.get(curPage + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nextPage;
    }

    @Override
    public int getPageTotal() {
        return this.book != null && this.book.getChapters() != null ? this.book.getChapters()
                .size() : 0;
    }

    @Override
    public Chapter getPageStyle(ChapterInfo info) {
        HtmlBookParser bookParser = null;

        String name = info.title;
        int index = name.indexOf('#');
        if (index != -1) {
            name = name.substring(0, index);
        }

        // A base directory without ':' that contains the book's filePath after its start is
        // rewritten as a relative "." path and resolved through the cache manager; otherwise the
        // chapter name is appended directly.
        String path = this.book.getBaseDir();
        String target = null;
        if (path.indexOf(":") < 0) {
            int tempIndex = path.indexOf(filePath);
            if (tempIndex > 0) {
                path = "." + path.substring(tempIndex);
                target = CacheManager.resolveBookFile(path, name);
            }
        }

        NEFile targetFile = NEFile
                .createFileByPath(target != null ? target : path + name);
        boolean exist = targetFile.exists();
        if (!exist) {
            // fall back to the chapter container and look for the entry inside it
            targetFile = NEFile
                    .createFileByPath(target != null ? CacheManager
                            .resolveBookFile(path, info.author + ".prisbookcontainer") :
                            path + info.author + ".prisbookcontainer");

            exist = targetFile.exists();
            if (exist) {
                List<NEFile> files = null;
                String pwd = null;
                // The container password is decrypted only when the catalog entry exists and
                // carries both its cp and nn values; otherwise a null password is set.
                BookKeyInfo keyInfo = BookDao.findCatalogItem(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), filePath, info.author);
                if (keyInfo != null && keyInfo.cp != null
                        && keyInfo.nn != null) {
                    pwd = BookDao.decrypt(keyInfo.cp,
                            filePath,
                            keyInfo.nn);
                }

                targetFile.setPassWord(pwd);
                files = targetFile.children();
                exist = false;
                for (NEFile entry : files) {
                    // The first entry whose long name ends with the fragment-free chapter name is
                    // used.
                    if (entry.getLongName().endsWith(name)) {
                        exist = true;
                        targetFile = entry;
                        break;
                    }
                }
            }
        }

        if (exist) {
            String cachePath = BookSession.getInstance().getCachePath();
            // A parser is built only when a file was found, so a missing chapter returns null.
            bookParser = new HtmlBookParser(cachePath);
        }

        Chapter result = null;
        if (bookParser != null)
            result = bookParser.parse(targetFile);
        return result;
    }

    @Override
    public ChapterInfo formatPage(ChapterInfo currentPage, Object... params) {
        return currentPage;
    }

    @Override
    public BookContent findSection(ChapterInfo page) {
        return null;
    }

    @Override
    public ChapterInfo resolveLink(ChapterInfo link) {
        return link;
    }

    @Override
    public Bitmap loadBitmap(String bitmapHref, float preferredWidth,
                             float preferredHeight, BitmapFactory.Options option) {
        int maxTries = 3;
        int tryCount = 0;
        Bitmap cover = null;
        NEFile bitmapFile = null;
        InputStream in = null;

        while (tryCount++ < maxTries) {
            try {
                bitmapFile = NEFile.createFileByPath(bitmapHref);
                in = bitmapFile.getInputStream();

                // When the caller asks only for bounds, this fills the option's out fields and
                // returns null.
                if (option.inJustDecodeBounds) {
                    BitmapFactory.decodeStream(in, null, option);
                    in.close();
                } else {
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(in, null, option);
                    in.close();
                    // Sample size is the larger of the width and height ratios, rounded: 1200x1600
                    // into 400x800 gives ratios 3 and 2, so inSampleSize 3; a ratio such as 0.4
                    // rounds to 0 and is raised to 1.
                    float ratio = (float) option.outWidth / preferredWidth;
                    float ratio2 = (float) option.outHeight
                            / preferredHeight;
                    ratio = ratio > ratio2 ? ratio : ratio2;
                    option.inSampleSize = Math.round(ratio);
                    if (option.inSampleSize < 1) {
                        option.inSampleSize = 1;
                    }
                    option.inJustDecodeBounds = false;
                    in = bitmapFile.getInputStream();
                    cover = BitmapFactory.decodeStream(in, null, option);
                    in.close();
                }
                in = null;
                break;
            } catch (OutOfMemoryError e) {
                Logger.d("PrisEpubParser", "loadBitmap load bitmap oom error = " + e.getMessage());
                if (cover != null) {
                    cover.recycle();
                    cover = null;
                }
                // Out-of-memory errors trigger garbage collection and a short pause, then another
                // attempt, up to three in all; any other exception stops at once.
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            } catch (Exception e) {
                Logger.d("PrisEpubParser", "loadBitmap load bitmap error = " + e.getMessage());
                if (cover != null) {
                    cover.recycle();
                    cover = null;
                }
                break;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return cover;
    }

    @Override
    public Bitmap loadCover(String bitmapHref) {
        int maxTries = 3;
        int tryCount = 0;
        Bitmap cover = null;
        NEFile bitmapFile = null;
        InputStream in = null;

        while (tryCount++ < maxTries) {
            try {
                bitmapFile = NEFile.createFileByPath(bitmapHref);
                in = bitmapFile.getInputStream();
                // Decodes at full size with default options, with the same three-try out-of-memory
                // handling as loadBitmap.
                cover = BitmapFactory.decodeStream(in, null, null);
                in.close();
                break;
            } catch (OutOfMemoryError e) {
                Logger.d("PrisEpubParser", "get original bitmap error = " + e.getMessage());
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
                Logger.d("PrisEpubParser", "get original bitmap error = " + e.getMessage());
                if (cover != null) {
                    cover.recycle();
                    cover = null;
                }
                break;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {

                    }
                }
            }
        }
        return cover;
    }

}
