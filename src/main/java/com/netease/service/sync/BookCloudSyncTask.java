/*
 * Runs one book-cloud sync operation, chosen by the tag each static factory passes in: download
 * cloud progress and records, upload local changes, fetch a book's highlights, or delete one
 * highlight record. execute() builds an HTTP request, or answers from the local database and
 * finishes, and onBackgroundMessage() handles the JSON reply, merging cloud highlights and
 * bookmarks into the BookDao tables. Conversions between cloud data and book positions go through
 * a BookConverter that is opened for each use and closed once conversion is done. The static
 * syncing flag is shared by every instance: ofDownload raises it, and the download and highlight
 * paths lower it when they end or cannot build a request.
 */
package com.netease.service.sync;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookSources;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.Note;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.social.request.SocialRequest;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 书云同步任务
 */
public class BookCloudSyncTask extends SocialRequest
{
	/**
	 * Set only by ofSubscribe and ofDelete; the 115 and 116 paths read it to locate the book file
	 * and to tell local books from subscribed ones.
	 */
	Subscribe subscribe;

	String bookId;

	String sectionId;

	String bookPath;

	MimeType mimeType;

	MimeType subMimeType;

	String storageMode;

	boolean bookPerfect;

	Highlight highlight;

	/**
	 * Optional download filter; when it equals "progress", the reply handler delivers progress
	 * only and skips merging highlights and bookmarks.
	 */
	String range; // download

	/**
	 * For upload, execute() rebuilds this from local changes, and buildUploadRequest serializes it
	 * as the POST body.
	 */
	BookSyncData cloudInfo; // upload

	/**
	 * Opened by ServiceFactory.createConverter, and closed by the same branch once isAvailable()
	 * fails or the conversion work is done.
	 */
	BookConverter bookOperator;

	/**
	 * Static, so one flag covers all tasks; isSyncing() reports it.
	 */
	static boolean syncing = false;

	/**
	 * The tag each factory passes (112, 113, 115 or 116) selects the branch taken in execute() and
	 * onBackgroundMessage().
	 */
	protected BookCloudSyncTask(int tag)
	{
		super(tag);
	}

	/**
	 * 创建一个新的下载查询
	 */
	public static BookCloudSyncTask ofDownload(String bid, String range, String sid, String bookPath,
			boolean bookPerfect, MimeType mimeType, MimeType subMimeType, String storageMode)
	{
		BookCloudSyncTask task = new BookCloudSyncTask(112);
		task.bookId = bid;
		task.range = range;
		task.sectionId = sid;
		task.bookPath = bookPath;
		task.bookPerfect = bookPerfect;
		task.mimeType = mimeType;
		task.subMimeType = subMimeType;
		task.storageMode = storageMode;
		// The flag is raised at creation, before any request is sent, so isSyncing() is true from
		// this point until a download handler or a failed request build clears it.
		syncing = true;
		return task;
	}

	/**
	 * 创建一个新的上传任务
	 */
	public static BookCloudSyncTask ofUpload(String bid, BookSyncData cloudInfo, String bookPath, boolean bookPerfect,
			MimeType mimeType, MimeType subMimeType, String storageMode)
	{
		// Upload leaves the syncing flag untouched.
		BookCloudSyncTask task = new BookCloudSyncTask(113);
		task.bookId = bid;
		task.cloudInfo = cloudInfo;
		task.bookPath = bookPath;
		task.bookPerfect = bookPerfect;
		task.mimeType = mimeType;
		task.subMimeType = subMimeType;
		task.storageMode = storageMode;
		return task;
	}

	/**
	 * 生成一个新的订阅查询任务
	 */
	public static BookCloudSyncTask ofSubscribe(Subscribe subscribe)
	{
		BookCloudSyncTask task = new BookCloudSyncTask(115);
		task.subscribe = subscribe;
		// The book id comes from the subscription, so the subscription must not be null.
		task.bookId = subscribe.getId();
		return task;
	}

