/*
 * Interns MIME types: the private constructor is called only from get, which normalizes a string
 * and returns the one registered object for it. Named constants, parsed strings and unparcelled
 * values for the same string are therefore the same object. A second, fixed table maps file
 * extensions to some of those types. fromExtension, fromFileName and toLocal read that table
 * forwards, and getSuffix and getExtension scan it backwards. Both tables are static state shared
 * by all callers, and the extension table is written only during class initialization.
 */
package com.netease.pris.book.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A book or content format, named by its MIME string. Two types are equal when their strings are
 * equal, ignoring case. Local books store a file extension instead of a MIME string; toLocal and
 * fromExtension map it to the type.
 */
public class MimeType implements Parcelable {

    /**
     * Both maps must be declared above the constants because static fields initialize in text
     * order, and each constant calls get, which would find TYPES still null. get adds every name
     * it has not seen, so this map grows with each new distinct string passed to get, parse,
     * fromString, fromMime or toLocal.
     */
    private static final Map<String, MimeType> TYPES = new LinkedHashMap<String, MimeType>();
    /**
     * Keys are lower-case extensions without a dot. Insertion order matters, since getSuffix
     * returns the first key whose type matches.
     */
    private static final Map<String, MimeType> EXTENSIONS = new LinkedHashMap<String, MimeType>();

    // the formats of local files
    public static final MimeType EPUB = get("application/epub+zip");
    public static final MimeType TXT = get("text/plain");
    public static final MimeType HTML = get("text/html");
    public static final MimeType HTM = get("text/htm");
    public static final MimeType XHTML = get("application/xhtml+xml");
    public static final MimeType XML = get("text/xml");
    public static final MimeType UMD = get("application/umd");
    public static final MimeType DOC = get("application/msword");
    public static final MimeType PDF = get("application/pdf");
    public static final MimeType PDF_ZIP = get("application/pdf+zip");
    public static final MimeType EPUB_ZIP = get("application/zip");
    public static final MimeType LOCAL_FILE = get("application/x-pris-local");
    public static final MimeType TARGET = get("application/x-pris-target");

    // the kinds of subscribed books
    public static final MimeType BOOK = get("application/x-pris-book");
    public static final MimeType ONLINE_BOOK = get("application/x-pris-onlinebook");
    public static final MimeType MAGAZINE = get("application/x-pris-magazine");
    public static final MimeType COMIC = get("application/x-pris-comic");
    public static final MimeType CARTOON = get("application/x-pris-cartoon");
    public static final MimeType ARTICLE = get("application/x-pris-article");
    public static final MimeType LIVE = get("application/x-pris-live");
    public static final MimeType BOOK_LIVE = get("application/x-booklive");
    public static final MimeType CM_READ = get("application/x-cmread");
    public static final MimeType CMCC = get("application/x-cmcc");
    public static final MimeType BAIDU = get("application/x-baidu");
    public static final MimeType PLUGIN = get("application/x-pris-plugin");
    public static final MimeType DATA = get("application/x-pris-data");
    public static final MimeType PDF_CONTAINER = get("application/x-pris-pdfcontainer");
    public static final MimeType EPUB_PLAIN = get("application/epub");
    public static final MimeType EPUB_ALT = get("application/x-epub");
    public static final MimeType DOWNLOAD_MEDIA_TYPE = get("application/octet-stream");

    // the names the conversion rules use
    public static final MimeType APP_EPUB = EPUB;
    public static final MimeType APP_BOOK = BOOK;
    public static final MimeType APP_ENCRYPTED = get("application/x-pris-encrypted");
    public static final MimeType APP_CONTAINER = get("application/x-prisbookcontainer");
    public static final MimeType APP_SERIAL = get("application/x-pris-serial");
    public static final MimeType TEXT_XHTML = XHTML;
    public static final MimeType TEXT_HTML = HTML;
    public static final MimeType ENCRYPTED_SOURCE = APP_ENCRYPTED;
    public static final MimeType ENCRYPTED_TARGET = APP_CONTAINER;
    public static final MimeType CONVERTIBLE_SOURCE = APP_SERIAL;
    public static final MimeType CONVERTIBLE_TARGET = XHTML;
    public static final MimeType ID_ANCHORED = get("application/x-pris-idanchored");
    public static final MimeType ID_ANCHORED_PRIMARY = get("application/x-pris-idanchored-primary");
    public static final MimeType ID_ANCHORED_FALLBACK = get("application/x-pris-idanchored-fallback");
    public static final MimeType INDEX_ANCHORED = get("application/x-pris-indexanchored");
    public static final MimeType FORMAT_G = get("application/x-pris-format-g");
    public static final MimeType ENCODING_G = get("gzip");
    public static final MimeType FORMAT_L = get("application/x-pris-format-l");
    public static final MimeType FORMAT_M = get("application/x-pris-format-m");

