/*
 * Manages the hidden convertimage directory under the SD root and clears converted images from it
 * and from the Conversation table.
 */
package com.netease.pris.cache;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.net.cache.CacheManager;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DirectoryUtils;
import com.netease.pris.provider.Conversation;

import java.io.File;
import java.util.List;

public class ConvertImageCache {
	static String convertImageDir = CacheManager.getSdRootDir()+".convertimage/";

	static String[] IMAGE_COLUMNS = {
		"_id","uid","updated","image","path",
		"type","thumn_image","thumb_path","flag","other"
	};
	
	/**
	 * Creates the directory on first use. If a non-hidden "convertimage/" exists, it is renamed to
	 * the new name and each non-hidden file in it gets a ".jpg" suffix. If the rename fails, the
	 * old tree is deleted and the new directory starts empty.
	 */
	public static String getConvertImageDir(){
		if(!new File(convertImageDir).exists()){
			String oldPath = CacheManager.getSdRootDir()+"convertimage/";
			File oldDir = new File(oldPath);
			File newDir = new File(convertImageDir);
			if (oldDir.exists()) {
				if (!oldDir.renameTo(newDir)) {
					DensityUtil.deletePath(oldPath);
					newDir.mkdirs();
				} else {
					String[] subFiles = newDir.list();
					if (subFiles != null) {
						for (String fileName : subFiles) {
							if (fileName.charAt(0) != '.') {
								new File(newDir, fileName).renameTo(new File(newDir, fileName + ".jpg"));
							}
						}
					}
				}
			} else {
				newDir.mkdirs();
			}
		}
		return convertImageDir;
	}
	
	public static final void clearConvertImages(List<String> convertIDs){
		// Deletes Conversation rows whose time is negative, then removes the files in the
		// directory except those named in convertIDs.
		ShareTextHelper.getContext().getContentResolver().delete(Conversation.CONTENT_URI, "time<0", null);
		DirectoryUtils.cleanExcept(new File(getConvertImageDir()), convertIDs);
	}
}
