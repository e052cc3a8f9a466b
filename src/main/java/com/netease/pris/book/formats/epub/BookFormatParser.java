/*
 * Finds the package file through META-INF/container.xml, reads it with a callback parser and
 * builds a ParsedBookInfo from it. Spine entries become pages. The NCX named by the spine's toc
 * attribute, or else a manifest item of NCX media type, supplies the chapters, and the cover image
 * is decoded at reduced size. Three readers share one base that collects text only between a start
 * tag that opens a buffer and the next end tag that takes it. A table-of-contents entry is kept
 * only when its href, without its fragment, names a spine section; when none is kept, each section
 * becomes a chapter.
 */
package com.netease.pris.book.formats.epub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.core.xml.ParserBase;
import com.netease.pris.book.formats.url.UrlUtils;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.natives.NEFile;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Reads an EPUB: META-INF/container.xml names the package (OPF) file, whose metadata, manifest
 * and spine give the book's title, author and sections, and whose NCX gives the table of
 * contents. The book may be an .epub archive or a directory holding the unpacked files. The
 * sections become the book's pages (title = href from the base dir, author = idref) and the
 * entries of the table of contents its chapters (text = label, title = href, author = idref of the
 * section they point into, level = depth).
 */
public class BookFormatParser {

    /**
     * Returns null when the container file or the package file is missing or cannot be read; title
     * is used only when the package has none.
     */
    public ParsedBookInfo parse(String bookId, String title, boolean offline, boolean cache) {
        if (bookId == null) {
            return null;
        }
        File file = new File(bookId);
        // A folder path gets a trailing '/' and any other path a ':', and entry names are appended
        // to that root: "/books/a.epub" gives "/books/a.epub:META-INF/container.xml".
        String root = file.isDirectory() ? (bookId.endsWith("/") ? bookId : bookId + "/") : bookId + ":";

        ContainerReader container = new ContainerReader();
        NEFile containerFile = NEFile.createFileByPath(root + "META-INF/container.xml");
        if (!containerFile.exists() || !container.readFile(containerFile) || container.opfPath == null) {
            return null;
        }
        NEFile opfFile = NEFile.createFileByPath(root + UrlUtils.urlDecode(container.opfPath));
        OpfReader opf = new OpfReader();
        if (!opfFile.exists() || !opf.readFile(opfFile)) {
            return null;
        }
        // Manifest hrefs are relative to the package file, so every section, NCX and cover path
        // below is built as baseDir + href.
        String baseDir = UrlUtils.getParentPath(opfFile);

        ParsedBookInfo book = new ParsedBookInfo();
        book.setBaseDir(baseDir);
        book.setFileName(bookId);
        book.setBookFormat("epub");
        // The package title takes precedence over the caller's title, and name and display name
        // copy the result.
        book.setTitle(opf.title != null ? opf.title : title);
        book.setName(book.getTitle());
        book.setDisplayName(book.getTitle());
        book.setAuthor(opf.author);
        book.setPublisher(opf.publisher);
        book.setLanguage(opf.language);
        book.setIsbn(opf.isbn);
        book.setPublishDate(opf.date);
        book.setSummary(opf.description);
        for (String tag : opf.subjects) {
            book.addTag(tag);
        }

        // Maps each spine href back to its idref, so table-of-contents entries, which carry only
        // hrefs, can be matched to sections.
        HashMap<String, String> idByHref = new HashMap<String, String>();
        List<ChapterInfo> pages = new ArrayList<ChapterInfo>();
        // Spine idrefs with no manifest item are skipped, so the number passed to each page runs
        // 0, 1, 2 without gaps.
        for (String idref : opf.spine) {
            String href = opf.hrefs.get(idref);
            if (href == null) {
                continue;
            }
            ChapterInfo page = new ChapterInfo(pages.size(), 0);
            page.title = href;
            page.author = idref;
            page.url = baseDir + href;
            pages.add(page);
            idByHref.put(href, idref);
        }
        book.setPages(pages);

        // The spine's toc attribute names the NCX item; if it is absent or names no item, the last
        // manifest item with the NCX media type is used.
        String tocId = opf.tocId;
        String tocHref = tocId != null ? opf.hrefs.get(tocId) : null;
        if (tocHref == null) {
            tocHref = opf.ncxHref;
        }
        List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
        if (tocHref != null) {
            // Passing tocHref lets the reader make src values, which are relative to the NCX,
            // relative to baseDir: tocHref "toc/toc.ncx" with src "ch1.html#s2" gives
            // "toc/ch1.html#s2".
            NcxReader ncx = new NcxReader(tocHref);
            NEFile ncxFile = NEFile.createFileByPath(baseDir + tocHref);
            if (ncxFile.exists() && ncx.readFile(ncxFile)) {
                for (ChapterInfo item : ncx.items) {
                    String href = item.title;
                    // The fragment is cut off before matching, so "ch1.html#s2" matches the
                    // section "ch1.html"; entries that point outside the spine are dropped, and
                    // the kept ones are renumbered by chapters.size().
                    int index = href.indexOf('#');
                    String id = idByHref.get(index >= 0 ? href.substring(0, index) : href);
                    if (id == null) {
                        continue;
                    }
                    item.author = id;
                    item.chapterIndex = chapters.size();
                    chapters.add(item);
                }
            }
        }
        // With no usable table of contents, each page becomes a top-level chapter whose text is
        // its href.
        if (chapters.isEmpty()) {
            for (ChapterInfo page : pages) {
                ChapterInfo item = new ChapterInfo(chapters.size(), 0);
                item.title = page.title;
                item.author = page.author;
                item.text = page.title;
                chapters.add(item);
            }
        }
        book.setChapters(chapters);

        // A meta name="cover" overrides a cover-image item whatever their order, because the item
        // is taken only while coverId is still null.
        String coverHref = opf.coverId != null ? opf.hrefs.get(opf.coverId) : null;
        if (coverHref != null) {
            book.setThumbnailUrl(baseDir + coverHref);
            InputStream in = null;
            try {
                in = NEFile.createFileByPath(baseDir + coverHref).getInputStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 decodes at half width and half height; a read or decode error
                // is printed, and the book is still returned without a cover.
                options.inSampleSize = 2;
                Bitmap cover = BitmapFactory.decodeStream(in, null, options);
                book.setCover(cover);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        }
        return book;
    }

    /**
     * The file a book's chapters are read from: path when it names an existing book file or
     * folder, else defVal.
     */
    public static String getText(String path, String defVal) {
        // Checks only that the path exists, not that it holds a readable book.
        return path != null && new File(path).exists() ? path : defVal;
    }

    /** The folder a book's sections are named from: the base dir of the book at path, else defVal. */
    public static String getAltText(String path, String defVal) {
        // Runs a full parse on every call, cover decoding included, just to read the base dir.
        ParsedBookInfo book = path != null && new File(path).exists() ? new BookFormatParser().parse(path, null, true, false) : null;
        return book != null ? book.getBaseDir() : defVal;
    }

    /** The entries of a bare NCX file (text = label, title = href, level = depth), in order; null if unread. */
    public static List<ChapterInfo> readNcx(String path) {
        // An empty NCX path keeps src values as decoded, and chapterIndex is set to each entry's
        // position; author is left unset because there is no spine to match.
        NcxReader ncx = new NcxReader("");
        NEFile file = NEFile.createFileByPath(path);
        if (file == null || !file.exists() || !ncx.readFile(file)) {
            return null;
        }
        for (int i = 0; i < ncx.items.size(); i++) {
            ncx.items.get(i).chapterIndex = i;
        }
        return ncx.items;
    }

    /** Drops what was read and kept of the book at bookId. */
    public static void release(String bookId) {
        if (bookId != null) {
            // A null id is ignored.
            NEFile.release(bookId);
        }
    }

    /**
     * text is non-null only between a start tag for which a subclass opens a buffer and the next
     * end tag, where take ends the collecting; parsing is strict, and no tag is ignored.
     */
    private abstract static class Reader extends ParserBase {
        StringBuilder text;

        @Override
        public void characters(char[] ch, int start, int length, boolean whiteSpace) {
            // Text outside a collecting element is dropped.
            if (text != null) {
                text.append(ch, start, length);
            }
        }

        /**
         * Returns the trimmed text, or null when nothing was being collected, and stops
         * collecting.
         */
        String take() {
            String s = text != null ? text.toString().trim() : null;
            text = null;
            return s;
        }

        @Override
        public List<String> getIgnoredTags() {
            return Collections.emptyList();
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public boolean isLenient() {
            // Strict mode passes end tags exactly as written and implies no closing.
            return false;
        }
    }

    private static class ContainerReader extends Reader {
        String opfPath;

        @Override
        public boolean startElement(String name, XmlAttributes attributes) {
            // Only the first rootfile names the package; later ones are ignored.
            if (name.equalsIgnoreCase("rootfile") && opfPath == null) {
                opfPath = attributes.getValue("full-path");
            }
            return false;
        }

        @Override
        public boolean endElement(String name) {
            return false;
        }
    }

    private static class OpfReader extends Reader {
        String title, author, publisher, language, isbn, date, description;
        String tocId, ncxHref, coverId;
        final List<String> subjects = new ArrayList<String>();
        final HashMap<String, String> hrefs = new HashMap<String, String>();
        final List<String> spine = new ArrayList<String>();

        @Override
        public boolean startElement(String name, XmlAttributes attributes) {
            // ParserBase has already removed any prefix, so dc:title arrives as "title".
            String tag = name.toLowerCase();
            if (tag.equals("item")) {
                String id = attributes.getValue("id");
                String href = attributes.getValue("href");
                if (id != null && href != null) {
                    href = UrlUtils.urlDecode(href);
                    hrefs.put(id, href);
                    // Each NCX item overwrites ncxHref, so the last one in the manifest wins.
                    if ("application/x-dtbncx+xml".equals(attributes.getValue("media-type"))) {
                        ncxHref = href;
                    }
                    if (coverId == null && "cover-image".equals(attributes.getValue("properties"))) {
                        coverId = id;
                    }
                }
            } else if (tag.equals("itemref")) {
                String idref = attributes.getValue("idref");
                if (idref != null) {
                    spine.add(idref);
                }
            } else if (tag.equals("spine")) {
                tocId = attributes.getValue("toc");
            } else if (tag.equals("meta")) {
                if ("cover".equals(attributes.getValue("name"))) {
                    coverId = attributes.getValue("content");
                }
            } else if (tag.equals("title") || tag.equals("creator") || tag.equals("publisher")
                    || tag.equals("language") || tag.equals("identifier") || tag.equals("date")
                    || tag.equals("description") || tag.equals("subject")) {
                // These elements open a text buffer that the next end tag reads.
                text = new StringBuilder();
            }
            return false;
        }

        @Override
        public boolean endElement(String name) {
            String tag = name.toLowerCase();
            // take runs on every end tag; an empty or whitespace-only value is ignored and leaves
            // any earlier value in place.
            String value = take();
            if (value == null || value.length() == 0) {
                return false;
            }
            // The first title, creator, identifier and date are kept, while publisher, language
            // and description take the last non-empty value; every subject is added.
            if (tag.equals("title") && title == null) {
                title = value;
            } else if (tag.equals("creator") && author == null) {
                author = value;
            } else if (tag.equals("publisher")) {
                publisher = value;
            } else if (tag.equals("language")) {
                language = value;
            } else if (tag.equals("identifier") && isbn == null) {
                isbn = value;
            } else if (tag.equals("date") && date == null) {
                date = value;
            } else if (tag.equals("description")) {
                description = value;
            } else if (tag.equals("subject")) {
                subjects.add(value);
            }
            return false;
        }
    }

    /** Flattens the navPoints of an NCX, in document order, into items of label and href. */
    private static class NcxReader extends Reader {
        final List<ChapterInfo> items = new ArrayList<ChapterInfo>();
        private final String ncxDir;
        /**
         * navPoints not yet closed, innermost last; its size when a navPoint starts is that
         * entry's depth, so top-level entries get 0.
         */
        private final ArrayList<ChapterInfo> open = new ArrayList<ChapterInfo>();

        NcxReader(String ncxHref) {
            int index = ncxHref.lastIndexOf('/');
            // "toc/toc.ncx" gives "toc/", while "toc.ncx" gives "".
            ncxDir = index >= 0 ? ncxHref.substring(0, index + 1) : "";
        }

        @Override
        public boolean startElement(String name, XmlAttributes attributes) {
            String tag = name.toLowerCase();
            if (tag.equals("navpoint")) {
                ChapterInfo item = new ChapterInfo(0, 0);
                item.level = open.size();
                open.add(item);
                items.add(item);
            } else if (tag.equals("text") && !open.isEmpty()) {
                text = new StringBuilder();
            } else if (tag.equals("content") && !open.isEmpty()) {
                String src = attributes.getValue("src");
                if (src != null) {
                    // A later content element in the same navPoint overwrites the earlier href.
                    open.get(open.size() - 1).title = ncxDir + UrlUtils.urlDecode(src);
                }
            }
            return false;
        }

        @Override
        public boolean endElement(String name) {
            String tag = name.toLowerCase();
            if (tag.equals("navpoint") && !open.isEmpty()) {
                // Closing a navPoint makes its parent the innermost again.
                open.remove(open.size() - 1);
            } else if (tag.equals("text") && !open.isEmpty()) {
                String label = take();
                ChapterInfo item = open.get(open.size() - 1);
                // Only the first non-null label of a navPoint is kept.
                if (label != null && item.text.length() == 0) {
                    item.text = label;
                }
            }
            return false;
        }
    }
}
