/*
 * Reads book resources through NEFile handles resolved relative to a root NEFile. getInputStream
 * builds a child NEFile for the trimmed name and opens it. getFileContents drains that stream into
 * a byte array. hasFile always answers false and getFileSize always answers 0, so callers get
 * content only by asking for it directly.
 */
package jp.co.welvimex.android.epubviewer.drm;

import com.netease.pris.book.natives.NEFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubSource;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class PrisDrmDecoderDummy implements EpubSource {
	private static final String LOG_TAG = PrisDrmDecoderDummy.class.getSimpleName();

	NEFile mRootFile;

	public PrisDrmDecoderDummy(NEFile file) {
		mRootFile = file;
	}

	@Override
	public boolean hasFile(String filename) {
		return false;
	}

	@Override
	public byte[] getFileContents(String filename) {
		filename = trimFilename(filename);
		byte result[] = null;
		try {
			LogUtil.v(LOG_TAG, String.format("get zip file content %s", filename));

			// Null when opening the NEFile failed. The read below then throws, and the catch
			// returns null.
			InputStream ins = getInputStream(filename);

			ByteArrayOutputStream outs = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			int len = 0;
			while ((len = ins.read(buf)) != -1)
				outs.write(buf, 0, len);
			// Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray still
			// returns the data.
			outs.close();
			ins.close();

			result = outs.toByteArray();
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}

		return result;
	}

	@Override
	public InputStream getInputStream(String filename) {
		filename = trimFilename(filename);
		// Resolves the trimmed, relative name against mRootFile.
		NEFile entry = NEFile.createFile(mRootFile, filename);
		InputStream ins = null;
		try {
			ins = entry.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ins;
	}

	@Override
	public long getFileSize(String filename) {
		return 0;
	}

	private static String trimFilename(String filename) {
		while (filename.startsWith("/")) {
			filename = filename.substring(1);
		}
		return filename;
	}
}
