/*
 * Opens an EPUB through an EpubSource and turns its package document into page lists. The
 * constructor finds the package path (given, or read from the container file), parses metadata,
 * manifest and spine in one pull-parser pass, then builds the single-page and spread lists
 * together with identity maps from each Item to its index in each list. All state is filled in by
 * the constructor, and the public methods only read it. File contents for an item come straight
 * from the source under the item's resolved href.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An opened EPUB: its package document (metadata, manifest, spine) read from an {@link EpubSource},
 * the spine as single pages, and the same items paired into two-page spreads.
 */
public class EpubFile {
    private static final String CONTAINER = "META-INF/container.xml";

    private final EpubSource mSource;
    private final String mOpfPath;
    private final EpubMeta mMeta = new EpubMeta();
    /**
     * Stays DEFAULT unless the spine element has page-progression-direction; RTL decides which
     * side of a spread is read first and which Item of a spread stands for it in index lookups.
     */
    private PageDirection mPageDirection = PageDirection.DEFAULT;
    /**
     * Spine items in reading order whose idref matched a manifest entry; the constructor throws
     * rather than leave this empty.
     */
    private final List<Item> mItems = new ArrayList<Item>();
    private final List<Page> mSinglePages = new ArrayList<Page>();
    private final List<Page> mSpreadPages = new ArrayList<Page>();
    /**
     * Keyed by identity, since Item does not override equals or hashCode; two spine entries with
     * the same href are still two Items with their own indexes.
     */
    private final Map<Item, Integer> mSingleIndexes = new IdentityHashMap<Item, Integer>();
    /**
     * Both members of a paired spread map to the same spread index; a centre item maps to its own.
     */
    private final Map<Item, Integer> mSpreadIndexes = new IdentityHashMap<Item, Integer>();

    /**
     * @param source  where the EPUB's files are read from
     * @param opfPath the package document's path; null to take it from META-INF/container.xml
     */
    public EpubFile(EpubSource source, String opfPath) throws EpubException {
        if (source == null) {
            throw new EpubException("no source");
        }
        mSource = source;
        // A caller's path loses its leading slashes just as the container path does, so it is
        // looked up in the source and split into a base directory the same way. readPackage must
        // run before buildPages, which reads the items and the direction it sets.
        mOpfPath = opfPath != null ? trim(opfPath) : readRootFilePath();
        readPackage();
        buildPages();
    }

    public EpubMeta getEpubMeta() {
        return mMeta;
    }

    public PageDirection getPageDirection() {
        return mPageDirection;
    }

    public List<Page> getSinglePages() {
        return mSinglePages;
    }

    public List<Page> getSpreadPages() {
        return mSpreadPages;
    }

    public String getFilename(Item item) {
        return item.getHref();
    }

    public byte[] getFileContents(Item item) {
        return mSource.getFileContents(getFilename(item));
    }

    public byte[] getFileContentsWithFilename(String filename) {
        return mSource.getFileContents(filename);
    }

    public InputStream getInputStreamWithFileName(String filename) {
        return mSource.getInputStream(filename);
    }

    /**
     * The item's index among the single pages, or -1 when it is not in the spine.
     */
    public int getSingleIndex(Item item) {
        // A null item, or one not in the spine, finds no entry and gives -1.
        Integer i = item == null ? null : mSingleIndexes.get(item);
        return i == null ? -1 : i;
    }

    /**
     * The single-page index of a page: its own item, or for a spread the page read first.
     */
    public int getSingleIndex(Page page) {
        return getSingleIndex(page.getPriorItem(mPageDirection == PageDirection.RTL));
    }

    /**
     * The single-page index of the given side of a page; a single page gives its own item.
     */
    public int getSingleIndex(Page page, PageSpread side) {
        if (side == PageSpread.LEFT) {
            return getSingleIndex(page.getItemPriorityToLeft());
        } else if (side == PageSpread.RIGHT) {
            return getSingleIndex(page.getItemPriorityToRight());
        }
        // CENTER, NONE or a null side falls through to the item the page itself stands for.
        return getSingleIndex(page);
    }

    /**
     * The index of the spread that holds the page's item, or -1.
     */
    public int getSpreadIndex(Page page) {
        // Picks the same item as getSingleIndex(Page) but looks it up in the spread map, so a
        // single page maps to the spread that contains its item.
        Item item = page.getPriorItem(mPageDirection == PageDirection.RTL);
        Integer i = item == null ? null : mSpreadIndexes.get(item);
        return i == null ? -1 : i;
    }

