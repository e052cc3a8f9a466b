/*
 * Loads the images of an article for the owning fragment's WebView, first from the local cache and
 * then through network requests, and passes each result to page JavaScript. A top-level task reads
 * its first argument as URL parameters: a list of image attributes is parsed and, after execution,
 * split into sub-tasks of three, while a single attribute becomes one network request that can
 * report download progress. A sub-task walks its own list, publishes every cache hit at once, and
 * submits misses as requests grouped under taskId. Results come back through the TaskCallback
 * methods, and the task leaves owner.asyncTasks when no requests remain, when it started none, or
 * when cancelRequests runs.
 */
package com.netease.pris.activity.view;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.netease.cache.CacheEntry;
import com.netease.framework.task.TaskCallback;
import com.netease.framework.task.TaskManager;
import com.netease.net.cache.CacheManager;
import com.netease.image.ImageLoader;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.template.ArticleTemplate;
import com.netease.service.task.ProtocolRequest;
import com.netease.service.task.TaskItem;
import com.netease.streamstats.ByteCountListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

class ImageLoadTask extends AsyncTask<String, TaskItem, Void> implements TaskCallback, ByteCountListener
{
    /**
     * Supplies webView for the JavaScript calls and asyncTasks, the set this task removes itself
     * from once finished.
     */
    final ArticleContentFragment owner;
    /**
     * Records the URL chosen for the image whose title parses to 0, set in each lookup branch that
     * matches.
     */
    String mainImageUrl;
    
    /**
     * Time of the last progress push, used to throttle onTransfer.
     */
    long lastUpdateTime;
    long downloadedBytes;
    long totalBytes;
    /**
     * Title of the single progress-enabled image; when non-empty, failures are reported to that
     * element as progress -1.
     */
    String elementId;
    
    /**
     * For a top-level task, filled by parsing; for a sub-task, its batch of at most three
     * attribute objects.
     */
    List<JSONObject> imageAttributes;
    /**
     * Maps request serial numbers to their attribute JSON; a concurrent map because doInBackground
     * adds entries while the request callbacks remove them.
     */
    Map<Integer, JSONObject> pendingRequests = new ConcurrentHashMap<Integer, JSONObject>();
    
    /**
     * Set only by the two-argument constructor, which stops startBatches from splitting a batch
     * again.
     */
    boolean isSubTask;
    
    /**
     * Group id given to every request this task submits, so ImageLoader.stopRequest(taskId) can
     * stop all of them together.
     */
    int taskId = TaskManager.nextSerial();
    
    public ImageLoadTask(ArticleContentFragment fragment)
    {
        owner = fragment;
    }
    
    public ImageLoadTask(ArticleContentFragment fragment, List<JSONObject> attributes)
    {
        owner = fragment;
        isSubTask = true;
        imageAttributes = attributes;
    }
    
    @Override
    protected Void doInBackground(String ... params)
    {
        return loadImages(params);
    }
    
    @Override
    protected void onPostExecute(Void result)
    {
        startBatches(result);
    }
    
    @Override
    protected void onProgressUpdate(TaskItem ... values)
    {
        updateWebView(values);
    }
    
    /**
     * Before Honeycomb execute already runs in parallel; from Honeycomb on it runs serially, so
     * the thread pool executor is used to let batches load in parallel.
     */
    public void startLoading(String ... params)
    {
        try
        {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
                execute(params);
            }
            else
            {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
        }
        catch(RejectedExecutionException e) 
        {
            // A rejected task is only logged and never runs.
            e.printStackTrace();
        }
    }
    
