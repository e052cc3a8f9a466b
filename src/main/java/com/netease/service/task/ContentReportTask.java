/*
 * Sends a content-error report for a book, an illustrated book or a news item, first uploading a
 * local image when one exists. The constructor chooses upload mode when filePath names an existing
 * file, and report mode otherwise. In upload mode execute posts a multipart form. When its
 * background reply arrives, onBackgroundMessage switches to report mode, keeps the returned url
 * and resubmits this same task, whose next execute posts the JSON report. The report's reply is
 * passed on as a success with null data, and deliveries go through JsonResultTask.
 */
package com.netease.service.task;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.http.multipart.ContentPart;
import com.netease.http.multipart.FilePart;
import com.netease.http.multipart.FormField;
import com.netease.http.multipart.MultipartEntity;
import com.netease.pris.social.request.JsonResultTask;
import com.netease.pris.image.DeviceUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentReportTask extends ProtocolRequest {
	/**
	 * These finals are initialised with constants, so execute can use them as switch case labels;
	 * mode always holds one of the two.
	 */
	public final int uploadMode = 1;
	public final int reportMode = 2;
	private String type = "book";
	private String filePath = null;
	private String title = null;
	private String sid = null;
	private String cid = null;
	/**
	 * Set only from the upload reply; in a report-only run it stays null, and org.json's put drops
	 * a key whose value is null.
	 */
	private String contentUrl = null;
	private String comment = null;

	int mode;

	BaseRequest request = null;

	/**
	 * The three factories differ only in the type string sent as a query parameter; all use
	 * command 2320.
	 */
	public static ContentReportTask createIlgReport(String filePath, String title, String sid, String cid,
			String comment) {
		return new ContentReportTask(
				"book_ilg", filePath,
				title, sid, cid, comment, 2320);
	}

	public static ContentReportTask createBookReport(String filePath, String title, String sid, String cid,
			String comment) {
		return new ContentReportTask(
				"book", filePath,
				title, sid, cid, comment, 2320);
	}

	public static ContentReportTask createNewsReport(String filePath, String title, String sid, String cid,
			String comment) {
		return new ContentReportTask(
				"news", filePath,
				title, sid, cid, comment, 2320);
	}

	protected ContentReportTask(String type, String filePath, String title, String sid, String cid, String comment,
			int cmd) {
		super(cmd);

		this.type = type;
		this.filePath = filePath;
		this.title = title;
		this.sid = sid;
		this.cid = cid;
		this.comment = comment;

		// A null, empty or missing path means report only. The file's existence is checked once,
		// here, not again before the upload.
		if (filePath == null || filePath.length() == 0 || !new File(filePath).exists()) {
			mode = reportMode;
		} else
			mode = uploadMode;
	}

	BaseRequest buildUploadRequest() {
		BaseRequest request = null;
		// If this throws FileNotFoundException, null is returned and execute finishes the task
		// without reporting.
		try {
			// The form fields and the part's file name are fixed; only the file content comes from
			// filePath.
			request = new PrisRequest("/sns/info/upload.atom", HttpMethod.POST);
			ContentPart[] catPartList = { new FormField("name", "test"), new FormField("type", "1"),
					new FilePart("test.jpg", new File(filePath)) };
			request.setEntity(new MultipartEntity(catPartList));
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			request = null;
		}
		return request;
	}

	BaseRequest buildReportRequest() {
		// The type travels as a query parameter and the other fields go in a JSON body. A
		// JSONException is only printed, so the body may hold just the fields put before it.
		BaseRequest request = new PrisRequest("/content/reportContentError.atom", HttpMethod.POST);
		request.addQueryParam("type", type);
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("deviceInfo", DeviceUtils.getDeviceModel());
			jsonobj.put("title", title);
			jsonobj.put("sid", sid);
			jsonobj.put("cid", cid);
			jsonobj.put("contentUrl", contentUrl);
			jsonobj.put("comment", comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// getBytes() uses the platform default charset.
		request.setEntity(new ByteArrayEntity(jsonobj.toString().getBytes()));
		return request;
	}

	@Override
	public void execute() {
		BaseRequest request = null;

		switch (mode) {
		case reportMode:
			request = buildReportRequest();
			break;
		case uploadMode:
			request = buildUploadRequest();
			break;
		default:
			break;
		}
		if (request == null) {
			finish();
		} else {
			this.request = request;
			sendRequest(this.request);
		}
	}

	@Override
	protected void onBackgroundMessage(int type, Object obj) {
		// This is the upload reply. Mode is switched before resubmitting so that the next execute
		// builds the report. If the reply is not a JSONObject, contentUrl keeps its value and the
		// report is still sent.
		if (mode == uploadMode) {
			// the image is uploaded; run again to send the report with its url
			mode = reportMode;
			if (obj != null && obj instanceof JSONObject) {
				contentUrl = ((JSONObject) obj).optString("url");
			}
			getManager().submit(this);
		} else {
			// In report mode the reply ends the task as a success carrying no data.
			notifySuccess(type, null);
		}
	}

	@Override
	public DeliveryTask createDelivery(Object object, int messageType, int requestType) {
		return new JsonResultTask(this, object, messageType, requestType);
	}

}