    public int getSpreadIndexFromSingleIndex(int singleIndex) {
        // Out-of-range input gives 0, the first spread, rather than -1.
        if (singleIndex < 0 || singleIndex >= mSinglePages.size()) {
            return 0;
        }
        // Example in an LTR book where A and B form spread 0 and C is centred: single index 2 (C)
        // gives spread 1.
        return getSpreadIndex(mSinglePages.get(singleIndex));
    }

    public int getSingleIndexFromSpreadIndex(int spreadIndex) {
        // Out-of-range input gives 0, the first single page, rather than -1.
        if (spreadIndex < 0 || spreadIndex >= mSpreadPages.size()) {
            return 0;
        }
        return getSingleIndex(mSpreadPages.get(spreadIndex));
    }

    private String readRootFilePath() throws EpubException {
        // A source that cannot read the container returns null, and the open fails.
        byte[] xml = mSource.getFileContents(CONTAINER);
        if (xml == null) {
            throw new EpubException("missing " + CONTAINER);
        }
        try {
            XmlPullParser parser = newParser(xml);
            // The first rootfile with a non-empty full-path is used; any later ones are not read.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "rootfile".equals(localName(parser.getName()))) {
                    String path = parser.getAttributeValue(null, "full-path");
                    if (path != null && path.length() > 0) {
                        return trim(path);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            throw new EpubException("bad " + CONTAINER, e);
        } catch (IOException e) {
            throw new EpubException("bad " + CONTAINER, e);
        }
        // Reached at the end of the document when no rootfile had a usable full-path.
        throw new EpubException("no rootfile in " + CONTAINER);
    }

    private void readPackage() throws EpubException {
        byte[] xml = mSource.getFileContents(mOpfPath);
        if (xml == null) {
            throw new EpubException("missing package document " + mOpfPath);
        }
        int slash = mOpfPath.lastIndexOf('/');
        // Manifest hrefs are relative to the package document's folder, e.g. "OEBPS/content.opf"
        // gives "OEBPS/" and "content.opf" gives "".
        String baseDir = slash < 0 ? "" : mOpfPath.substring(0, slash + 1);

        Map<String, String> manifest = new HashMap<String, String>();
        List<String[]> spine = new ArrayList<String[]>();
        try {
            XmlPullParser parser = newParser(xml);
            // Only meta and dc: elements inside metadata are recorded; elsewhere they are ignored.
            boolean inMetadata = false;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Checked before the START_TAG filter below, which would otherwise skip every end
                // tag.
                if (type == XmlPullParser.END_TAG && "metadata".equals(localName(parser.getName()))) {
                    inMetadata = false;
                }
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String raw = parser.getName();
                String name = localName(raw);
                if ("metadata".equals(name)) {
                    inMetadata = true;
                } else if (inMetadata && "meta".equals(name)) {
                    // A name/content meta is stored first; only without a name does a property
                    // meta take its value from its text. EpubMeta keeps the first value for a key,
                    // so repeats do not overwrite.
                    String key = parser.getAttributeValue(null, "name");
                    if (key != null) {
                        mMeta.put(key, parser.getAttributeValue(null, "content"));
                    } else {
                        key = parser.getAttributeValue(null, "property");
                        if (key != null) {
                            // nextText leaves the parser on the element's end tag, so the loop's
                            // next() continues after it.
                            mMeta.put(key, parser.nextText());
                        }
                    }
                } else if (inMetadata && raw.startsWith("dc:")) {
                    mMeta.put(name, parser.nextText());
                } else if ("item".equals(name)) {
                    String id = parser.getAttributeValue(null, "id");
                    String href = parser.getAttributeValue(null, "href");
                    if (id != null && href != null) {
                        // Stored already resolved against the package folder, so spine items hold
                        // source paths; a repeated id keeps the later href.
                        manifest.put(id, resolve(baseDir, href));
                    }
                } else if ("spine".equals(name)) {
                    mPageDirection = PageDirection.parse(parser.getAttributeValue(null, "page-progression-direction"));
                } else if ("itemref".equals(name)) {
                    // Kept as raw idref and properties and matched after the pass, so manifest and
                    // spine may come in either order.
                    spine.add(new String[]{parser.getAttributeValue(null, "idref"), parser.getAttributeValue(null, "properties")});
                }
            }
        } catch (XmlPullParserException e) {
            throw new EpubException("bad package document " + mOpfPath, e);
        } catch (IOException e) {
            throw new EpubException("bad package document " + mOpfPath, e);
        }

        for (String[] ref : spine) {
            // An itemref with no idref, or one naming no manifest item, is skipped.
            String href = ref[0] == null ? null : manifest.get(ref[0]);
            if (href == null) {
                continue;
            }
            mItems.add(new Item(ref[0], href, PageSpread.parse(ref[1])));
        }
        // Failing here keeps both page lists non-empty for the index conversions.
        if (mItems.isEmpty()) {
            throw new EpubException("empty spine in " + mOpfPath);
        }
    }