    protected Void loadImages(String ... params)
    {
        // Stays false unless a request is submitted; the finally block uses it to leave asyncTasks
        // when there is nothing to wait for.
        boolean remoteLoading = false;
        
        try
        {
            if(imageAttributes != null)
            {
                for(JSONObject obj : imageAttributes)
                {
                    String url = obj.optString("src");
                    String title = obj.optString("");  
                    
                    int position = obj.optInt("ss");
                    int dimension = obj.optInt(""); 
                    
                    boolean limitSize = obj.optInt("") != 0;
                    int type = obj.optInt("");
                    
                    // Missing URLs and the literal text "null" are skipped.
                    if(TextUtils.isEmpty(url) || "null".equals(url))
                    {
                        continue;
                    }
                    
                    // Example: limitSize true, position 50, dimension 100 gives sizeValue 50; with
                    // limitSize false or position not above 0 it gives 100.
                    int sizeValue = (limitSize && position > 0) ? position : dimension;
                    String fullUrl = ArticleTemplate.resizeByPercent(url, sizeValue) + "%local&a=1";
                    
                    // Lookup order: the resized URL with the local suffix, then the resized URL
                    // alone, then, when size is not limited, the raw URL, then an alternate size,
                    // and only then the network.
                    CacheEntry entry0 = CacheManager.getEntry(AuthEncoder.encode(fullUrl), false);
                    
                    if(entry0 != null)
                    {
                        // A title without the "img" prefix that is not numeric makes parseInt
                        // throw, and the outer catch then ends the whole loop.
                        if(!title.startsWith("img") && Integer.parseInt(title) == 0)
                        {
                            mainImageUrl = fullUrl;
                        }
                        TaskItem task0 = new TaskItem(title, url, entry0, sizeValue);
                        publishProgress(task0);
                        continue;
                    }
                    
                    String originUrl = ArticleTemplate.resizeByPercent(url, sizeValue);
                    CacheEntry entry = CacheManager.getEntry(AuthEncoder.encode(originUrl), false);
                    if(entry != null)
                    {
                        if(!title.startsWith("img") && Integer.parseInt(title) == 0)
                        {
                            mainImageUrl = originUrl;
                        }
                        TaskItem task = new TaskItem(title, url, entry, sizeValue);
                        publishProgress(task);
                        continue;
                    }
                    
                    // The raw, unresized URL is tried only for images whose size is not limited.
                    if(!limitSize)
                    {
                        CacheEntry entry1 = CacheManager.getEntry(AuthEncoder.encode(url), true);
                        if(!title.startsWith("img") && Integer.parseInt(title) == 0)
                        {
                            mainImageUrl = url;
                        }
                        if(entry1 != null)
                        {
                            if(!title.startsWith("img") && Integer.parseInt(title) == 0)
                            {
                                mainImageUrl = url;
                            }
                            TaskItem task1 = new TaskItem(title, url, entry1, dimension);
                            publishProgress(task1);
                            continue;
                        }
                        
                        if(isCancelled()) 
                        {
                            return null;
                        }
                    }
                    
                    // A zero position means there is no size to fetch, so an image that missed
                    // every cache lookup is dropped.
                    if(position == 0)
                    {
                        continue;
                    }
                    
                    // The alternate size is tried only when position and dimension differ in
                    // magnitude. Example: limitSize true, position 50, dimension 100 gives size
                    // 100; limitSize false, position -30, dimension 100 gives -30, looked up as
                    // 30.
                    if(position != dimension && -position != dimension)
                    {
                        if(isCancelled()) 
                        {
                            return null;
                        }
                        
                        int size = (limitSize && position > 0) ? dimension : position;
                        String pageUrl = ArticleTemplate.resizeByPercent(url, Math.abs(size));
                        
                        CacheEntry localEntry = CacheManager.getEntry(AuthEncoder.encode(pageUrl), false);
                        if(localEntry != null)
                        {
                            TaskItem localTask = new TaskItem(title, url, localEntry, size);
                            publishProgress(localTask);
                            continue;
                        }
                    }
                    
                    if(isCancelled()) 
                    {
                        return null;
                    }
                    
                    // Negative positions are served from cache only and are never requested.
                    if(position < 0) 
                    {
                        continue;
                    }
                    String loadUrlLocal = ArticleTemplate.resizeByPercent(url, position);
                    ProtocolRequest req = com.netease.service.task.ImageLoadTask.createLocal(loadUrlLocal, false);
                    if(!title.startsWith("img") && Integer.parseInt(title) == 0)
                    {
                        mainImageUrl = ArticleTemplate.resizeByPercent(url, position) + "%local&a=1";
                    }
                    
                    req.setCallback(this);
                    req.setGroup(taskId);
                    
                    // Recorded before submitting, so a callback that arrives quickly still finds
                    // its attributes.
                    pendingRequests.put(req.getSerial(), obj);
                    ImageLoader.getInstance().getRequestQueue().submit(req);
                    // Keeps the task in asyncTasks until the callbacks have drained
                    // pendingRequests.
                    remoteLoading = true;
                }
            }
            
            if(params != null && params.length > 0)
            {
                // Only the first argument is read, as a query string.
                Map<String, String> params0 = DensityUtil.parseUrlParams(params[0]);
                
                String imageAttributesParam = params0.get("imageAttributes");
                // The list form only stores the parsed objects and returns; the requests are made
                // later by the sub-tasks that startBatches creates.
                if(!TextUtils.isEmpty(imageAttributesParam))
                {
                    JSONArray array = new JSONArray(imageAttributesParam);
                    int count = array.length();
                    
                    if(count > 0)
                    {
                        // A count of 0 leaves imageAttributes null, so startBatches does nothing.
                        imageAttributes = new LinkedList<JSONObject>();
                        
                        for(int i = 0; i < count; i++)
                        {
                            imageAttributes.add(array.optJSONObject(i));
                        }
                    }

                    // remoteLoading is still false here, so the finally block removes this
                    // top-level task from asyncTasks before its sub-tasks exist.
                    return null;
                }
                
                String imageAttributeParam = params0.get("imageAttribute");
                
                // The single form skips every cache lookup and goes straight to one network
                // request.
                if(!TextUtils.isEmpty(imageAttributeParam))
                {
                    remoteLoading = true;
                    JSONObject obj = new JSONObject(imageAttributeParam);
                    
                    String url = obj.optString("src");
                    int position = obj.optInt("");
                    
                    String loadUrl = ArticleTemplate.resizeByPercent(url, position);

                    ProtocolRequest req = com.netease.service.task.ImageLoadTask.createLocal(loadUrl, true);

                    if(!obj.optString("").startsWith("img") && Integer.parseInt(obj.optString("")) == 0)
                    {
                        mainImageUrl = ArticleTemplate.resizeByPercent(url, position);
                    }

                    req.setCallback(this);
                    
                    req.setGroup(taskId);
 
                    //0-不允许进度查看； 1-允许进度查看（通过tag来查找进度）
                    int showProgress = obj.optInt("");
                    
                    // Only when progress is enabled does this task receive byte counts and
                    // remember elementId for progress and failure updates.
                    if(showProgress != 0)
                    {
                        req.setListener((ByteCountListener) this);
                        elementId = obj.optString("");
                    }
                    
                    pendingRequests.put(req.getSerial(), obj);
                    
                    ImageLoader.getInstance().getRequestQueue().submit(req);
                    return null;
                }
            }
        }
        catch(Exception e)
        {
            // Any parse or lookup exception ends the task quietly; the finally block still runs.
            return null;
        }
        finally
        {
            // Runs on every exit path, including early returns for cancellation.
            if(!remoteLoading)
            {
                owner.asyncTasks.remove(this);
            }
        }
        return null;
    }
    