    // the types the bookshelf lists and scans for
    public static final MimeType PRIMARY_TEXT = EPUB;
    public static final MimeType PRIMARY_NON_TEXT = PDF;
    public static final MimeType ALTERNATE_TEXT = TXT;
    public static final MimeType EXTRA_TEXT = UMD;
    public static final MimeType ADDITIONAL_TEXT = HTML;
    public static final MimeType SECONDARY_NON_TEXT = PDF_ZIP;
    public static final MimeType BUNDLED_VARIANT = EPUB_ALT;
    public static final MimeType BUNDLE_SOURCE = BOOK;
    public static final MimeType NON_TEXT_SOURCE = MAGAZINE;
    public static final MimeType STANDALONE_SOURCE = ARTICLE;
    public static final MimeType STANDALONE_TARGET = EPUB_PLAIN;
    public static final MimeType TEXT_SOURCE = ONLINE_BOOK;
    public static final MimeType GENERIC_SOURCE = get("application/x-pris-generic");

    static {
        // This runs after every constant exists, so no value is null. "zip" maps to EPUB_ZIP, so
        // getSuffix(EPUB_ZIP) is "zip". Only these ten types have a suffix; every other type gives
        // "".
        EXTENSIONS.put("epub", EPUB);
        EXTENSIONS.put("txt", TXT);
        EXTENSIONS.put("html", HTML);
        EXTENSIONS.put("htm", HTM);
        EXTENSIONS.put("xhtml", XHTML);
        EXTENSIONS.put("xml", XML);
        EXTENSIONS.put("umd", UMD);
        EXTENSIONS.put("doc", DOC);
        EXTENSIONS.put("pdf", PDF);
        EXTENSIONS.put("zip", EPUB_ZIP);
    }

    public final String name;

    private MimeType(String name) {
        this.name = name;
    }

    /** The type of a MIME string; null for null. */
    public static MimeType get(String name) {
        if (name == null) {
            return null;
        }
        // Locale.US keeps lower-casing independent of the device locale. For example, "
        // Application/EPUB+zip " becomes "application/epub+zip" and returns the EPUB constant.
        String key = name.trim().toLowerCase(Locale.US);
        // Lookup and insert share one lock, so two threads asking for the same new name still get
        // one instance.
        synchronized (TYPES) {
            MimeType type = TYPES.get(key);
            if (type == null) {
                type = new MimeType(key);
                TYPES.put(key, type);
            }
            return type;
        }
    }

    public static MimeType parse(String name) {
        return get(name);
    }

    public static MimeType fromString(String name) {
        return get(name);
    }

    public static MimeType fromMime(String name) {
        return get(name);
    }

    /** The type of a file extension, with or without its dot; null when it is unknown. */
    public static MimeType fromExtension(String extension) {
        if (extension == null) {
            return null;
        }
        // For example, ".EPUB" trims to ".epub", loses its dot and gives EPUB. Only one leading
        // dot is removed, and "" or an unlisted word such as "mobi" gives null.
        String key = extension.trim().toLowerCase(Locale.US);
        if (key.startsWith(".")) {
            key = key.substring(1);
        }
        return EXTENSIONS.get(key);
    }

    /** The type of a file from the extension of its name; null when it is unknown. */
    public static MimeType fromFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Only the text after the last dot counts: "a.tar.epub" gives EPUB, "a." looks up "" and
        // gives null, and a name with no dot gives null without a lookup.
        int index = fileName.lastIndexOf('.');
        return index < 0 ? null : fromExtension(fileName.substring(index + 1));
    }

    /**
     * The type of a local book's stored mime: an extension as local books store it, else a MIME
     * string.
     */
    public static MimeType toLocal(String name) {
        // The extension is tried first, so "pdf" gives PDF, while "application/pdf" is not an
        // extension key and falls through to get. A null name passes both steps and gives null.
        MimeType type = fromExtension(name);
        return type != null ? type : get(name);
    }

    public static MimeType parseLocal(String name) {
        return toLocal(name);
    }

    /** The file suffix of a type, without its dot, e.g. "epub"; "" when it has none. */
    public static String getSuffix(MimeType type) {
        if (type != null) {
            for (Map.Entry<String, MimeType> entry : EXTENSIONS.entrySet()) {
                if (entry.getValue().equals(type)) {
                    return entry.getKey();
                }
            }
        }
        return "";
    }

    public static String getSuffix(String mime) {
        // This goes through get, not toLocal, so an extension such as "epub" is taken as a MIME
        // string, registered as a new type, and gives "".
        return getSuffix(get(mime));
    }

    /** The file extension of a MIME string, with its dot, e.g. ".epub"; "" when it has none. */
    public static String getExtension(String mime) {
        // Unlike getSuffix(String), this accepts an extension too: "application/pdf" and "pdf"
        // both give ".pdf", and null gives "".
        String suffix = getSuffix(toLocal(mime));
        return suffix.length() > 0 ? "." + suffix : "";
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so no separate null check is needed. hashCode uses the
        // same name, which keeps the two consistent for hash maps.
        return o instanceof MimeType && ((MimeType) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    public static final Creator<MimeType> CREATOR = new Creator<MimeType>() {
        @Override
        public MimeType createFromParcel(Parcel source) {
            // Reading back through get returns the registered instance for that name rather than a
            // new object, and a null string gives null.
            return get(source.readString());
        }

        @Override
        public MimeType[] newArray(int size) {
            return new MimeType[size];
        }
    };
}
