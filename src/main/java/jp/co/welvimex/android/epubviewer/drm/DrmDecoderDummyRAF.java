/*
 * Exposes zip archive members as EpubSource data using the project's own ZipFile and ZipEntry
 * classes. The archive is read through a RandomAccessFile, and entry bytes are returned without
 * any decoding step. Each method strips leading slashes from the name and resolves it with
 * getEntry. getFileContents drains the stream from getInputStream into a byte array. Errors are
 * logged and reported as null or 0.
 */
package jp.co.welvimex.android.epubviewer.drm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubSource;
import jp.co.welvimex.android.epubviewer.libs.epubengine.zip.ZipEntry;
import jp.co.welvimex.android.epubviewer.libs.epubengine.zip.ZipFile;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class DrmDecoderDummyRAF extends ZipFile implements EpubSource {
	private static final String LOG_TAG = DrmDecoderDummyRAF.class.getSimpleName();

	public DrmDecoderDummyRAF(File file) throws ZipException, IOException {
		// The file is opened in read-only mode "r" and handed to the superclass before this
		// constructor does anything else.
		super(new RandomAccessFile(file, "r"));
	}

	@Override
	public boolean hasFile(String filename) {
		filename = trimFilename(filename);
		// Missing names give false. Nothing here catches exceptions, so a null name fails in
		// trimFilename.
		ZipEntry entry = getEntry(filename);
		if (entry == null)
			return false;
		return true;
	}

	@Override
	public byte[] getFileContents(String filename) {
		// Buffers the entry in 2048-byte steps. A missing entry yields a null stream, and the
		// resulting NullPointerException is caught, giving null.
		filename = trimFilename(filename);
		byte result[] = null;
		try {
			LogUtil.v(LOG_TAG, String.format("get zip file content %s", filename));

			InputStream ins = getInputStream(filename);

			ByteArrayOutputStream outs = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			int len = 0;
			while ((len = ins.read(buf)) != -1)
				outs.write(buf, 0, len);

			result = outs.toByteArray();
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}

		return result;
	}

	@Override
	public InputStream getInputStream(String filename) {
		filename = trimFilename(filename);
		InputStream ins = null;
		try {
			ZipEntry entry = getEntry(filename);

			LogUtil.v(LOG_TAG, String.format("get zip file inputstream %s entry=" + entry, filename));

			if (entry != null)
				ins = getInputStream(entry);
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}

		return ins;
	}

	@Override
	public long getFileSize(String filename) {
		filename = trimFilename(filename);
		// Returned unchanged when the entry is absent or an exception is caught.
		long result = 0;
		try {
			LogUtil.v(LOG_TAG, String.format("get zip file size %s", filename));
			ZipEntry entry = getEntry(filename);
			if (entry != null) {
				result = entry.getSize();
			}
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}

		return result;
	}

	private static String trimFilename(String filename) {
		// Strips all leading slashes, for example "/OEBPS/toc.ncx" becomes "OEBPS/toc.ncx".
		while (filename.startsWith("/")) {
			filename = filename.substring(1);
		}
		return filename;
	}
}
