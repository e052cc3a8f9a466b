/*
 * Decodes comic pages and reads page sizes from chapter containers on disk. One BookLiveParser per
 * container path is kept open and reused across calls, and is reopened when closed or when the
 * resolved key no longer matches. When the container is missing, a page may come from a
 * password-protected per-page file instead. clear closes every parser and empties the map.
 */
package com.netease.comic.imageload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.Log.Logger;
import com.netease.pris.book.manager.BookLiveParser;
import com.netease.pris.book.natives.NEFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PageDecoder {
	private HashMap<String, BookLiveParser> loaders = new HashMap<String, BookLiveParser>();

	public PageDecoder() {
		loaders = new HashMap<String, BookLiveParser>();
	}

	public Bitmap decode(PageRequest pageRequest) {
		Bitmap bitmap = null;
		// A container path is preferred; the per-page file is tried only when no parser exists yet
		// for that path and the container file is missing.
		if (pageRequest.filePath != null) {
			BookLiveParser liveParser = loaders.get(pageRequest.filePath);
			if (liveParser == null) {
				if (NEFile.createFileByPath(pageRequest.filePath).exists()) {
					liveParser = new BookLiveParser();
					loaders.put(pageRequest.filePath, liveParser);
					liveParser.openBook(pageRequest.filePath, pageRequest.resolveFilePath());
					bitmap = liveParser.getPageBitmap(pageRequest.pageIndex);
				}else if(pageRequest.passwordFilePath != null && NEFile.createFileByPath(pageRequest.passwordFilePath).exists()){
					return decodeEncrypted(pageRequest.passwordFilePath,pageRequest.fileKey, pageRequest.resolvePassPath());
				}
			} else {
				// A cached parser is used as is only while open and opened with the same path and
				// key; otherwise it is closed and reopened with the current key under the same map
				// entry.
				if (liveParser.isOpened() && liveParser.isSameBook(pageRequest.filePath,pageRequest.resolveFilePath())) {
					bitmap = liveParser.getPageBitmap(pageRequest.pageIndex);
				}else {
					liveParser.close();
					liveParser.openBook(pageRequest.filePath, pageRequest.resolveFilePath());
					loaders.put(pageRequest.filePath, liveParser);
					bitmap = liveParser.getPageBitmap(pageRequest.pageIndex);
				}
			}
		}else if(pageRequest.passwordFilePath != null && NEFile.createFileByPath(pageRequest.passwordFilePath).exists()){
			return decodeEncrypted(pageRequest.passwordFilePath,pageRequest.fileKey, pageRequest.resolvePassPath());
		}
		return bitmap;
	}

	/**
	 * Opens the entry named by the second argument inside the protected file using psw, and
	 * decodes it with BitmapFactory. On out-of-memory it logs, requests a collection, waits 100 ms
	 * and returns null; on an I/O error it returns null. The stream is nulled after a normal close
	 * so finally does not close it twice.
	 */
	private Bitmap decodeEncrypted(String filePath, String pageKey, String psw){
		NEFile file = NEFile.createFileByPath(filePath);
		file.setPassWord(psw);
		file = NEFile.createFile(file,pageKey);
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			inputStream = file.getInputStream();
			bitmap = BitmapFactory.decodeStream(inputStream, null, null);
			inputStream.close();
			inputStream = null;
		} catch (OutOfMemoryError e) {
			Logger.error("ComicParseManager","get OutOfMemoryError error = "+ e.getMessage());
			if(bitmap != null){
				bitmap.recycle();
				bitmap = null;
			}
			System.gc();
			try{
				Thread.sleep(100);
			}catch( Exception e1){
				e1.printStackTrace();
			}
		} catch (IOException e) {
			Logger.error("ComicParseManager","get IOException error = "+ e.getMessage());
			if(bitmap != null){
				bitmap.recycle();
				bitmap = null;
			}
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return bitmap;
	}


	/**
	 * Lists each page's size in page order, opening or reopening the parser as decode does; a null
	 * request, no container path or a missing container gives an empty list.
	 */
	public List<float[]> getPageRects(PageRequest pageRequest){
		LinkedList<float[]> sizeList = new LinkedList<float[]>();

		if (pageRequest == null || pageRequest.filePath == null) {
			return sizeList;
		}
		BookLiveParser liveParser = loaders.get(pageRequest.filePath);
		if (liveParser == null) {
			if (NEFile.createFileByPath(pageRequest.filePath).exists()) {
				liveParser = new BookLiveParser();
				loaders.put(pageRequest.filePath, liveParser);
				liveParser.openBook(pageRequest.filePath, pageRequest.resolveFilePath());
				for(int i = 0;i < liveParser.getPageTotal();i++){
					float[] page = liveParser.getPageSize(i);
					sizeList.add(page);
				}
			}
		} else {
			if (liveParser.isOpened() && liveParser.isSameBook(pageRequest.filePath,pageRequest.resolveFilePath())) {
				for(int i = 0;i < liveParser.getPageTotal();i++){
					float[] page = liveParser.getPageSize(i);
					sizeList.add(page);
				}
			}else {
				liveParser.close();
				liveParser.openBook(pageRequest.filePath, pageRequest.resolveFilePath());
				loaders.put(pageRequest.filePath, liveParser);
				for(int i = 0;i < liveParser.getPageTotal();i++){
					float[] page = liveParser.getPageSize(i);
					sizeList.add(page);
				}
			}
		}
		return sizeList;
	}

	public void clear(){
		for (Map.Entry<String, BookLiveParser> e : loaders.entrySet()) {
			e.getValue().close();
		}
		loaders.clear();
	}

}