	/**
	 * 创建一个书云记录删除任务
	 */
	public static BookCloudSyncTask ofDelete(Subscribe subscribe, Highlight record)
	{
		// The record to delete is kept in highlight; the delete is later sent as an upload
		// carrying that one record.
		BookCloudSyncTask task = new BookCloudSyncTask(116);
		task.bookId = subscribe.getId();
		task.subscribe = subscribe;
		task.highlight = record;
		return task;
	}

	/**
	 * 获取同步云的状态
	 */
	public static boolean isSyncing()
	{
		return syncing;
	}

	@Override
	public void execute()
	{
		BaseRequest request = null;
		// Each case either leaves a request to send, or reports a result and calls finish() itself
		// before returning.
		switch (getTaskId())
		{
		case 112:
			request = buildDownloadRequest();
			break;
		case 113:
			bookOperator = ServiceFactory
					.createConverter(bookId, bookPath, bookPerfect, mimeType, subMimeType, storageMode);
			// If the book cannot be opened, local records cannot be converted, so the upload fails
			// with code 0 and nothing is sent.
			if (!bookOperator.isAvailable())
			{
				bookOperator.close();
				notifyFailure(0, bookId);
				finish();
				return;
			}
			// buildUploadData needs the converter open; it is closed right after because building
			// the request only needs the serialized data.
			cloudInfo = buildUploadData();
			bookOperator.close();
			request = buildUploadRequest();
			break;
		case 114:
			request = buildDeleteRequest();
			break;
		case 115:
			// Local books have no cloud copy, so their highlights come straight from the local
			// table and are reported with type -1 without any network call.
			if (subscribe.isLocalBook())
			{
				List<Highlight> records = new LinkedList<Highlight>();
				Highlight[] rs = BookDao.queryHighlights(ShareTextHelper.getContext(), ServiceFacade.getInstance()
						.getUserName(), bookId);
				if (rs != null)
				{
					for (Highlight r : rs)
					{
						records.add(r);
					}
				}
				notifySuccess(-1, records);
				finish();
				return;
			} else
			{
				request = buildHighlightRequest();
			}
			break;
		case 116:
			request = buildDeleteRecordRequest();
			break;
		}
		// A null request means the builder found a blank bookId, or no upload data, and this is
		// reported as failure 10006.
		if (request == null)
		{
			notifyFailure(10006, bookId);
			finish();
		} else
		{
			sendRequest(request);
		}
	}

