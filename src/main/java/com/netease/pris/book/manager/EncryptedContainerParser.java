/*
 * Parses sections, images and covers for books whose source and target are the encrypted MIME pair
 * and whose source id is the subscribe source, reusing the chapter handling it inherits from
 * EpubBookParser. A section is read as a loose file under the book's base directory or, failing
 * that, as an entry of a password-protected container whose password comes from PluginLoader.
 * Images and covers are first copied from their NEFile stream to a temporary ".tmp" file under the
 * book user directory and decoded from that file. Decoding is attempted up to three times when an
 * OutOfMemoryError occurs.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.pris.book.formats.html.HtmlParser;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.natives.NEFile;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.net.cache.CacheManager;
import com.netease.Log.Logger;
import com.netease.pris.storage.plugin.PluginLoader;
import com.netease.service.mblog.base.MBlogToken;
import com.netease.util.StreamUtils;

import java.io.InputStream;
import java.util.List;

public class EncryptedContainerParser extends EpubBookParser {
    private static final String encryptKey = MBlogToken.getDesEncryptKey();

    @Override
    public boolean canConvert(MimeType sourceMime, MimeType targetMime, String sourceId) {
        // All three conditions must hold. sourceMime and sourceId must be non-null, because their
        // methods are called directly.
        if (sourceMime.equals(MimeType.ENCRYPTED_SOURCE) && targetMime.equals(MimeType.ENCRYPTED_TARGET)
            && sourceId.equalsIgnoreCase(BookSources.SOURCE_SUBSCRIBE)) {
            return true;
        }
        return false;
    }

    @Override
    public BookContent findSection(ChapterInfo page) {
        BookContent section = null;

        boolean ok = false;
        String ref = page.title;
        String path;
        String longPath = null;
        // Only the part before '#' names the file: a reference of "text/ch1.html#p3" gives the
        // path "text/ch1.html".
        int pos = ref.indexOf('#');

        if (pos != -1) {
            path = ref.substring(0, pos);
        } else
            path = ref;

        String dirPath = book.getBaseDir();
        // A base directory with no ':' that contains filePath after its first character is
        // rewritten to a relative path starting at filePath and resolved through CacheManager. For
        // example, "/sdcard/books/abc/" with filePath "abc" becomes "./abc/". Otherwise the path
        // is plain concatenation, so dirPath must end with a separator.
        if (dirPath.indexOf(":") < 0) {
            pos = dirPath.indexOf(filePath);
            if (pos > 0) {
                dirPath = "." + dirPath.substring(pos);
                longPath = CacheManager.resolveBookFile(dirPath, path);
            }
        }

        // The loose file is preferred; the container is only consulted when this file does not
        // exist.
        NEFile sectionFile = NEFile.createFileByPath(longPath != null ? longPath: dirPath + path);

        if (sectionFile.exists()) {
            ok = true;
        } else {
            // The container sits in the same directory and is named after page.author with the
            // ".prisbookcontainer" suffix. It is resolved the same way as the loose file.
            sectionFile = NEFile.createFileByPath(longPath != null ? CacheManager.resolveBookFile(dirPath, page.author + ".prisbookcontainer") : dirPath + page.author
                    + ".prisbookcontainer");
            if (sectionFile.exists()) {
                // The password is keyed by the session's book id and page.author. It is set before
                // children() so the entries can be listed and read.
                PluginLoader loader = PluginLoader.getInstance(ShareTextHelper.getContext());
                String pwd = loader.getZipPassword(BookSession.getInstance().getBookId(),
                        page.author);
                sectionFile.setPassWord(pwd);

                List<NEFile> files = sectionFile.children();
                for(NEFile child: files){
                    // Matching is by suffix, so an entry named "OEBPS/text/ch1.html" satisfies the
                    // path "text/ch1.html". The first match in children order wins.
                    if(child.getLongName().endsWith(path)){
                        ok = true;
                        sectionFile = child;
                        break;
                    }
                }

            }
        }

        // If neither the loose file nor a container entry is found, null is returned.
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
                input = file.getInputStream();
                // copy the entry to a temporary file before decoding
                String tempFile = CacheManager.getBookUserDir() + path.substring(path.lastIndexOf("/") + 1) + ".tmp";
                java.io.File tmpFile = new java.io.File(tempFile);
                StreamUtils.writeToFile(input, tmpFile);
                // The stream is nulled after closing so the finally block does not close it a
                // second time.
                input.close();
                input = null;
                // In this branch the whole image is decoded without options, its size is copied
                // into opts, and the decoded bitmap is returned.
                if (opts.inJustDecodeBounds) {
                    bitmap = BitmapFactory.decodeFile(tempFile);

                    if (bitmap != null) {
                        opts.outHeight = bitmap.getHeight();
                        opts.outWidth = bitmap.getWidth();
                    }
                } else {
                    // This is the first of two passes: it measures only, so the decoder fills
                    // opts.outWidth and opts.outHeight.
                    opts.inJustDecodeBounds = true;
                    bitmap = BitmapFactory.decodeFile(tempFile, opts);
                    if (bitmap != null) {
                        opts.outHeight = bitmap.getHeight();
                        opts.outWidth = bitmap.getWidth();
                    }

                    // The larger ratio wins, so the result fits both bounds. For example,
                    // 2000x1200 wanted at 500x400 gives ratios 4.0 and 3.0, so the sample size is
                    // 4.
                    float ratio1 = (float) opts.outWidth / wantedWidth;
                    float ratio2 = (float) opts.outHeight / wantedHeight;
                    float ratioToUse = (ratio1 > ratio2 ? ratio1 : ratio2);

                    opts.inSampleSize = Math.round(ratioToUse);
                    // Images smaller than half the wanted size round to 0, which is raised to 1
                    // (no downsampling).
                    if (opts.inSampleSize < 1) {
                        opts.inSampleSize = 1;
                    }

                    // The flag is cleared so the second pass allocates pixels with the computed
                    // sample size.
                    opts.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(tempFile, opts);
                }
                tmpFile.delete();

                // Success leaves the loop; only the OutOfMemoryError handler lets the loop run
                // again.
                break;
            } catch (OutOfMemoryError ex) {
                Logger.d("",
                        "loadBitmap load bitmap oom error = " + ex.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                // Before the next try the bitmap is recycled, a GC is requested and the thread
                // pauses for 100 ms.
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            } catch (Exception ex) {
                // Any other exception ends the attempts, so the method returns null.
                Logger.d("",
                        "loadBitmap load bitmap error = " + ex.getMessage());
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
        // The result is null when every attempt failed or the first non-memory error occurred.
        return bitmap;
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
                String tempFile = CacheManager.getBookUserDir() + coverPath.substring(coverPath.lastIndexOf("/") + 1) + ".tmp";
                java.io.File tmpFile = new java.io.File(tempFile);
                StreamUtils.writeToFile(cis,
                        tmpFile);
                cis.close();
                cis = null;
                // Decode failures are handled here. An OutOfMemoryError moves to the next attempt
                // through continue, and any other exception stops.
                try{
                    coverBitmap = BitmapFactory.decodeFile(tempFile);
                    tmpFile.delete();
                }catch (OutOfMemoryError ex1) {
                    Logger.d("", "get original bitmap error = " + ex1.getMessage());
                    if (coverBitmap != null) {
                        coverBitmap.recycle();
                        coverBitmap = null;
                    }
                    System.gc();
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    // continue skips the break below, so another attempt is made while tries
                    // remain.
                    continue;
                }catch (Exception ex) {
                    Logger.d("", "get original bitmap error = " + ex.getMessage());
                    if (coverBitmap != null) {
                        coverBitmap.recycle();
                        coverBitmap = null;
                    }
                    break;
                }finally {
                    if(cis != null){
                        try {
                            cis.close();
                        } catch (Exception e) {
                        }
                    }
                }

                // This is reached after a successful decode and stops the retry loop.
                break;
            } catch (OutOfMemoryError ex) {
                // This outer handler covers failures while opening or copying the stream, before
                // decoding.
                Logger.d("",
                        "get original bitmap error = " + ex.getMessage());
                if (coverBitmap != null) {
                    coverBitmap.recycle();
                    coverBitmap = null;
                }
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            } catch (Exception ex) {
                Logger.d("", "get original bitmap error = " + ex.getMessage());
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
}