    /**
     * Runs on the UI thread through onProgressUpdate and turns one TaskItem into a javascript:
     * URL: loadImgSrc(title, file path, flags, 1 or 0) when the item has a loader, otherwise
     * drawProgress(title, position).
     */
    protected void updateWebView(TaskItem ... values)
    {
        if(values != null && values.length > 0 && values[0] != null)
        {
            TaskItem item = values[0];
            
            StringBuilder sb = new StringBuilder(30);
            if(item.loader != null)
            {
                sb.append("javascript:loadImgSrc('");
                sb.append(escapeJsString(item.title)).append("','");
                String loadingImageOnDisk = item.loader.getFilePath();
                sb.append(escapeJsString(loadingImageOnDisk));      
                
                // On devices that DeviceUtils.isZteDevice reports, a '.' is appended to the file
                // path.
                if(DeviceUtils.isZteDevice())
                {
                    sb.append('.');
                }
                
                // Example: title img1, path /a/b.jpg, flags 7 and enabled give
                // javascript:loadImgSrc('img1','/a/b.jpg','7','1').
                sb.append("','").append(item.flags);
                if (item.enabled)
                {
                    sb.append("','").append(1).append("')");
                }
                else
                {
                    sb.append("','").append(0).append("')");
                }
            }
            else
            {
                sb.append("javascript:drawProgress('");
                sb.append(escapeJsString(item.title)).append("','").append(item.position).append("')");
            }
            
            try
            {
                // Exceptions from loadUrl are swallowed, so a detached WebView does not crash the
                // task.
                if(owner.webView != null)
                {
                    owner.webView.loadUrl(sb.toString());
                }
            }
            catch(Exception e)
            {
                
            }
        }
    }

