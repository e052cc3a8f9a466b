/*
 * Stores one reading report locally, then uploads every pending report for the same user in a
 * single POST. Once the server answers with a JSON object, the uploaded reports are deleted from
 * the local store. execute fills pendingReports, and onBackgroundMessage later reads it to know
 * which ids to delete, so the two must run in that order.
 */
package com.netease.service.request;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.data.ReadBookFattenReport;
import com.netease.pris.cache.FattenReportDao;
import com.netease.pris.social.request.SocialRequest;

import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FattenReportUploadTask extends SocialRequest {

    /**
     * A snapshot taken in execute, so reports saved after it are not deleted by this task.
     */
    private List<ReadBookFattenReport> pendingReports = null;

    private String userName = null;
    
    private ReadBookFattenReport report;
    
    private FattenReportUploadTask() {
        super(268);
    }

    public static FattenReportUploadTask forReport(String userName, ReadBookFattenReport report) {
        FattenReportUploadTask task = new FattenReportUploadTask();
        task.userName = userName;
        task.report = report;
        return task;
    }

    @Override
    public void execute() {
        PrisRequest request = null;
        if (report != null) {
            FattenReportDao.saveFattenReport(ShareTextHelper.getContext(), userName, report);
            pendingReports = FattenReportDao.getFattenReports(ShareTextHelper.getContext(), userName);
            if(pendingReports.size()>0){
                JSONArray root = null;
                try {
                    root = new JSONArray();
                    for(ReadBookFattenReport report:pendingReports){
                        // Each report becomes "bookId#articleId", so book 12, article 7 is sent as
                        // "12#7".
                        root.put(report.getBookId()+"#"+report.getArticleId());
                    }
                    request = new PrisRequest("/follow/reduce.json",HttpMethod.POST);
                    // getBytes uses the platform default charset.
                    request.setEntity(new ByteArrayEntity(root.toString().getBytes()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (request != null) {
            sendRequest(request);
        } else {
            notifyFailure(0, null);
            finish();
        }
    }
    
    @Override
    protected void onBackgroundMessage(int httpStatus, Object result) {
        if(result != null && result instanceof JSONObject){
            // reports were uploaded, remove them from the local store
            int[] reportIds = new int[pendingReports.size()];
            for (int i = 0; i < reportIds.length; i++) {
                reportIds[i] = pendingReports.get(i).getId();
            }
            FattenReportDao.deleteFattenReports(ShareTextHelper.getContext(), userName, reportIds);
        }else{
            onMessage(0, null);
        }
    }
}