    /**
     * One single page per spine item. Spreads pair each page read first (the right one in an RTL
     * book, the left one otherwise) with the following page of the other side; a centre page or a
     * page without a partner makes a spread of its own. Items without a page-spread property take
     * the side that follows from their place.
     */
    private void buildPages() {
        boolean rtl = mPageDirection == PageDirection.RTL;
        PageSpread firstSide = rtl ? PageSpread.RIGHT : PageSpread.LEFT;
        PageSpread secondSide = rtl ? PageSpread.LEFT : PageSpread.RIGHT;

        // A first-side item that is waiting for a second-side partner.
        Item pending = null;
        // Example, LTR, sides NONE, NONE, CENTER, RIGHT for A, B, C, D: A waits, B pairs with it
        // as spread 0, C becomes spread 1, and D arrives with nothing waiting and forms spread 2
        // with an empty left slot.
        for (int i = 0; i < mItems.size(); i++) {
            Item item = mItems.get(i);
            mSingleIndexes.put(item, i);
            mSinglePages.add(new Page(item));

            PageSpread side = item.getPageSpread();
            if (side == PageSpread.CENTER) {
                // A centre page cannot join a spread, so a waiting page is closed as a spread of
                // its own first.
                if (pending != null) {
                    addSpread(pending, null, firstSide);
                    pending = null;
                }
                addCenter(item);
                continue;
            }
            if (side == PageSpread.NONE) {
                // Unmarked items alternate: first side when nothing waits, second side otherwise.
                side = pending == null ? firstSide : secondSide;
            }
            if (side == firstSide) {
                // Two first-side items in a row: the earlier one gets a spread of its own.
                if (pending != null) {
                    addSpread(pending, null, firstSide);
                }
                pending = item;
            } else {
                // With nothing waiting, pending is null and the spread has an empty first-read
                // slot.
                addSpread(pending, item, firstSide);
                pending = null;
            }
        }
        // A first-side item at the end of the spine has no partner.
        if (pending != null) {
            addSpread(pending, null, firstSide);
        }
    }

    private void addSpread(Item first, Item second, PageSpread firstSide) {
        // Page's two-item constructor takes the left item first; in an RTL book the first-read
        // item is the right one, so the pair is swapped.
        Page page = firstSide == PageSpread.LEFT ? new Page(first, second) : new Page(second, first);
        int index = mSpreadPages.size();
        mSpreadPages.add(page);
        if (first != null) {
            mSpreadIndexes.put(first, index);
        }
        if (second != null) {
            mSpreadIndexes.put(second, index);
        }
    }

    private void addCenter(Item item) {
        // The list size before the add is the index the new spread gets.
        mSpreadIndexes.put(item, mSpreadPages.size());
        mSpreadPages.add(new Page(item));
    }

    private static XmlPullParser newParser(byte[] xml) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding leaves the parser to detect it from the document itself.
        parser.setInput(new ByteArrayInputStream(xml), null);
        return parser;
    }

    private static String localName(String name) {
        int colon = name.indexOf(':');
        // Drops any prefix, so "opf:item" and "item" both give "item".
        return colon < 0 ? name : name.substring(colon + 1);
    }

    private static String trim(String path) {
        // Removes every leading slash, e.g. "//OEBPS/content.opf" becomes "OEBPS/content.opf".
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * The path of href relative to baseDir, with "." and ".." segments removed and %-escapes
     * decoded.
     */
    static String resolve(String baseDir, String href) {
        // A fragment names a place in the document, not a file, so it is cut off.
        int hash = href.indexOf('#');
        if (hash >= 0) {
            href = href.substring(0, hash);
        }
        try {
            // Plus signs are escaped first because URLDecoder would turn them into spaces.
            href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always there
        } catch (IllegalArgumentException e) {
            // keep the href as written
        }
        LinkedList<String> parts = new LinkedList<String>();
        // An href that starts with a slash ignores baseDir; its leading empty segment is dropped
        // below.
        String path = href.startsWith("/") ? href : baseDir + href;
        for (String part : path.split("/")) {
            // Empty segments come from leading or doubled slashes.
            if (part.length() == 0 || ".".equals(part)) {
                continue;
            }
            if ("..".equals(part)) {
                // A ".." above the top is dropped instead of kept.
                if (!parts.isEmpty()) {
                    parts.removeLast();
                }
            } else {
                parts.add(part);
            }
        }
        // Example: baseDir "OEBPS/" and href "../images/a%20b.jpg#x" give "images/a b.jpg".
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
