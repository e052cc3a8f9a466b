/*
 * Serves one HTML or XHTML file as a one-page book. parseContent builds a ParsedBookInfo holding a
 * single ChapterInfo, whose title is bookId and author is filePath, registered as both chapter and
 * page, and then sniffs the file's encoding from its first bytes; findSection passes that model
 * and the section title to HtmlBookParser. bookId is opened directly as a file during detection,
 * so it must name a readable file. close clears the model, after which getCurrentBook returns
 * null.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.Log.Logger;
import com.netease.pris.book.formats.html2.HtmlBookParser;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.natives.NEFile;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class HtmlParser extends AbstractBookDataSource {

    @Override
    public boolean canConvert(MimeType from, MimeType to, String source) {
        // Since && binds tighter than ||, this is true for a BOOK converted to HTML or XHTML, and
        // for any HTML or XHTML source whatever the target or source string.
        return (from.equals(MimeType.BOOK)) && (to.equals(MimeType.HTML) || to.equals(MimeType.XHTML))
                || from.equals(MimeType.HTML) || from.equals(MimeType.XHTML);
    }

    @Override
    protected boolean parseContent() {
        book = new ParsedBookInfo();
        ChapterInfo template = new ChapterInfo(0, 0);
        template.author = filePath;
        template.title = bookId;
        book.addChapter(template);
        book.addPage(template); // the reader reads the book by its pages; the one file is its one page
        // Must follow creating book because it stores the encoding there; if the file cannot be
        // opened or read, no encoding is set.
        detectEncoding();
        return true;
    }

    /**
     * Decides from one read of up to 1024 bytes: UTF-16 big-endian and little-endian byte order
     * marks first, then the UTF-8 mark, then the isUtf8 scan, with GBK as the fallback.
     */
    private void detectEncoding() {
        FileInputStream in = null;
        try {
            in = new FileInputStream(bookId);
            byte[] buffer = new byte[1024];
            // An empty file makes read return -1; every length check fails, isUtf8 gets -1, its
            // loop never runs, 0 differs from -4, and the encoding becomes utf-8.
            int length = in.read(buffer);
            // 先判断UTF16，再判断UTF8
            if (length >= 2 && (toUnsigned(buffer[0]) == 0xFE && toUnsigned(buffer[1]) == 0xFF)) {
                book.setEncoding("utf-16be");
            } else if (length >= 2 && (toUnsigned(buffer[0]) == 0xFF && toUnsigned(buffer[1]) == 0xFE)) {
                book.setEncoding("utf-16le");
            } else if (length >= 3 && (toUnsigned(buffer[0]) == 0xEF && toUnsigned(buffer[1]) == 0xBB && toUnsigned(buffer[2]) == 0xBF)) {
                book.setEncoding("utf-8");
            } else if (isUtf8(buffer, length)) {
                book.setEncoding("utf-8");
            } else {
                book.setEncoding("gbk");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void close() {
        // Only the two fields are cleared, so repeated calls do the same thing.
        bookId = null;
        book = null;
    }

    @Override
    public BookContent findSection(ChapterInfo section) {
        BookContent content = null;
        HtmlBookParser htmlParser;
        try {
            // Any parse failure is printed and yields null content instead of propagating to the
            // caller.
            htmlParser = new HtmlBookParser(book, section.title);
            content = htmlParser.parse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    private int toUnsigned(byte b) {
        // Masks off the sign so a byte compares as 0 to 255 against values such as 0xEF.
        return b & 0xff;
    }

    /**
     * Returns false on the first leading byte that fits no accepted pattern; otherwise true unless
     * the count of single-byte characters equals length - 3. Example with length 10: ten ASCII
     * bytes scan positions 0 to 7, nchar is 8, so true; seven ASCII bytes then a two-byte sequence
     * at position 7 give nchar 7, so false.
     */
    private boolean isUtf8(byte[] bytes, int length) {
        // 第一个字节110xxxxx为范围0x80 - 0x7FF
        // 第一个字节1110xxxx为范围0x0800 - 0xFFFF

        int nchar = 0;
        // The loop stops at length - 3 so a three-byte lookahead stays within the read bytes;
        // bytes in the last two positions are never tested as leading bytes.
        int i;
        // 使用前向算法
        for (i = 0; i <= length - 3; ++i) {
            if (toUnsigned(bytes[i]) < 0x80) {
                ++nchar;
                continue;
            }
            // 110xxxxx followed by 10xxxxxx is a two-byte sequence, skipped as one character.
            if ((bytes[i] & 0xE0) == 0xC0 && (bytes[i + 1] & 0xC0) == 0x80) {
                i += 1;
                continue;
            }
            // 1110xxxx followed by two 10xxxxxx bytes is a three-byte sequence; four-byte leading
            // bytes match neither pattern and end the scan with false.
            if ((bytes[i] & 0xF0) == 0xE0 && (bytes[i + 1] & 0xC0) == 0x80
                    && (bytes[i + 2] & 0xC0) == 0x80) {
                i += 2;
                continue;
            }
            return false;
        }

        // 比较单字节字符数与扫描长度
        return (nchar != length - 3);
    }

    @Override
    public Bitmap loadCover(String root) {
        // Same three-attempt decode as the EPUB source: OutOfMemoryError triggers garbage
        // collection, a 100 ms pause and a retry, other exceptions stop at once, and null comes
        // back when nothing decoded.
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
                Logger.d("HtmlParser", "get original bitmap error = " + e.getMessage());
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
                Logger.d("HtmlParser", "get original bitmap error = " + ex.getMessage());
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
        // With inJustDecodeBounds already set only the size is read; otherwise the size is
        // measured, inSampleSize becomes the rounded larger of outWidth/width and outHeight/height
        // with a floor of 1 (1200x800 into 400x400 gives ratios 3 and 2, so 3), and the image is
        // decoded.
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

                    float scaleWidth = (float) config.outWidth / width;
                    float scaleHeight = (float) config.outHeight / height;
                    float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
                    config.inSampleSize = Math.round(scale);
                    // 设置最小单位为1
                    if (config.inSampleSize < 1) {
                        config.inSampleSize = 1;
                    }
                    // Cleared before the real decode and a new stream opened, since the bounds
                    // pass used up the first; config keeps the sample size after return.
                    config.inJustDecodeBounds = false;
                    in = file.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in, null, config);
                    in.close();
                    in = null;
                }
                break;
            } catch (OutOfMemoryError e) {
                Logger.d("HtmlParser", "loadBitmap load bitmap oom error = " + e.getMessage());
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
                Logger.d("HtmlParser", "loadBitmap load bitmap error = " + ex.getMessage());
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
    public ParsedBookInfo getCurrentBook() {
        return book;
    }

    @Override
    public int getFormatVersion() {
        // Reported as 0, while the EPUB source reports 1.
        return 0;
    }

    @Override
    public String buildPath(String bookId, String filePath) {
        return TocCache.fileHash(bookId);
    }
}