	private BaseRequest buildDownloadRequest()
	{
		PrisRequest req = null;
		// No request will be sent, so no reply will ever clear the flag; it is cleared here
		// instead.
		if (bookId == null || bookId.trim().length() == 0)
		{
			syncing = false;
			return req;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(PrisConfig.getBookUrl());
		sb.append("/getBookCloudInfo.atom?bookId=");
		sb.append(bookId);
		// Optional filters are appended only when non-empty, for example
		// bookId=42&range=progress&sectionId=7.
		if (range != null && range.length() > 0)
		{
			sb.append("&range=" + range);
		}
		if (sectionId != null && sectionId.length() > 0)
		{
			sb.append("&sectionId=" + sectionId);
		}
		req = new PrisRequest(sb.toString(), HttpMethod.GET);
		return req;
	}

	private BaseRequest buildUploadRequest()
	{
		PrisRequest req = null;
		if (bookId == null || bookId.trim().length() == 0 || cloudInfo == null)
		{
			return req;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(PrisConfig.getBookUrl());
		sb.append("/uploadBookCloudInfo.atom?bookId=");
		sb.append(bookId);
		req = new PrisRequest(sb.toString(), HttpMethod.POST);
		// The body is the JSON text encoded with the platform default charset, since getBytes() is
		// called without one.
		req.setEntity(new ByteArrayEntity(cloudInfo.toJson().toString().getBytes()));
		return req;
	}

	private BaseRequest buildDeleteRequest()
	{
		PrisRequest req = null;
		if (bookId == null || bookId.trim().length() == 0)
		{
			return req;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(PrisConfig.getBookUrl());
		sb.append("/deleteBookCloudInfo.atom?bookId=");
		sb.append(bookId);
		req = new PrisRequest(sb.toString(), HttpMethod.GET);
		return req;
	}

	private BaseRequest buildHighlightRequest()
	{
		PrisRequest req = null;
		// Uses the download endpoint with range fixed to highlight; the 115 path builds this
		// request and clears syncing if the id is blank.
		if (bookId == null || bookId.trim().length() == 0)
		{
			syncing = false;
			return req;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(PrisConfig.getBookUrl());
		sb.append("/getBookCloudInfo.atom?bookId=");
		sb.append(bookId);
		sb.append("&range=highlight");
		req = new PrisRequest(sb.toString(), HttpMethod.GET);
		return req;
	}

	private BaseRequest buildDeleteRecordRequest()
	{
		BookSyncData cloudInfo = new BookSyncData();
		cloudInfo.setBookId(bookId);
		ArrayList<HighlightData> records = new ArrayList<HighlightData>();
		HighlightData newRecord = null;
		// A record with no local row (recordId -1), or one never mapped onto the book
		// ("unprocessed"), is copied field by field; any other record is converted through the
		// book to get cloud positions.
		if (highlight.recordId == -1L
				|| "unprocessed".equals(highlight.action))
		{
			newRecord = toCloudRecord(highlight);
		} else
		{
			// Book location and format come from the subscription: subscribed storage with parsed
			// MIME types by default, MAGAZINE for magazines, and local storage with parseLocal
			// types for local books; the local check runs last, so it wins over the magazine case.
			bookPath = subscribe.getBookPath();
			bookPerfect = subscribe.isBookPerfect();
			this.mimeType = MimeType.parse(subscribe.getBookMime());
			this.subMimeType = MimeType.parse(subscribe.getBookSubMime());
			this.storageMode = BookSources.SOURCE_SUBSCRIBE;
			if (subscribe.isMagazine())
			{
				this.mimeType = MimeType.MAGAZINE;
			}

			if (subscribe.isLocalBook())
			{
				this.storageMode = BookSources.SOURCE_LOCAL;
				this.mimeType = MimeType.parseLocal(subscribe.getBookMime());
				this.subMimeType = MimeType.parseLocal(subscribe.getBookSubMime());
			}

			bookOperator = ServiceFactory.createConverter(bookId, bookPath, bookPerfect, mimeType,
					subMimeType, storageMode);
			// If the book cannot be opened, the record falls back to a plain field copy, so the
			// delete can still be sent.
			if (!bookOperator.isAvailable())
			{
				bookOperator.close();
				newRecord = toCloudRecord(highlight);
			} else
			{
				newRecord = bookOperator.toDtoHighlight(highlight);
				bookOperator.close();
			}
		}
		// The deletion travels as an upload whose single highlight has the "delete" action.
		newRecord.action = "delete";

		records.add(newRecord);
		cloudInfo.setHighlights(records);
		StringBuffer sb = new StringBuffer();
		sb.append(PrisConfig.getBookUrl());
		sb.append("/uploadBookCloudInfo.atom?bookId=");
		sb.append(bookId);

		PrisRequest req = new PrisRequest(sb.toString(), HttpMethod.POST);
		req.setEntity(new ByteArrayEntity(cloudInfo.toJson().toString().getBytes()));

		return req;
	}

	@Override
	protected void onBackgroundMessage(int taskType, Object data)
	{
		// A null or non-JSON reply is failure code 0 for every task type.
		if (data == null || !(data instanceof JSONObject))
		{
			notifyFailure(0, bookId);
			return;
		}

		JSONObject json = (JSONObject) data;
		switch (getTaskId())
		{
		case 115:
			BookSyncData cloudInfo = new BookSyncData(json);

			// When the book is not subscribed or not syncable, cloud highlights are returned as
			// plain copies without touching the local table; each bookId is overwritten so the
			// records belong to this subscription.
			if (!subscribe.isSubscribed() || !isSyncable(subscribe))
			{
				List<HighlightData> olds = cloudInfo.getHighlights();
				List<Highlight> records = new LinkedList<Highlight>();
				// 转化为highlight tags，设置其bookId为当前书籍
				for (HighlightData old : olds)
				{
					Highlight r = toBookRecord(old);
					r.bookId = subscribe.getId();
					records.add(r);
				}
				notifySuccess(taskType, records);
				return;
			}

			// Same book location and format selection as in buildDeleteRecordRequest.
			bookPath = subscribe.getBookPath();
			bookPerfect = subscribe.isBookPerfect();
			this.mimeType = MimeType.parse(subscribe.getBookMime());
			this.subMimeType = MimeType.parse(subscribe.getBookSubMime());
			this.storageMode = BookSources.SOURCE_SUBSCRIBE;
			if (subscribe.isMagazine())
			{
				this.mimeType = MimeType.MAGAZINE;
			}

			if (subscribe.isLocalBook())
			{
				this.storageMode = BookSources.SOURCE_LOCAL;
				this.mimeType = MimeType.parseLocal(subscribe.getBookMime());
				this.subMimeType = MimeType.parseLocal(subscribe.getBookSubMime());
			}

			bookOperator = ServiceFactory.createConverter(bookId, bookPath, bookPerfect, mimeType,
					subMimeType, storageMode);
			if (!bookOperator.isAvailable())
			{
				bookOperator.close();
				List<HighlightData> olds = cloudInfo.getHighlights();
				List<Highlight> records = new LinkedList<Highlight>();
				// 转化为highlight tags，设置其bookId为当前书籍
				for (HighlightData old : olds)
				{
					Highlight r = toBookRecord(old);
					r.bookId = subscribe.getId();
					records.add(r);
				}
				notifySuccess(taskType, records);
				return;
			}

			// After merging, the caller gets the full local highlight table, which now holds the
			// merged result rather than the raw cloud list.
			mergeRecords(cloudInfo.getHighlights());
			bookOperator.close();

			List<Highlight> records = new LinkedList<Highlight>();
			Highlight[] rs = BookDao.queryHighlights(ShareTextHelper.getContext(), ServiceFacade
					.getInstance().getUserName(), bookId);
			if (rs != null)
			{
				for (Highlight r : rs)
				{
					records.add(r);
				}
			}
			notifySuccess(taskType, records);
			break;
		case 112:
			Logger.log("PRISTransactionSyncBookInfo", "PRISTransactionSyncBookInfo syn download success begin");
			cloudInfo = new BookSyncData(json);
			bookOperator = ServiceFactory.createConverter(bookId, bookPath, bookPerfect, mimeType,
					subMimeType, storageMode);
			if (!bookOperator.isAvailable())
			{
				bookOperator.close();
				notifyFailure(0, bookId);
				syncing = false;
				return;
			}
			// Progress goes out first as its own success with type 0; the final success for this
			// task carries only bookId.
			deliverBookInfo(cloudInfo.getProgress());
			// A null range, or any value other than "progress", also merges highlights and
			// bookmarks.
			if (range == null || !range.equals("progress"))
			{
				mergeRecords(cloudInfo.getHighlights());
				mergeAnnotations(cloudInfo.getBookmarks());
			}
			bookOperator.close();
			Logger.log("PRISTransactionSyncBookInfo", "PRISTransactionSyncBookInfo syn download success end");
			syncing = false;
			notifySuccess(taskType, bookId);
			break;
		case 116:
			// A recordId of -1 means there is no local row; otherwise the local row is removed
			// once the server has accepted the delete.
			if (highlight.recordId != -1L)
			{
				ArrayList<String> ids = new ArrayList<String>();
				ids.add(String.valueOf(highlight.recordId));
				BookDao.deleteHighlightsByIds(ShareTextHelper.getContext(), ServiceFacade.getInstance()
						.getUserName(), ids);
			}
			notifySuccess(taskType, bookId);
			break;
		case 114:
			notifySuccess(taskType, bookId);
			break;
		case 113:
			// After a successful upload, rows flagged as removed are purged, and the rest get the
			// same timestamp now, so highlights and bookmarks share one sync time.
			BookDao.deleteRemovedHighlights(ShareTextHelper.getContext(), ServiceFacade.getInstance()
					.getUserName(), bookId);
			BookDao.deleteRemovedBookmarks(ShareTextHelper.getContext(), ServiceFacade.getInstance()
					.getUserName(), bookId);
			long now = System.currentTimeMillis();
			BookDao.markHighlightsSynced(ShareTextHelper.getContext(), ServiceFacade.getInstance()
					.getUserName(), bookId, now);
			BookDao.markBookmarksSynced(ShareTextHelper.getContext(), ServiceFacade.getInstance()
					.getUserName(), bookId, now);
			Logger.log("PRISTransactionSyncBookInfo", "PRISTransactionSyncBookInfo upload SUCCESS");
			notifySuccess(taskType, bookId);
			break;
		default:
			break;
		}
	}

	/**
	 * True only when ScreenUtils.isAvailable(true) holds and the book status is not one of the
	 * single-bit values from 4 to 1024; for example, status 2 is syncable and status 8 is not.
	 */
	private boolean isSyncable(Subscribe subscribe)
	{
		boolean syncable = false;
		if (ScreenUtils.isAvailable(true))
		{
			switch (subscribe.getBookStatusAndCheckBookFile())
			{
			case 4:
			case 8:
			case 16:
			case 32:
			case 64:
			case 128:
			case 256:
			case 512:
			case 1024:
				break;
			default:
				syncable = true;
			}
		}
		return syncable;
	}

	/**
	 * 从计算层数据转换为云端数据
	 */
	public HighlightData toCloudRecord(Highlight record)
	{
		// revision carries the colour, and modificationTime is sent as decimal text in desc; for
		// example, 1500 becomes "1500".
		HighlightData data = new HighlightData();
		data.bookId = record.bookId;
		data.selected = record.selectText;
		data.remark = record.markText;
		data.updated = record.uploadTime;
		data.percent = record.scale;
		data.action = record.action;
		data.color = record.revision;
		data.serviceId = record.serviceId;
		data.chapterId = record.beginChapterId;
		data.startPos = record.beginWord;
		data.endPos = record.endWord;
		data.desc = String.valueOf(record.modificationTime);
		return data;
	}

	/**
	 * 从云端数据转换为计算层标注
	 */
	public Highlight toBookRecord(HighlightData data)
	{
		// desc is parsed back into both createTime and modificationTime, so the two times come
		// back equal; endChapterId is left empty because the cloud record carries only a start
		// chapter.
		Highlight record = new Highlight();
		record.bookId = data.bookId;
		record.selectText = data.selected;
		record.markText = data.remark;
		record.createTime = TocCache.parseLongOrZero(data.desc);
		record.modificationTime = TocCache.parseLongOrZero(data.desc);
		record.uploadTime = data.updated;
		record.scale = data.percent;
		record.action = data.action;
		record.revision = data.color;
		record.serviceId = data.serviceId;
		record.beginChapterId = data.chapterId;
		record.beginWord = data.startPos;
		record.endWord = data.endPos;
		record.endChapterId = "";
		return record;
	}

	@Override
	protected void onMessage(int taskType, Object data)
	{
		// A download reply clears the flag here before the base class handles the message.
		switch (getTaskId())
		{
		case 112:
			syncing = false;
			break;
		}
		super.onMessage(taskType, data);
	}

	private void deliverBookInfo(ProgressData data)
	{
		if (data != null)
		{
			// If the converter cannot map the progress onto a layout, the raw ProgressData is
			// delivered instead, so listeners must accept either type.
			BookLayout progress = bookOperator.toModelProgress(data);
			if (progress == null)
				notifySuccess(0, data);
			else
				notifySuccess(0, progress);
		}
	}

	/**
	 * 合并云端记录和本地记录
	 */
	private void mergeRecords(List<HighlightData> cloudTags)
	{
		// A null list means the reply had no highlight section, and the local table is left
		// untouched.
		if (cloudTags == null)
			return;
		Highlight[] rs = BookDao.queryAllHighlights(ShareTextHelper.getContext(), ServiceFacade.getInstance()
				.getUserName(), bookId);
		List<String> cloudIdsToRemove = new ArrayList<String>();
		List<Highlight> localTagsToKeep = new ArrayList<Highlight>();
		if (rs != null)
		{
			// Local rows are sorted by action: "delete" rows put their serviceId on a list of
			// cloud ids to drop, and "update" or empty rows are locked and kept as candidates;
			// rows with any other action, such as "unprocessed", are in neither list.
			for (int i = 0, size = rs.length; i < size; i++)
			{
				if (rs[i].action.equals("delete"))
				{
					cloudIdsToRemove.add(rs[i].serviceId);
				} else if (rs[i].action.equals("update")
						|| rs[i].action.equals(""))
				{
					rs[i].locked = true;
					localTagsToKeep.add(rs[i]);
				}
			}
		}
		// 过滤云端需要删除的记录
		for (int i = cloudTags.size() - 1; i >= 0; i--)
		{
			if (cloudIdsToRemove.contains(cloudTags.get(i).serviceId))
			{
				cloudTags.remove(i);
			}
		}
		List<String> cloudIds = new ArrayList<String>();
		List<Highlight> localTagsToMerge = new ArrayList<Highlight>();
		List<Highlight> irregularTags = new ArrayList<Highlight>();
		// Cloud records that cannot be placed in the open book are converted raw, marked
		// "unprocessed" and kept apart, so they skip overlap merging but are still stored.
		for (int i = 0, size = cloudTags.size(); i < size; i++)
		{
			HighlightData cloudRecord = cloudTags.get(i);
			cloudIds.add(cloudRecord.serviceId);
			Highlight record = bookOperator.toModelHighlight(cloudRecord);
			if (record == null)
			{
				record = bookOperator.toModelHighlightRaw(cloudRecord);
				record.action = "unprocessed";
				irregularTags.add(record);
			} else
			{
				localTagsToMerge.add(record);
			}
		}

		// 过滤本地记录：已上传但云端不存在的，以及云端已存在的
		int size = localTagsToKeep.size();
		// A local candidate is dropped if it was uploaded before but is gone from the cloud, or if
		// the cloud already has it; for example, uploaded X missing from the cloud is dropped and
		// never-uploaded Y is kept.
		for (int i = size - 1; i >= 0; i--)
		{
			Highlight r = localTagsToKeep.get(i);
			if (r.uploadTime != 0 && !cloudIds.contains(r.serviceId))
			{
				localTagsToKeep.remove(i);
			}
			if (cloudIds.contains(r.serviceId))
			{
				localTagsToKeep.remove(i);
			}
		}

		// 重叠的标注，对于新标注直接删除，对于已上传过的标注标记为删除
		localTagsToMerge.addAll(localTagsToKeep);
		List<Highlight> overlapTags = new ArrayList<Highlight>();
		// mergeHighlights returns the merged list and fills overlapTags; overlaps that were never
		// uploaded are simply discarded, while uploaded ones come back as "delete" so the next
		// upload removes them from the cloud.
		localTagsToMerge = Highlight.mergeHighlights(localTagsToMerge, overlapTags);
		size = overlapTags.size();
		for (int i = 0; i < size; i++)
		{
			Highlight r = overlapTags.get(i);
			if (r.uploadTime != 0)
			{
				r.action = "delete";
				localTagsToMerge.add(r);
			}
		}
		overlapTags.clear();
		localTagsToMerge.addAll(irregularTags);

		// The book's local highlights are replaced wholesale, so any row that is not in
		// localTagsToMerge is gone after this point.
		BookDao.deleteHighlightsOfBook(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(),
				bookId);
		BookDao.insertHighlights(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), bookId,
				localTagsToMerge);
	}

	/**
	 * 合并云端批注和本地批注
	 */
	private void mergeAnnotations(List<BookmarkData> cloudTags)
	{
		// Follows mergeRecords step by step for bookmarks: Note.style holds the action,
		// Note.remark holds the cloud service id, syncTime plays the role of uploadTime, and kept
		// rows are not locked.
		if (cloudTags == null)
			return;
		Note[] rs = BookDao.queryAllBookmarks(ShareTextHelper.getContext(), ServiceFacade.getInstance()
				.getUserName(), bookId);
		List<String> cloudIdsToRemove = new ArrayList<String>();
		List<Note> localTagsToKeep = new ArrayList<Note>();
		if (rs != null)
		{
			for (int i = 0, size = rs.length; i < size; i++)
			{
				if (rs[i].style.equals("delete"))
				{
					cloudIdsToRemove.add(rs[i].remark);
				} else if (rs[i].style.equals("update")
						|| rs[i].style.equals(""))
				{
					localTagsToKeep.add(rs[i]);
				}
			}
		}
		// 过滤云端需要删除的记录
		for (int i = cloudTags.size() - 1; i >= 0; i--)
		{
			if (cloudIdsToRemove.contains(cloudTags.get(i).serviceId))
			{
				cloudTags.remove(i);
			}
		}
		List<String> cloudIds = new ArrayList<String>();
		List<Note> localTagsToMerge = new ArrayList<Note>();
		List<Note> irregularTags = new ArrayList<Note>();
		for (int i = 0, size = cloudTags.size(); i < size; i++)
		{
			BookmarkData cloudRecord = cloudTags.get(i);
			cloudIds.add(cloudRecord.serviceId);
			Note record = bookOperator.toModelBookmark(cloudRecord);
			if (record == null)
			{
				record = bookOperator.toModelBookmarkRaw(cloudRecord);
				record.style = "unprocessed";
				irregularTags.add(record);
			} else
			{
				localTagsToMerge.add(record);
			}
		}

		// 过滤本地记录：已上传但云端不存在的，以及云端已存在的
		int size = localTagsToKeep.size();
		for (int i = size - 1; i >= 0; i--)
		{
			Note r = localTagsToKeep.get(i);
			if (r.syncTime != 0 && !cloudIds.contains(r.remark))
			{
				localTagsToKeep.remove(i);
			}
			if (cloudIds.contains(r.remark))
			{
				localTagsToKeep.remove(i);
			}
		}

		// 重叠的标注，对于新标注直接删除，对于已上传过的标注标记为删除
		localTagsToMerge.addAll(localTagsToKeep);
		List<Note> overlapTags = new ArrayList<Note>();
		// moveDuplicates returns the list without duplicates and puts the removed notes in
		// overlapTags, which are handled like overlapping highlights.
		localTagsToMerge = Note.moveDuplicates(localTagsToMerge, overlapTags);
		size = overlapTags.size();
		for (int i = 0; i < size; i++)
		{
			Note r = overlapTags.get(i);
			if (r.syncTime != 0)
			{
				r.style = "delete";
				localTagsToMerge.add(r);
			}
		}
		localTagsToMerge.addAll(irregularTags);

		BookDao.deleteBookmarksOfBook(ShareTextHelper.getContext(), ServiceFacade.getInstance()
				.getUserName(), bookId);
		BookDao.insertBookmarks(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(),
				bookId, localTagsToMerge);
	}

	/**
	 * 构造同步数据
	 */
	private BookSyncData buildUploadData()
	{
		// Collects saved progress plus changed highlights and bookmarks, all converted through the
		// open converter, and also stamps the subscription's progress time with the progress
		// update time.
		BookLayout progress = BookDao.findBookRecord(ShareTextHelper.getContext(), ServiceFacade
				.getInstance().getUserName(), bookId);
		ProgressData logic = bookOperator.toDtoProgress(progress);
		Highlight[] tags = BookDao.queryChangedHighlights(ShareTextHelper.getContext(), ServiceFacade.getInstance()
				.getUserName(), bookId);
		ArrayList<HighlightData> data = new ArrayList<HighlightData>();
		if (tags != null)
		{
			for (Highlight tag : tags)
			{
				data.add(bookOperator.toDtoHighlight(tag));
			}
		}
		Note[] chapters = BookDao.queryChangedBookmarks(ShareTextHelper.getContext(), ServiceFacade
				.getInstance().getUserName(), bookId);
		ArrayList<BookmarkData> data2 = new ArrayList<BookmarkData>();
		if (chapters != null)
		{
			for (Note r : chapters)
			{
				BookmarkData data3 = bookOperator.toDtoBookmark(r);
				data2.add(data3);
			}
		}
		BookSyncData cloud = new BookSyncData();
		cloud.setBookId(bookId);
		cloud.setProgress(logic);
		cloud.setHighlights(data);
		cloud.setBookmarks(data2);
		SubscribeDbManager.updateProgressTime(bookId, logic.getUpdated());
		return cloud;
	}
}
