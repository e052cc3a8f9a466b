/*
 * Deletes downloaded book files that no longer belong to a book in the account's database and that
 * are older than a time cutoff. execute() gathers the uids to keep from a database cursor and
 * passes that set to cleanDir for each book folder to clean. cleanDir prunes the cover folder and
 * every 32-character subfolder, and deleteBatchFiles strips only batch container files from kept
 * books.
 */
package com.netease.service.report;

import android.database.Cursor;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.task.Task;
import com.netease.net.cache.CacheManager;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.DirectoryUtils;

import java.io.File;
import java.util.HashSet;

public class CacheCleaner extends Task {

	protected CacheCleaner(int taskId) {
		super(taskId);
	}

	public static Task create() {
		return new CacheCleaner(1802);
	}

	@Override
	public void execute() {
		
		HashSet<String> dbBookUids=new HashSet<String>();
		Cursor cursor=SubscribeDbManager.queryAllBookCursorWithAccount(ShareTextHelper.getContext());
		if(cursor!=null){
			// Column 1 holds the book uid, and the column just past the projected ones holds the
			// book info, so the cursor must return one more column than the projection.
			int bookInfoIndex=Subscribe.ALLBookProjection.length;
			if(cursor.moveToFirst()) {
				do{
					String bookUid=cursor.getString(1);
					String js=cursor.getString(bookInfoIndex);
					// continue inside a do-while jumps to the moveToNext() test, so skipped rows
					// still advance the cursor.
					if(TextUtils.isEmpty(js)){
						continue;
					}
					if(bookUid.equals("-1")){
						continue;
					}
					dbBookUids.add(bookUid);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		
		// 1000*60*20 is 1,200,000 ms, well inside int range, so the product does not overflow
		// before it is widened to long.
		long timeLimit=System.currentTimeMillis()-1000*60*20;//只清理20分钟前下载的
		
		String customRoot=CacheManager.getCustomRootDir();
		if(customRoot!=null){
			HashSet<String> vRoots=DeviceUtils.getStoragePaths();
			if(vRoots!=null&&vRoots.size()>0){
				for(String root:vRoots){
					File file = new File(root,"pris/book/");
					cleanDir(file.getPath(),timeLimit,dbBookUids);
				}
				// With a custom root and at least one storage path, the default SD book folder is
				// not cleaned at all.
				return;
			}
		}
		cleanDir(CacheManager.getSdBookDir(),timeLimit,dbBookUids);
	}
	
	private void cleanDir(String parentDirPath,long timeLimit,HashSet<String> dbBookUids){
		File dir=new File(parentDirPath);
		if(!dir.exists()){
			return;
		}
		
		File cover=new File(dir,".cover/");
		if(cover.exists()){
			// Cover entries are not checked against the time cutoff, and with no uids to keep the
			// whole cover folder is removed.
			if(dbBookUids.isEmpty()){
				DensityUtil.deleteDirectory(cover.getPath());
			}else{
				String[] subFiles=cover.list();
				if(subFiles!=null){
					for(String subB:subFiles){
						if(!dbBookUids.contains(subB)){
							File book=new File(cover,subB);
							book.delete();
						}
					}
				}
			}
		}
		
		String[] subBooks=dir.list();
		if(subBooks!=null){
			for(String subB:subBooks){
				// Only entries whose names are exactly 32 characters long are handled as book
				// folders; all others are left alone.
				if(subB.length()!=32){
					continue;
				}
				
				File book=new File(dir,subB);
				// With no known book uids, a 32-character directory last modified before the cutoff
				// is deleted whole; newer ones are checked entry by entry.
				if(dbBookUids.isEmpty()&&book.lastModified()<timeLimit){
					DensityUtil.deleteDirectory(book.getPath());
				}else{
					String[] subs=book.list();
					if(subs!=null&&subs.length!=0){
						for(String _sub:subs){
							File sub=new File(book,_sub);
							if(sub.lastModified()<timeLimit){
								if(sub.isHidden()){//隐藏文件
									// A hidden entry's name starts with a dot, which is dropped
									// before the uid lookup, so ".abc" is looked up as "abc".
									String substring = _sub.substring(1);
									if(!dbBookUids.contains(substring)){
										DirectoryUtils.deleteFile(sub);
									}else{
									    // For a kept book only the batch container files are
									    // removed; deleteBatchFiles returns at once if the entry
									    // is not a directory.
									    deleteBatchFiles(sub);
									}									
								}else if(sub.isDirectory()){//普通文件夹
									if(!dbBookUids.contains(_sub)){
										DirectoryUtils.deleteFile(sub);
									}else {
                                        deleteBatchFiles(sub);
                                    }									
								}else{//普通文件
									// The name is cut at its first dot, so "abc.epub.tmp" is
									// looked up as "abc", and a name with no dot is used whole.
									int index=_sub.indexOf('.');
									if(index>=0){
										_sub=_sub.substring(0, index);
									}
									if(!dbBookUids.contains(_sub)){
										sub.delete();
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 遍历目录，删除所有后缀为_batchzip.prisbookcontainer 的文件
	 */
	private void deleteBatchFiles(File file) {
	    // Returns early on null, on a non-directory, or when listFiles() returns null; otherwise
	    // it recurses into every subfolder and matches the suffix against the full path.
	    if (null == file || !file.isDirectory())
	        return;
	    File[] files = file.listFiles();
	    if (null == files)
	        return;
	    for (File f : files) {
	        if (f.isDirectory())
	            deleteBatchFiles(f);
	        else {
	            String path = f.getPath();
	            if (path.endsWith("_batchzip.prisbookcontainer"))
	                f.delete();
	        }
	    }
	}
}
