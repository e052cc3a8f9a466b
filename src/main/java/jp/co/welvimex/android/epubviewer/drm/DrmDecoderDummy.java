/*
 * Serves the members of a zip archive on disk through the EpubSource operations, handing back
 * entry bytes exactly as stored, with no decoding step. Each public method first strips leading
 * slashes from the requested name, then resolves it through getEntry. getFileContents reads
 * through the String overload of getInputStream. Failures are logged and turned into a null or 0
 * result instead of being thrown.
 */
package jp.co.welvimex.android.epubviewer.drm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubSource;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class DrmDecoderDummy extends ZipFile implements EpubSource {
	private static final String LOG_TAG = DrmDecoderDummy.class.getSimpleName();

	public DrmDecoderDummy(File file) throws ZipException, IOException {
		super(file);
	}

	@Override
	public boolean hasFile(String filename) {
		filename = trimFilename(filename);
		ZipEntry entry = getEntry(filename);
		if (entry == null)
			return false;
		return true;
	}

	@Override
	public byte[] getFileContents(String filename) {
		// Copies the whole entry into memory in 2048-byte chunks. If the entry is absent the
		// stream is null, and the read throws a NullPointerException, which the catch turns into a
		// null result.
		filename = trimFilename(filename);
		byte result[] = null;
		try {
			LogUtil.v(LOG_TAG, String.format("get zip file content %s", filename));

			// This is the String overload below, which trims the name again and looks up the
			// entry.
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
		// Stays 0 when the entry is missing or the lookup fails.
		long result = 0;
		try {
			LogUtil.v(LOG_TAG, String.format("get zip file size %s", filename));
			ZipEntry entry = getEntry(filename);
			if (entry != null) {
				// java.util.zip.ZipEntry reports -1 here when the archive does not record the
				// uncompressed size.
				result = entry.getSize();
			}
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}

		return result;
	}

	/**
	 * Removes every leading slash, so "//OEBPS/a.xhtml" becomes "OEBPS/a.xhtml" and matches the
	 * zip entry name. A null name throws here, before any try block.
	 */
	private static String trimFilename(String filename) {
		while (filename.startsWith("/")) {
			filename = filename.substring(1);
		}
		return filename;
	}
}
