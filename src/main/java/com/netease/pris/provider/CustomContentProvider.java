package com.netease.pris.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.netease.Log.Logger;

import java.io.File;
import java.io.IOException;

/**
* <b>ClassName</b> CustomContentProvider.java									    <br>
*																				<br>
* <b>功能：</b>为自定义文件开放接口												<br>
*																				<br>
*/
public class CustomContentProvider extends ContentProvider {
    
    /**
     * log file uri
     */
    public final static Uri logFileUri = Uri.parse("content://custom_authority/log_file");
    /**
     * bitmap
     */
    public final static Uri bitmapUri = Uri.parse("content://custom_authority/bitmap");
    
    /**
     * projection
     */
    private static final String[] projection = {
            OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

    /**
     * Codes returned by uriMatcher; the trailing * in each pattern matches one path segment, the
     * requested file name.
     */
    private static final int log_file = 0;
    private static final int bitmap = 1;
    
    static UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("custom_authority", "log_file/*", log_file);
        uriMatcher.addURI("custom_authority", "bitmap/*", bitmap);
    }
    
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
	    // Stays null for a missing file, a path outside the log folder, or any URI other than
	    // log_file.
	    Cursor cursor = null;
	    String location = null;
	    File file = null;
        switch (uriMatcher.match(uri)) {
            case log_file:
                location = Logger.getLogPath();
                String fileName = uri.getLastPathSegment();
                // The name is joined to the log path by plain string concatenation, so the folder
                // check below is what limits which file is reached.
                String path = location + fileName;
                file = new File(path);
                if (file.exists() && isInLogFolder(location, file)) {
                    // Uses the class-level projection, so the caller's projection argument is
                    // ignored and the cursor always has DISPLAY_NAME and SIZE.
                    MatrixCursor matrixCursor = new MatrixCursor(
                            CustomContentProvider.projection);
                    matrixCursor.addRow(new Object[] { file.getName(),
                            file.length() });
                    cursor = matrixCursor;
                }
            break;
        }
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	
	@Override
	public android.os.ParcelFileDescriptor openFile(android.net.Uri uri,
	        String mode) throws java.io.FileNotFoundException {
	    ParcelFileDescriptor p = null;
	    String location = null;
	    File file = null;
	    switch (uriMatcher.match(uri)) {
	        case log_file:
	            location = Logger.getLogPath();
	            String fileName = uri.getLastPathSegment();
	            String path = location + fileName;
	            file = new File(path);
	            // Same checks as query; a failing check returns null rather than throwing.
	            if (file.exists() && isInLogFolder(location, file)) {
	                p = ParcelFileDescriptor.open(file,
	                        ParcelFileDescriptor.MODE_READ_ONLY);
	            }
	            break;
	        default:
	            p = super.openFile(uri, mode);
	            break;
	    }
	    return p;
	}

	private static boolean isInLogFolder(String location, File file) {
	    try {
	        // Appending _ and taking the parent turns the log path into its directory whether or
	        // not it ends in a separator: a location ending in logs/ gives logs itself, while one
	        // ending in logs gives the folder that contains logs.
	        File base = new File(location + "_").getCanonicalFile().getParentFile();
	        if (base == null) {
	            return false;
	        }
	        String basePath = base.getPath();
	        // The trailing separator keeps a sibling such as logs2 from passing a prefix test
	        // meant for logs.
	        if (!basePath.endsWith(File.separator)) {
	            basePath = basePath + File.separator;
	        }
	        // Both sides are canonical, so a name like ../x resolves outside the folder and is
	        // refused.
	        return file.getCanonicalPath().startsWith(basePath);
	    } catch (IOException e) {
	        return false;
	    }
	}
	
}
