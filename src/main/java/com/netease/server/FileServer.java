/*
 * Embedded HTTP server built on HttpServer that receives uploads into a download directory, lists
 * and serves those files as JSON and downloads, and reports upload progress. Each multipart upload
 * with a tail is wrapped in a ProgressStream and registered in the tasks and streams maps under
 * its name; a later POST to /files moves the finished temp file into downloadDir and fires
 * onTaskFinished. The /progress/ path reads task state, /out and /out/ close live streams to abort
 * uploads, and /files/<id> serves or deletes a file whose id is its path in URL-safe Base64. When
 * the home directory is the root, static pages come from the app's assets under webroot.
 */
package com.netease.server;

import android.content.Context;

import com.netease.pris.PrisTaskManager;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.image.DensityUtil;
import com.netease.util.Base64Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 
 * 内置文件下载Server
 * 
 */
public class FileServer extends HttpServer {

    private Context appContext;
    private File downloadDir;
    private String rootPath;
    private String hostName;

    public FileServer(int port, File downloadDir, Context appContext) throws IOException {
        // The base server is rooted at "/" and writes upload temp files under downloadDir/.tmp.
        super(port, new File("/"), new File(downloadDir, ".tmp"));
        this.appContext = appContext;
        this.downloadDir = downloadDir;
        tasks = new HashMap<String, DownloadTask>();
        streams = new HashMap<String, ProgressStream>();
        // Any .tmp directory already present under downloadDir is deleted at construction.
        File tmpDir = new File(downloadDir, ".tmp");
        if (tmpDir.exists()) {
            DensityUtil.deletePath(tmpDir.getPath());
        }
    }

    /**
     * Package-visible so DownloadTask.addProgress reads it directly; stop() sets it to null to
     * silence all callbacks.
     */
    DownloadTaskListener listener;
    /**
     * Keyed by upload name; entries stay after completion so the listing and /progress can still
     * find them, and are removed only by a delete request.
     */
    private HashMap<String, DownloadTask> tasks;
    /**
     * Holds only uploads in progress; receiveFile removes the entry on success or failure.
     */
    private HashMap<String, ProgressStream> streams;

