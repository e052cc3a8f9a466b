/*
 * Installs one process-wide handler for uncaught Java exceptions and starts the report pipeline,
 * with optional native and ANR monitoring. The static entry points all go through the lazily
 * created singleton. init fills the shared UserStrategy, extra info, log directory and network
 * client, and must run first: until then the senders return false and the user setters do nothing.
 * A crash is sent synchronously before the earlier default handler gets it, while user logs,
 * caught exceptions and script errors are queued on a thread pool.
 */
package com.netease.nis.bugrpt;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.nis.bugrpt.report.ReportBuilder;
import com.netease.nis.bugrpt.report.ReportHelper;
import com.netease.nis.bugrpt.util.DefaultNetClient;
import com.netease.nis.bugrpt.util.ConfigUtils;
import com.netease.nis.bugrpt.util.CryptoUtils;
import com.netease.nis.bugrpt.util.FileLogger;
import com.netease.nis.bugrpt.util.ProcessUtils;
import com.netease.nis.bugrpt.util.StringUtils;
import com.netease.nis.bugrpt.crash.CrashInfo;
import com.netease.nis.bugrpt.crash.JS.H5JavaScriptInterface;
import com.netease.nis.bugrpt.crash.JS.JsScripts;
import com.netease.nis.bugrpt.crash.ReportWorker;
import com.netease.nis.bugrpt.crash.anr.AnrMonitor;
import com.netease.nis.bugrpt.user.AbstractNetClient;
import com.netease.nis.bugrpt.user.UserStrategy;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java层异常捕获类.
 * 
 * <p>
 * 通过实现UncaughtExceptionHandler接口实现Java层异常捕获,实现了单例模式
 * 参考方法:<br>
 * {@link Thread.UncaughtExceptionHandler#uncaughtException(Thread, Throwable)}
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	/** 空字符串常量. */
	public static final String EMPTY_STRING = "";
	
	/** Bugrpt模块常量. */
	public static final String MODULE_NAME = "bugrpt";
	
	/** UncaughtException处理类, 单件模式. */
	private static CrashHandler instance;

	/** 上层用户提供的策略，如果没有上层提供的策略，则使用默认的策略. */
	private static UserStrategy userStrategy = null;
	
	/** 网络客户端. */
	private static AbstractNetClient netClient = null;
	
	/** js注入url. */
	private static String lastJsUrl = null;
	
	/** 系统默认的UncaughtException处理类. */
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	/** 应用上下文. */
	Context context = null;
	/** 额外信息. */
	private JSONObject extraInfo = new JSONObject();
	/** APP 开始启动时间. */
	private long startTime = 0;
	
	/**
	 * Absolute path of the crashlog folder under the app's files directory, filled by initLogDir
	 * and passed to every ReportWorker. It stays empty if that directory can't be obtained.
	 */
	private String logDir = EMPTY_STRING;
	/** 是否已经初始化过, 只允许同时启用一个UncaughtExceptionHandler. */
	private boolean initialized = false;


	/** 线程池. */
	private ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Created with two threads the first time reports are scheduled; delayed report jobs run here
	 * rather than on executor.
	 */
	ScheduledExecutorService scheduler = null;
	/** 报告辅助类. */
	ReportHelper reportHelper = null;
	
	/** ANR收集类. */
	private AnrMonitor anrMonitor = null;
	
	
	
	/**
	 * 保证只有一个CrashHandler实例
	 */
	private CrashHandler() {
	}

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static CrashHandler getInstance() {
		// Never returns null, so the null checks in the static wrappers always pass.
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}
	
	/**
	 * Installs with a default UserStrategy built from the given context.
	 */
	public static void init(Context context)
	{
		CrashHandler instance = CrashHandler.getInstance();
		if (instance != null) {
			// 使用默认的UserStrategy
			instance.init(context, null, EMPTY_STRING);
		}		
	}
	
	/**
	 * The application context is stored instead of the caller's, so the singleton does not keep an
	 * activity alive.
	 */
	public static void agentInit(Context context, String rpmmsId, String softVersion, String appId)
	{
		CrashHandler instance = CrashHandler.getInstance();
		if (instance != null) {
			Context appContext = context.getApplicationContext();
			UserStrategy strategy = new UserStrategy(appContext);
			if (rpmmsId != EMPTY_STRING) {
				strategy.setAppId(rpmmsId);
			}
			if (appId.startsWith(EMPTY_STRING)) {
				instance.putExtra(EMPTY_STRING, softVersion);
			}
			else {
				instance.putExtra(appId, softVersion);
			}
			instance.init(appContext, strategy, EMPTY_STRING);
		}		
	}

	public static void init(Context context, UserStrategy strategy) {
		CrashHandler instance = CrashHandler.getInstance();
		if (instance != null) {
			instance.init(context, strategy, EMPTY_STRING);
		}
	}
	
	/**
	 * Only the first call takes effect, because initialized is set at the end of this branch.
	 */
	public void init(Context context, UserStrategy strategy, String moduleName) {
		if (initialized) {
			return;
		}
		else {
			this.context = context;
			if (strategy != null) {
				userStrategy = strategy;
			}
			else {
				userStrategy = new UserStrategy(this.context);
			}
			
			// extraInfo is handed to the report builder and to every worker built later, so this
			// tag travels with their reports.
			putExtra("java", "4.0");
			// The process name becomes the default user tag, so reports from different processes
			// can be told apart; setUserTag replaces it later.
			String processName = ProcessUtils.getProcessName(this.getClass().getName());
			userStrategy.setUserTag(processName);
			//获取系统默认的UncaughtException处理器
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			//设置该CrashHandler为程序的默认处理器
			Thread.setDefaultUncaughtExceptionHandler(this);

			// Native monitoring is set up only in the main process, and only when the strategy
			// asks for it.
			if (!ProcessUtils.isSubProcess(this.getClass().getName())
					&& userStrategy.isNdkCrashMonitored()) {
				// Native层异常收集
				String sdkInfo = NativeCrashHandler.initNative(context);
				// The result has the form "function (file:line)". The text before the space and
				// parenthesis is kept, e.g. "crash_fn (lib.c:42)" gives "crash_fn".
				if (sdkInfo != null && sdkInfo.length() > 0) {
					// function name (filename:line) -> function name
					int startIndex = sdkInfo.indexOf("(");
					if (startIndex != -1) {
						int endIndex = sdkInfo.indexOf(")", startIndex);
						if (endIndex != -1) {
							String fileName = sdkInfo.substring(startIndex + 1,
									endIndex);
						}
						String functionName = sdkInfo.substring(0, startIndex - 1);
						putExtra(EMPTY_STRING, functionName);
					}
				}
			}
			// getStartTime returns this moment, in milliseconds since the epoch.
			startTime = System.currentTimeMillis();
			
			initLogDir();
			
			// 开启对ANR的监控
			if (userStrategy.isAnrMonitored()) {
				anrMonitor = new AnrMonitor(this.context);
				anrMonitor.start();
			}
			
			// 设置默认的网络客户端
			setNetClient(new DefaultNetClient());
			
			// 构建报告任务并提交执行
			ReportBuilder builder = new ReportBuilder(this.context)
					.setExtraInfo(extraInfo).setUserStrategy(userStrategy);
			// With scheduling enabled, the pending-report job runs after a 1000 ms delay on the
			// scheduler; otherwise the builder runs at once on the cached pool.
			if (StringUtils.shouldScheduleReports()) {
				if (scheduler == null) {
					scheduler = Executors.newScheduledThreadPool(2);
				}
				if (reportHelper == null) {
					reportHelper = new ReportHelper(this.context);
				}
				scheduler.schedule(new ReportRunnable(this, builder), 1000,
						TimeUnit.MILLISECONDS);
			} else {
				executor.execute(builder);
			}
			// 设置FileLogger路径
			if (StringUtils.isNetworkAvailable(this.context)) {
				// FileLogger gets the log directory only if a network is available at this point.
				FileLogger.getInstance().setLogDir(logDir);
			}

			initialized = true;
		}
	}

	/**
	 * Uses the same rule as the end of init: a delayed job on the scheduler when scheduling is
	 * allowed, otherwise an immediate run on executor.
	 */
	private void scheduleDefaultReport(){
		ReportBuilder builder = new ReportBuilder(context)
				.setExtraInfo(extraInfo)
				.setUserStrategy(userStrategy);
		if(StringUtils.shouldScheduleReports()){
			if (scheduler == null) {
				scheduler = Executors.newScheduledThreadPool(2);
			}
			if(reportHelper==null){
				reportHelper = new ReportHelper(context);
			}
			scheduler.schedule(new ReportRunnable(this, builder), 1000, TimeUnit.MILLISECONDS);
		}
		else {
			executor.execute(builder);
		}
	}

	/**
	 * Always takes the delayed path, creating the scheduler and ReportHelper on first use.
	 */
	private void scheduleReport(ReportBuilder builder){
		if(scheduler==null){
			scheduler = Executors.newScheduledThreadPool(2);
		}

		if(reportHelper==null){
			reportHelper = new ReportHelper(context);
		}

		scheduler.schedule(new ReportRunnable(this, builder), 1000, TimeUnit.MILLISECONDS);
	}

	/**
	 * 初始化保存日志的路径
	 * 
	 * 采用"/data/data/包名/files/crashlog/"
	 */
	private void initLogDir() {
		try {
			// If getFilesDir returns null or throws, logDir keeps its current value.
			File internalDir = context.getFilesDir();
			if (internalDir != null) {
				logDir = new File(internalDir, "crashlog").getAbsolutePath();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * APP调用设置NetClient.<br>
	 * 
	 * @param client 网络客户端, 为null时忽略
	 * @see com.netease.nis.bugrpt.user.AbstractNetClient
	 */
	public static void setNetClient(AbstractNetClient client) {
		// A null client is ignored, so the client can be replaced but never cleared.
		if (client != null) {
			netClient = client;
		}
	}
	
	/**
	 * 为h5程序注入js捕获代码.
	 * @param webView 要注入js捕获代码的webview
	 * @param loadUrl 是否要loadUrl到js页面
	 */	
	public static boolean setJavascriptMonitor(WebView webView, boolean loadUrl) {
		return setJavascriptMonitor(webView, loadUrl, false);
	}
	/**
	 * Returns false when the page has no URL yet or the API level is too low. A repeat call for
	 * the URL in lastJsUrl returns true without injecting again; that field is static, so it is
	 * shared by all WebViews.
	 */
	public static boolean setJavascriptMonitor(WebView webView, boolean loadUrl,
			boolean block) {
		if (webView.getUrl() == null) {
			return false;
		}
		if (lastJsUrl != null && lastJsUrl.equals(webView.getUrl())) {
			return true;
		}
		lastJsUrl = webView.getUrl();
		boolean add = false;
		
		// With block set, API 17 or higher is needed; without it, API 19 or higher. On API 18, for
		// example, only blocking calls inject.
		if (block) {
			// below API 17 a page could reach any public method of the bridge, so it is never added there
			add = Build.VERSION.SDK_INT >= 17;
		}
		else {
			int apiLevel = Build.VERSION.SDK_INT;
			if (apiLevel >= 19) {
				add = true;
			}
		}

		if (add) { 
			WebSettings webSettings = webView.getSettings();
			boolean isJsEnabled = webSettings.getJavaScriptEnabled();
			// The bridge and script need JavaScript, so it is switched on here and never switched
			// back off.
			if (isJsEnabled == false) {
				webSettings.setJavaScriptEnabled(true);
			}
			H5JavaScriptInterface obj = H5JavaScriptInterface.getInstance(webView);
			String script = JsScripts.SCRIPT;
			if (obj != null) {
				webView.addJavascriptInterface(obj, "exceptionUploader");
			}
			if (loadUrl) {
				// The script runs through a javascript: URL only when loadUrl is true; otherwise
				// only the bridge object is added.
				webView.loadUrl("javascript:" + loadJsScript(script));
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Encrypts the script text with a key derived from JsScripts.KEY. Any failure returns an empty
	 * string, which then runs as an empty script.
	 */
	private static String loadJsScript(String scriptPath) {
		String ret = "";
		try {
			String key = CryptoUtils.deriveKey(JsScripts.KEY);
			ret = CryptoUtils.encrypt(key, scriptPath);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * SDK内部使用,异步发送h5的捕获的js异常.
	 * 
	 * @param message 异常Json字符串
	 * @param tagAndVersion 标签, 可带以&分隔的js版本号
	 * @return 是否发送成功
	 */	
	public static boolean sendReportsBridge(String message, String tagAndVersion) {
		CrashHandler instance = CrashHandler.getInstance();
		boolean ret = false;
		if (instance != null) {
			// &后面是js版本号
			String tag = tagAndVersion;
			String version = "";
			// The tag and version are split at the first &; e.g. "h5&1.2" gives tag "h5" and
			// version "1.2". With no &, the whole string is the tag.
			int flagIndex = tag.indexOf("&");
			if (flagIndex != -1) {
				tag = tag.substring(0, flagIndex);
				version = tagAndVersion.substring(flagIndex + 1);
				if (tag.contains(EMPTY_STRING)) {
					instance.putExtra(EMPTY_STRING,version);
				} else {
					instance.putExtra(tag, version);
				}
			}
			// Returns false when init has not yet set the context.
			ret = instance.asyncSend(message,tag,"exception");
		}
		return ret;
	}
	
	/**
	 * 设置用户自定义Log.
	 * 
	 * @param log 用户自定义Log文本
	 */		
	public static void setUserTrackLog(String log) {
		if (userStrategy != null) {
			userStrategy.appendTrackLog(log);
		}
	}
	
	/** 
	 * 记录用户面包屑.
	 */
	public static void leaveBreadcrumb(String userBreadCrumb) {
		CrashHandler instance = CrashHandler.getInstance();
		if (instance != null) {
			instance.trackBreadcrumb(userBreadCrumb);
		}
	}

	
	/**
	 * APP调用上传用户自定义日志,用户日志上传名字和评论字符串长度具体限制参考具体代码.
	 * 
	 * <p>
	 * userLogName<= 50, userLogComment超过1024时被截取
	 * @param userLogName 用户日志名字字符串 
	 * @param userLogComment 用户日志评论字符串
	 */
	public static void uploadUserDefineLog(String userLogName, String userLogComment) {
		CrashHandler instance = CrashHandler.getInstance();
		if (instance != null) {
			// Sends nothing unless both arguments are non-null and the name has 1 to 50
			// characters.
			if (userLogName == null || userLogComment == null || userLogName.length() > 50 
					|| userLogName.length() == 0) {
				return;
			}
			
			userLogComment = StringUtils.truncate(userLogComment, 1024);
			
			StringBuffer realMsg = new StringBuffer();
			realMsg.append("name=").append(userLogName).append("\n");
			realMsg.append("comment=this is a user-defined exception").append("\n");
			realMsg.append("\n").append("callstack=\n").append(userLogComment);

			instance.asyncSend(realMsg.toString(),"java","userlog");
		}
	}
	
	/**
	 * APP调用上传用户日志轨迹, 同时附带当前调用栈.<br> <p>
	 * trackRecord的长度<=1024，否则trackRecord将会被截取<br>
	 * @param trackRecord 轨迹信息文本
	 */	
	public static void uploadTrackRecord(String trackRecord) {
		CrashHandler instance = CrashHandler.getInstance();
		if (instance != null) {
			if (trackRecord == null) {
				return;
			}
			trackRecord = StringUtils.truncate(trackRecord,1024);
			StringBuffer realMsg = new StringBuffer();
			realMsg.append("User Track Record\nCheck for detail\n");
			realMsg.append("Length:").append(trackRecord.length()).append("\n");
			realMsg.append("Track record:").append(trackRecord).append("\n\n");
			realMsg.append("Current stack trace:\n");

			StackTraceElement[] stes = Thread.currentThread().getStackTrace();
			// Starts at index 2 to skip the frames of the stack-trace call itself. Frames whose
			// text contains "bugrpt", this method's own included, are dropped.
			for (int i=2; i<stes.length; i++) {			
				String trace = stes[i].toString();
				if (!trace.contains(MODULE_NAME)) {
					realMsg.append("\t").append(stes[i].toString()).append("\n");
				} 
			}
			
			instance.asyncSend(realMsg.toString(),"java","userlog");
		}
	}

	/**
	 * 上传用户捕获的异常信息.
	 * 
	 * @param catchedException 用户捕获的异常对象 
	 */	
	public static void uploadCatchedException(Throwable catchedException) {
		CrashHandler instance = CrashHandler.getInstance();
		if (instance != null) {
			String stackMessage = StringUtils.stackTraceToString(catchedException);
			// Sends nothing when the stack trace text is null or empty.
			if (stackMessage == null || stackMessage.compareTo(EMPTY_STRING) == 0) {
				return;
			}			
			instance.asyncSend(stackMessage,"java","catchedexception");
		}
	}

	public static void setUserScene(String scene) {
		if (userStrategy != null) {
			userStrategy.setScene(scene);
		}		
	}
	
	public static void setUserTag(String userTag) {
		if (userStrategy != null) {
			userStrategy.setUserTag(userTag);
		}
	}

	public static void setUserId(String rpmmsId) {
		if (userStrategy != null) {
			userStrategy.setUserId(rpmmsId);
		}
	}


	public static void addUserParam(String key, String value) {
		if (userStrategy != null) {
			userStrategy.addUserDefinedParam(key, value);
		}
	}
	
	/**
	 * Keys and values are cast to String, so a non-String entry throws ClassCastException after
	 * the earlier entries were already added.
	 */
	public static void addUserParam(Map entries) {
		if (userStrategy != null && entries != null) {
			Set<Map.Entry> entrySet = entries.entrySet();
			for (Map.Entry entry: entrySet) {
				userStrategy.addUserDefinedParam((String)entry.getKey(), (String)entry.getValue());
			}
		}
	}
	
	/**
	 * 将必要的信息添加到JSON对象中，在上传消息中的extra字段获取给服务器端.
	 * 
	 * @param key 信息键值
	 * @param info 信息内容
	 */
	private void putExtra(String key, String info) {
		// Empty keys or values are skipped; a null key or value throws NullPointerException.
		if (key.equals(EMPTY_STRING) || info.equals(EMPTY_STRING)) {
			return;
		} 
		try {
			extraInfo.put(key, info);
		} catch (JSONException e) {
		}
	}
		
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is sent synchronously, so it finishes or times out before the exception is
		// passed on.
		if (ex != null)	{
			String crashLogText = StringUtils.stackTraceToString(ex);
			String msg = ex.toString();
			sendReportsToServer(crashLogText,"java");
		}

		try {
			// The user callback runs after the report, and its exceptions are printed so they
			// don't stop the hand-off below.
			userStrategy.dealUserUncaughtExceptionCallback(thread, ex);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 如果系统提供了默认的异常处理器，则交给系统去结束我们的程序，否则就由我们自己结束自己
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// Without an earlier handler, this shows the home screen and kills its own process.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			context.startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			am.killBackgroundProcesses(context.getPackageName());
		}
	}
		
	/**
	 * 处理捕获的异常,上传到服务器端.
	 * 
	 * <p>
	 * @param ex Throwable对象
	 * @return boolean 异常对象是否非空
	 */
	private boolean reportThrowable(Throwable ex) {
		// Reports like uncaughtException, but without the callback or hand-off; returns false only
		// for a null throwable.
		if (ex == null)	{
			return false;
		}

		String crashLogText = StringUtils.stackTraceToString(ex);
		{
			String msg = ex.toString();
			sendReportsToServer(crashLogText,"java");
		}
		return true;
	}
	
	/**
	 * 直接发送异常信息到服务器,该操作为阻塞操作,直到发送完成(考虑超时则退出).
	 * 
	 * @param crashLog 异常信息Log字符串
	 * @param tag 标签信息
	 * @return context已设置时返回true, 否则返回false
	 * 
	 * @see ReportWorker
	 * @see ReportRunnable
	 */
	public boolean sendReportsToServer(String crashLog, String tag)
	{
		if(context == null)
		{
			return false;
		}
		
		try {
			// Runs the worker as a thread and waits up to ConfigUtils.getTimeout() milliseconds.
			// send() is then called on this thread whether or not the worker finished.
			CrashInfo crashInfo = new CrashInfo(crashLog).setTag(tag).setType("exception");
			ReportWorker worker = new ReportWorker(crashInfo).setAsync(false).setUserStrategy(userStrategy)
					.setLogDir(logDir).setContext(context).setExtraInfo(extraInfo);

			worker.start();
			worker.join(ConfigUtils.getTimeout());
			worker.send();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returns true once context is set, even if sending threw, so the result says nothing
		// about delivery.
		return true;
	}
	
	public boolean sendReportsToServer(String crashLog) {
		return this.sendReportsToServer(crashLog, null);
	}

	/**
	 * 异步发送异常信息到服务器,该操作为非阻塞操作,提交发送任务后返回true,context未设置时返回false.
	 * 
	 * @param crashInfo 异常信息
	 * @return 是否已提交发送任务
	 * 
	 * @see ReportWorker
	 * @see ReportRunnable
	 */
	public boolean asySendReportToServer(CrashInfo crashInfo)
	{
		if(context == null)
		{
			return false;
		}
		
		ReportWorker worker = new ReportWorker(crashInfo).setAsync(true).setUserStrategy(userStrategy)
				.setLogDir(logDir).setContext(context).setExtraInfo(extraInfo);

		// The cached pool adds threads as needed, so many reports sent at once don't wait for one
		// another.
		executor.execute(worker);

		return true;
	}
	
	/**
	 * The static upload and bridge methods all come through here to wrap the text, tag and type in
	 * a CrashInfo.
	 */
	private boolean asyncSend(String crashLog, String tag, String type) {
		return this.asySendReportToServer(new CrashInfo(crashLog)
				.setTag(tag).setType(type));
	}
	
	public void trackBreadcrumb(String userBreadcrumb) {
		// Crumbs go into the same track log that setUserTrackLog writes to.
		if (userBreadcrumb == null || userStrategy == null) {
			return;
		}
		
		userStrategy.appendTrackLog(userBreadcrumb);		
	}
	
	/**
	 * 返回APP启动的时间.
	 * 
	 * @return APP启动时间
	 */	
	public long getStartTime() {
		return this.startTime;
	}
	
	/**
	 * Returns null until init or setNetClient supplies a client.
	 */
	public static AbstractNetClient getNetClient() {
		return netClient;
	}

}
