// Stand-in for PDFCore, the app's native (JNI) PDF renderer, which is not available here.
// It reads the page count, page sizes, outline and encryption flag from the file itself and draws blank pages.
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.netease.pris.book.formats.pdf.LinkInfo;
import com.netease.pris.book.formats.pdf.OutlineItem;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFCore {
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+0\\s+obj(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    private static final Pattern TITLE = Pattern.compile("/Title\\s*\\((.*?)(?<!\\\\)\\)", Pattern.DOTALL);
    private static final Pattern DEST = Pattern.compile("/(?:Dest|D)\\s*\\[\\s*(\\d+)\\s+0\\s+R");
    private static final Pattern OUTLINES = Pattern.compile("/Outlines\\s+(\\d+)\\s+0\\s+R");
    private static final Pattern CATALOG = Pattern.compile("/Type\\s*/Catalog");
    private static final Pattern PAGES = Pattern.compile("/Pages\\s+(\\d+)\\s+0\\s+R");
    private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[(.*?)\\]", Pattern.DOTALL);
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+0\\s+R");
    private static final Pattern FIRST = Pattern.compile("/First\\s+(\\d+)\\s+0\\s+R");
    private static final Pattern NEXT = Pattern.compile("/Next\\s+(\\d+)\\s+0\\s+R");

    private final List<Integer> pageObjects = new ArrayList<Integer>();
    private final List<PointF> pageSizes = new ArrayList<PointF>();
    private final List<OutlineItem> outline = new ArrayList<OutlineItem>();
    private final boolean encrypted;
    private boolean authenticated;

    public PDFCore(String path) throws Exception {
        InputStream in = new FileInputStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        String text = new String(out.toByteArray(), Charset.forName("ISO-8859-1"));
        if (!text.startsWith("%PDF")) {
            throw new IOException("not a PDF file: " + path);
        }
        encrypted = text.contains("/Encrypt");
        authenticated = !encrypted;

        PointF defaultSize = new PointF(612, 792);
        Matcher box = MEDIA_BOX.matcher(text);
        if (box.find()) {
            defaultSize = size(box);
        }
        HashMap<Integer, String> objects = new HashMap<Integer, String>();
        List<Integer> order = new ArrayList<Integer>();
        Matcher m = OBJECT.matcher(text);
        while (m.find()) {
            int number = Integer.parseInt(m.group(1));
            objects.put(number, m.group(2));
            order.add(number);
        }
        // Pages are taken in the order of the page tree's /Kids, from the catalog's /Pages down;
        // a file without a tree gives its page objects in file order.
        for (int number : order) {
            String body = objects.get(number);
            Integer pagesRoot = CATALOG.matcher(body).find() ? reference(PAGES, body) : null;
            if (pagesRoot != null) {
                addPages(objects, pagesRoot, defaultSize, new HashSet<Integer>());
                break;
            }
        }
        if (pageObjects.isEmpty()) {
            for (int number : order) {
                String body = objects.get(number);
                if (PAGE.matcher(body).find()) {
                    pageObjects.add(number);
                    Matcher mb = MEDIA_BOX.matcher(body);
                    pageSizes.add(mb.find() ? size(mb) : defaultSize);
                }
            }
        }
        // The outline is read in the file's own order: from the root's /First down each
        // entry's children (/First) before its next sibling (/Next).
        Matcher root = OUTLINES.matcher(text);
        if (root.find()) {
            addOutline(objects, reference(FIRST, objects.get(Integer.parseInt(root.group(1)))), 0,
                    new HashSet<Integer>());
        }
    }

    private void addPages(HashMap<Integer, String> objects, int number, PointF inherited, HashSet<Integer> seen) {
        String body = objects.get(number);
        if (body == null || !seen.add(number)) {
            return;
        }
        Matcher mb = MEDIA_BOX.matcher(body);
        PointF size = mb.find() ? size(mb) : inherited;
        if (PAGE.matcher(body).find()) {
            pageObjects.add(number);
            pageSizes.add(size);
            return;
        }
        Matcher kids = KIDS.matcher(body);
        if (kids.find()) {
            Matcher ref = REF.matcher(kids.group(1));
            while (ref.find()) {
                addPages(objects, Integer.parseInt(ref.group(1)), size, seen);
            }
        }
    }

    private static Integer reference(Pattern key, String body) {
        Matcher m = body == null ? null : key.matcher(body);
        return m != null && m.find() ? Integer.valueOf(m.group(1)) : null;
    }

    private void addOutline(HashMap<Integer, String> objects, Integer number, int level, HashSet<Integer> seen) {
        while (number != null && seen.add(number)) {
            String body = objects.get(number);
            if (body == null) {
                return;
            }
            Matcher title = TITLE.matcher(body);
            if (title.find()) {
                Matcher dest = DEST.matcher(body);
                int page = dest.find() ? pageObjects.indexOf(Integer.parseInt(dest.group(1))) : -1;
                outline.add(new OutlineItem(level, title.group(1).replace("\\(", "(").replace("\\)", ")"),
                        Math.max(page, 0)));
            }
            addOutline(objects, reference(FIRST, body), level + 1, seen);
            number = reference(NEXT, body);
        }
    }

    private static PointF size(Matcher box) {
        float x0 = Float.parseFloat(box.group(1));
        float y0 = Float.parseFloat(box.group(2));
        float x1 = Float.parseFloat(box.group(3));
        float y1 = Float.parseFloat(box.group(4));
        return new PointF(Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public int countPages() {
        // An encrypted file counts as zero pages in this stub, because authenticated starts false
        // for it and authenticatePassword never changes it, whatever password is given.
        return authenticated ? pageObjects.size() : 0;
    }

    public boolean needsPassword() {
        return encrypted;
    }

    /** The stand-in cannot decrypt, so an encrypted file stays closed. */
    public boolean authenticatePassword(String password) {
        return authenticated;
    }

    public PointF getPageSize(int page) {
        PointF size = page >= 0 && page < pageSizes.size() ? pageSizes.get(page) : new PointF(612, 792);
        return new PointF(size.x, size.y);
    }

    /** Draws the patch of the page scaled to pageW x pageH: a blank white page here. */
    public void drawPage(int page, Bitmap bitmap, int pageW, int pageH, int patchX, int patchY,
            int patchW, int patchH) {
        if (bitmap != null) {
            bitmap.eraseColor(Color.WHITE);
        }
    }

    public boolean hasOutline() {
        return !outline.isEmpty();
    }

    public OutlineItem[] getOutline() {
        return outline.toArray(new OutlineItem[outline.size()]);
    }

    public LinkInfo[] getPageLinks(int page) {
        // No page content is parsed here, so no page ever yields a link.
        return new LinkInfo[0];
    }

    public RectF[] searchPage(int page, String text) {
        // Page text is not read here, so every search gives an empty array, whatever the query.
        return new RectF[0];
    }

    public void onDestroy() {
        pageObjects.clear();
        pageSizes.clear();
        outline.clear();
    }
}