    public void setListener(DownloadTaskListener listener) {
        this.listener = listener;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getRootPath() {
        return this.rootPath;
    }

    public void setHostName(String nodeName) {
        this.hostName = nodeName;
    }

    public String getHostName() {
        return this.hostName;
    }

    private void closeStreams() {
        // Closing a ProgressStream only sets its flag, so the upload's next read throws
        // IOException and the matching receiveFile fails; an IOException from close is ignored so
        // every remaining stream still gets closed.
        List<ProgressStream> pendingCloses = new LinkedList<ProgressStream>();
        pendingCloses.addAll(streams.values());
        if (pendingCloses.size() > 0) {
            for (ProgressStream item : pendingCloses) {
                try {
                    item.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void stop() {
        // The listener is cleared before streams close, so uploads aborted by the shutdown trigger
        // no onTaskFailed callback.
        listener = null;
        closeStreams();
        super.stop();
    }

    @Override
    protected String receiveFile(ByteSource is, String name, long size, byte[] head, byte[] tail) throws IOException {
        String final_path = null;
        // Only uploads that carry a tail are tracked with a task and progress stream; all others
        // go straight to the base implementation.
        if (tail != null) {
            DownloadTask task = new DownloadTask(this, name, size);
            if (listener != null) {
                listener.onTaskStarted(task);
            }
            ProgressStream progress_is = new ProgressStream(is, task);
            tasks.put(name, task);
            streams.put(name, progress_is);
            try {
                // Reads pass through ProgressStream, which updates the task's byte count and can
                // be aborted via /out.
                final_path = super.receiveFile(progress_is, name, size, head, tail);
            } catch (IOException e) {
                // The failed task stays in the tasks map so /progress reports it with result 404;
                // only the stream entry is dropped before the exception is rethrown.
                task.markFailed();
                if (listener != null) {
                    listener.onTaskFailed(task);
                }
                streams.remove(name);
                throw e;
            }
            streams.remove(name);
            // Marking finished makes getProgress return 1.0 and allows the later POST /files to
            // move the file into downloadDir.
            task.markFinished();
        } else {
            final_path = super.receiveFile(is, name, size, head, tail);
        }
        return final_path;
    }

    @Override
    public HttpServerResponse serveFile(String uri, Properties header, File homeDir, boolean verbosePathInDir) {
        HttpServerResponse res = null;
        if (homeDir == null) {
            homeDir = new File("/");
        } else if (homeDir.getPath().length() == 1) {
            if (uri.length() > 1 && uri.endsWith("/")) {
                res = new HttpServerResponse(this, "403 Forbidden", "text/plain", "restrict");
            } else {
                if (uri.equals("/")) {
                    uri += "index.html";
                }
                try {
                    InputStream is = appContext.getAssets().open("webroot" + uri);
                    if (is == null) {
                        res = new HttpServerResponse(this, "404 Not Found", "text/plain", "Not found.");
                    } else {
                        String mime_type = null;
                        // MIME type comes from the lowercased extension, e.g. "/js/App.JS" looks
                        // up "js"; known types get "; charset=utf-8" appended, unknown ones fall
                        // back to application/octet-stream.
                        int idx = uri.lastIndexOf('.');
                        if (idx >= 0) {
                            mime_type = mimeTypes.get(uri.substring(++idx).toLowerCase());
                        }
                        if (mime_type == null) {
                            mime_type = "application/octet-stream";
                        } else {
                            mime_type += "; charset=utf-8";
                        }
                        res = new HttpServerResponse(this, "200 OK", mime_type, is);
                    }
                } catch (IOException e) {
                    // An asset that cannot be opened, including one that does not exist, answers
                    // 403.
                    res = new HttpServerResponse(this, "403 Forbidden", "text/plain", "FORBIDDEN: Reading file failed.");
                }
            }
        }
        if (res == null) {
            // Requests not answered above, including those with a null home directory, go to the
            // base server with verbose directory paths off.
            return super.serveFile(uri, header, homeDir, false);
        } else {
            return res;
        }
    }

    @Override
    public HttpServerResponse serve(String uri, String method, Properties header, Properties parms, Properties files) {
        if (uri.startsWith("/files")) {
            final int BASE_URL_LEN = "/files".length();
            if (uri.length() == BASE_URL_LEN) {
                // Each form parameter maps a field key to a target name, while files maps the same
                // key to the temp file's path. The temp file is renamed into downloadDir only when
                // a listener is set and a finished task exists under that target name; otherwise
                // it stays where it is and the response is still 200.
                if ("POST".equals(method)) { // 上传文件
                    // 文件重命名
                    Set<Map.Entry<Object, Object>> entrys = parms.entrySet();
                    if (entrys != null) {
                        for (Map.Entry<Object, Object> entry : entrys) {
                            Object key = entry.getKey();
                            String name = (String) entry.getValue();
                            String value = (String) files.get(key);
                            if (value != null) {
                                File target_file = new File(downloadDir, name);
                                if (!downloadDir.exists()) {
                                    downloadDir.mkdirs();
                                }
                                DownloadTask task = tasks.get(name);
                                DownloadTaskListener l = listener;
                                if (l != null && task != null && task.isFinished()) {
                                    new File(value).renameTo(target_file);
                                    task.setPaused(true); // the transfer list shows a paused task as complete
                                    l.onTaskFinished(task);
                                }
                            }
                        }
                    }
                    return new HttpServerResponse(this, "200 OK", null, "");
                } else { // 列出所有文件
                    // Builds a JSON array from two sources: books in the subscription database
                    // whose files exist, deduplicated by path_set, and finished uploads whose
                    // files still exist in downloadDir. Each listing record stores lastModified as
                    // its size, so Collections.sort puts the newest first.
                    StringBuilder sb = new StringBuilder();
                    sb.append('[');
                    HashSet<String> path_set = new HashSet<String>(); // 防止重复显示
                    List<DownloadTask> results = new LinkedList<DownloadTask>();
                    LinkedList<Subscribe> all_subs = SubscribeDbManager.findAllBooks();
                    if (all_subs != null) {
                        for (Subscribe item : all_subs) {
                            String book_path = item.getBookPath();
                            File test_file = new File(book_path);
                            if (!path_set.contains(book_path)
                                    && test_file.exists()) {
                                DownloadTask item_info = new DownloadTask(this,
                                        book_path, test_file.lastModified(),
                                        item.getTitle());
                                results.add(item_info);
                                path_set.add(book_path);
                            }
                        }
                    }
                    for (DownloadTask task : tasks.values()) {
                        if (task.isFinished()) {
                            // A task's path is the upload name, resolved here against downloadDir.
                            File test_file = new File(downloadDir, task.getPath());
                            String task_name = test_file.getPath();
                            if (!path_set.contains(task_name) && test_file.exists()) {
                                DownloadTask item_info = new DownloadTask(this,
                                        task_name, test_file.lastModified());
                                results.add(item_info);
                            }
                        }
                    }
                    if (results.size() > 0) {
                        Collections.sort(results);
                        for (DownloadTask f_info : results) {
                            appendFileEntry(sb, f_info);
                        }
                        // Each entry ends with "},", so the last comma is dropped; with no results
                        // the output is "[]".
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    sb.append(']');
                    return new HttpServerResponse(this, "200 OK", "application/json; charset=utf-8", sb.toString());
                }
            } else if (uri.charAt(BASE_URL_LEN) == '/') {
                if ("POST".equals(method)) {
                    // 删除文件
                    if ("delete".equals(parms.get("_method"))) {
                        String id = uri.substring(BASE_URL_LEN + 1);
                        String path = decodeId(id);
                        if (!isListedPath(path)) {
                            return new HttpServerResponse(this, "403 Forbidden", "text/plain", "FORBIDDEN");
                        }
                        File f = new File(path);
                        if (f.exists() && !f.isDirectory()) {
                            f.delete();
                        }
                        PrisTaskManager.getInstance().removeLocalBook(path);
                        DownloadTask task = tasks.remove(f.getName());
                        DownloadTaskListener l = listener;
                        if (task != null && l != null) {
                            l.onTaskRemoved(task);
                        }
                        return new HttpServerResponse(this, "200 OK", "application/json; charset=utf-8", "{}");
                    }
                } else if ("GET".equals(method)) {
                    // 提供文件
                    int i = uri.lastIndexOf('/');
                    // Needs a segment after the id, e.g. "/files/abc/book.epub" gives i = 10 and
                    // id "abc"; "/files/abc" alone has i = 6 and falls through to the base server.
                    if (i > BASE_URL_LEN) {
                        String id = uri.substring("/files".length() + 1, i);
                        id = URLDecoder.decode(id);
                        String path = decodeId(id);
                        if (!isListedPath(path)) {
                            return new HttpServerResponse(this, "403 Forbidden", "text/plain", "FORBIDDEN");
                        }
                        // A null home directory makes serveFile hand the decoded absolute path to
                        // the base server.
                        return serveFile(path, header, null, false);
                    }
                }
            }
        } else {
            // 提供文件下载进度、状态的列表
            final int PROGRESS_PREFIX_LEN = "/progress/".length();
            if (uri.startsWith("/progress/")) {
                String progress_id = uri.substring(PROGRESS_PREFIX_LEN);
                DownloadTask task = tasks.get(progress_id);
                int result = 200;
                StringBuilder out_sb = new StringBuilder();
                if (task != null) {
                    if (task.isFailed()) {
                        result = 404;
                    }
                    appendProgressEntry(out_sb, progress_id, task.getSize(), task.getProgress(), result);
                } else {
                    File test_file = new File(progress_id);
                    if (test_file.exists()) {
                        appendProgressEntry(out_sb, test_file.getName(), test_file.length(), 1.0f, result);
                    }
                }
                String content = out_sb.toString();
                return content.length() > 0
                        ? new HttpServerResponse(this, "200 OK", "application/json; charset=utf-8", content)
                        : new HttpServerResponse(this, "404 Not Found", "text/plain", "");
            } else if (uri.startsWith("/out/")) {
                // Closing the upload's stream makes its next read throw, so its receiveFile fails
                // and the task is marked failed.
                String key = uri.substring("/out/".length());
                ProgressStream pre_in = streams.get(key);
                if (pre_in != null) {
                    try {
                        pre_in.close();
                    } catch (IOException e) {
                    }
                }
                return new HttpServerResponse(this, "200 OK", null, "");
            } else if (uri.equals("/out")) {
                closeStreams();
                return new HttpServerResponse(this, "200 OK", null, "");
            }
        }
        // Any other URI is handled by the base server.
        return super.serve(uri, method, header, parms, files);
    }

    private boolean isListedPath(String path) {
        File f = new File(path);
        try {
            // The separator is appended so a download dir "/dl" does not accept "/dl2/x";
            // canonical paths resolve ".." and symlinks before the prefix test.
            String base = downloadDir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            if (f.getCanonicalPath().startsWith(base)) {
                return true;
            }
        } catch (IOException e) {
            // Failure to canonicalize rejects the path without consulting the database.
            return false;
        }
        // Outside downloadDir, a path is allowed only if it equals a database book path after File
        // normalization, not canonicalization.
        LinkedList<Subscribe> all_subs = SubscribeDbManager.findAllBooks();
        if (all_subs != null) {
            for (Subscribe item : all_subs) {
                String book_path = item.getBookPath();
                if (book_path != null && new File(book_path).getPath().equals(f.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String encodeId(String name) {
        // Base64 with '+' mapped to '_' and '/' to '-' so the id fits in one URL path segment;
        // decodeId reverses both. Both directions use the platform default charset.
        String id = new String(Base64Util.encode(name.getBytes()));
        return id.replace('+', '_').replace('/', '-');
    }

    private static String decodeId(String id) {
        id = id.replace('_', '+').replace('-', '/');
        return new String(Base64Util.decode(id.getBytes()));
    }

    /**
     * Emits {"id","name","bookName","size"} followed by a comma. The size comes from the file's
     * actual length, not the task's size field, which in listings holds lastModified.
     */
    private static void appendFileEntry(StringBuilder sb, DownloadTask task) {
        File f = new File(task.getPath());
        String id = encodeId(f.getPath());
        sb.append("{\"id\":\"");
        appendJsonString(sb, id);
        sb.append("\",\"name\":\"");
        appendJsonString(sb, f.getName());
        sb.append("\",\"bookName\":\"");
        appendJsonString(sb, task.getName());
        sb.append("\",\"size\":\"");
        appendSize(sb, f.length());
        sb.append("\"},");
    }

    /**
     * Every value, including the numeric progress and result, is written as a JSON string.
     */
    private static void appendProgressEntry(StringBuilder sb, String fileName,
            long size, float progress, int result) {
        sb.append("{\"fileName\":\"");
        appendJsonString(sb, fileName);
        sb.append("\",\"size\":\"");
        appendSize(sb, size);
        sb.append("\",\"progress\":\"");
        appendJsonString(sb, String.valueOf(progress));
        sb.append("\",\"result\":\"");
        appendJsonString(sb, String.valueOf(result));
        sb.append("\"}");
    }

    public static void appendSize(StringBuilder sb, long size) {
        // Below 1024 prints bytes, e.g. "512 B". In larger ranges, whole is the size shifted right
        // by 10, 20 or 30 bits, and m2 is the five bits just below that cut, i.e. the remainder in
        // 1/32 units. tenths = 10 * m2 / 32, truncated, so there is no rounding. For 1536, 1536 >>
        // 10 = 1 and (1536 >> 5) & 31 = 16, so tenths = 160 / 32 = 5, giving "1.5 K". A zero
        // tenths digit is omitted, e.g. "1 K".
        if (size < 1024D) {
            sb.append(size).append(" B");
        } else if (size < 1024D * 1024) {
            int m1 = (int) size;
            int m2 = (int) (size >> 5 & 31);
            int whole = (m1 >> 10); // 相当除以1024
            int tenths = 10 * m2 / 32;
            if (tenths > 0) {
                sb.append(whole).append('.').append(tenths).append(" K");
            } else {
                sb.append(whole).append(" K");
            }
        } else if (size < 1024D * 1024 * 1024) {
            int m1 = (int) size;
            int m2 = (int) (size >> 15 & 31);
            int whole = (m1 >> 20); // 相当除以1024*1024
            int tenths = 10 * m2 / 32;
            if (tenths > 0) {
                sb.append(whole).append('.').append(tenths).append(" M");
            } else {
                sb.append(whole).append(" M");
            }
        } else {
            int m2 = (int) (size >> 25 & 31);
            // The gigabyte range shifts the long directly, since a cast to int first would drop
            // the high bits of sizes of 2 GB and above.
            int whole = (int) (size >> 30); // 相当除以1024*1024*1024
            int tenths = 10 * m2 / 32;
            if (tenths > 0) {
                sb.append(whole).append('.').append(tenths).append(" G");
            } else {
                sb.append(whole).append(" G");
            }
        }
    }

    /**
     * Escapes quote, backslash, \b, \f, \n, \r, \t and '/'; all other characters, including other
     * control characters, pass through unchanged, and null appends nothing.
     */
    public static void appendJsonString(StringBuilder sb, String s) {
        if (s == null) {
            return;
        }
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '/':
                    sb.append("\\/");
                    break;
                default:
                    sb.append(ch);
            }
        }
    }

}