    private static String escapeJsString(String value)
    {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for(int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.' || c == '/')
            {
                out.append(c);
            }
            else
            {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    protected void startBatches(Void result)
    {
        // Sub-tasks and top-level tasks without a parsed list stop here.
        if(!isSubTask && imageAttributes != null)
        {
            // Example: 7 images give batches [0,3), [3,6) and [6,7).
            final int batchSizeLimit = 3;
            int size = imageAttributes.size();
            
            for(int i = 0; i < size; i += batchSizeLimit)
            {
                // Copying the subList gives each sub-task its own list, independent of the
                // parent's.
                List<JSONObject> images = new LinkedList<JSONObject>(imageAttributes.subList(i, Math.min(size, i + batchSizeLimit)));
                ImageLoadTask task = new ImageLoadTask(owner, images);
                // Added before starting, so a sub-task that finishes at once can still remove
                // itself.
                owner.asyncTasks.add(task);
                // Empty arguments make the sub-task skip the URL-parameter branch and walk only
                // its batch.
                task.startLoading(new String[0]);
            }
        }
    }
 
    @Override
    public void onTaskSuccess(int taskId, int command, int serialNo, Object obj)
    {
        // Removed first, so the request leaves pendingRequests even when a later check returns
        // early.
        JSONObject attr = pendingRequests.remove(serialNo);
        
        if(obj == null)
        {
            return;
        }
        
        if(owner.webView == null)
        {
            return;
        }
        
        if(!(obj instanceof TaskItem))
        {
            return;
        }
        if(attr != null)
        {
            TaskItem item = (TaskItem)obj;
            TaskItem task = new TaskItem();
            task.loader = item.loader;
            // The taskId parameter shadows the field, so flags receives the callback's value, not
            // this task's group id.
            task.flags = taskId;
            task.title = attr.optString("");
            task.enabled = true;
            
            publishProgress(task);
        }
       
        // The last completed request takes the task out of asyncTasks.
        if(pendingRequests.size() == 0)
        {
            owner.asyncTasks.remove(this);
        }
    }
    
    @Override
    public void onTaskFailure(int command, int taskId, int serialNo, Object obj)
    {
        // Failure is reported to the page only for the progress-enabled single image and only
        // while the task is not cancelled; -1 is the position passed to drawProgress.
        if(!TextUtils.isEmpty(elementId) && !this.isCancelled())
        {
            JSONObject attr = pendingRequests.remove(serialNo);
            
            if(attr != null)
            {
                TaskItem item = new TaskItem();
                item.title = elementId;
                item.position = -1;
                publishProgress(item);
            }
        }
        // Removes the serial in every case; after the branch above has already removed it, this
        // does nothing.
        pendingRequests.remove(serialNo);

        
        if(pendingRequests.size() == 0)
        {
            owner.asyncTasks.remove(this);
        }
    }
    
    /**
     * Stops every request in this task's group and then calls resumeRequest for each serial still
     * pending, iterating a sorted copy so that callbacks can change the map meanwhile; the task
     * leaves asyncTasks even if nothing was pending.
     */
    public void cancelRequests()
    {
        if(pendingRequests.size() > 0)
        {
            ImageLoader.getInstance().stopRequest(taskId);
            
            TreeSet<Integer> pending = new TreeSet<Integer>(pendingRequests.keySet());
            
            for(Integer serialNo : pending)
            {
                ImageLoader.getInstance().resumeRequest(serialNo);
            }
        }
        
        owner.asyncTasks.remove(this);
    }

    @Override
    public void onTransferSummary(byte request, long sent, long received)
    {
        this.downloadedBytes += sent;
        // Sets the total that onTransfer divides by, replacing the previous value instead of
        // adding to it.
        this.totalBytes = received;
        
    }

    @Override
    public void onTransfer(byte transfered, int reads)
    {
        this.downloadedBytes += reads;
        
        long curTimeStamp = System.currentTimeMillis();
        
        // Requires a known total, which prevents a division by zero, and more than 200 ms since
        // the last push, which limits updates to about five a second.
        if(this.totalBytes > 0 && (curTimeStamp - this.lastUpdateTime) > 200)
        {
            this.lastUpdateTime = curTimeStamp;
            TaskItem item = new TaskItem();
            item.title = elementId;
            // Example: 30,000 of 120,000 bytes gives 25; the cap keeps overshoot at 100.
            item.position = (int)(Math.min(downloadedBytes * 100 / totalBytes,100));
            publishProgress(item);
        }
    }   
}
