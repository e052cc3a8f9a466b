/*
 * Sends one POST statistics request per task, with the task id choosing what to report in
 * execute(). Factories for ids 2303 to 2306 store a BoundApk whose package name selects a URL
 * template, and factories for ids 2308 to 2310 store a flag that fills the category of an event
 * URL. Each builder fills its template with String.format and returns null when there is nothing
 * to send, in which case execute() calls finish() instead of sendRequest(). The two message
 * callbacks are empty, so the task takes no action on messages.
 */
package com.netease.service.report;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;

import java.net.URLEncoder;

public class InstallStatTask extends CallbackTask {

	protected InstallStatTask(int taskId) {
		super(taskId);
	}

	/**
	 * Ids 2303 to 2306 route to the guide, install, not-install and complete-install builders; the
	 * apk is not checked here, so a null apk shows up only as a skipped request.
	 */
	public static InstallStatTask createGuide(BoundApk apk) {
		InstallStatTask task = new InstallStatTask(2303);
		task.apk = apk;
		return task;
	}

	public static InstallStatTask createInstalled(BoundApk apk) {
		InstallStatTask task = new InstallStatTask(2304);
		task.apk = apk;
		return task;
	}

	public static InstallStatTask createNotInstalled(BoundApk apk) {
		InstallStatTask task = new InstallStatTask(2305);
		task.apk = apk;
		return task;
	}

	public static InstallStatTask createCompleteInstall(BoundApk apk) {
        InstallStatTask task = new InstallStatTask(2306);
        task.apk = apk;
        return task;
    }
	
	/**
	 * The flag sets the category written into the event URL: true gives "bookreader" and false
	 * gives "newsreader". Ids 2308 to 2310 route to the show, install and close builders.
	 */
	public static InstallStatTask createEyeadShow(boolean isbookreader) {
	    InstallStatTask task = new InstallStatTask(2308);
	    task.bookReader = isbookreader;
	    return task;
	}
	
	public static InstallStatTask createEyeadInstall(boolean isbookreader) {
	    InstallStatTask task = new InstallStatTask(2309);
	    task.bookReader = isbookreader;
	    return task;
    }
	
	public static InstallStatTask createEyeadClose(boolean isbookreader) {
        InstallStatTask task = new InstallStatTask(2310);
        task.bookReader = isbookreader;
        return task;
    }
	@Override
	protected void onMessage(int message, Object obj) {

	}

	@Override
	protected void onBackgroundMessage(int message, Object obj) {

	}

	/**
	 * Each package-based template takes four %s values in this order: the URL-encoded device id,
	 * OS release, screen resolution and device model. The templates come in groups of three that
	 * share one act value and differ only in the op parameter (guide, install or notinstall).
	 */
	private final String yueduV1GuideUrl = "http://stats.example/log.html?act=rdyueduinapp_20131029_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
	private final String yueduV1InstallUrl = "http://stats.example/log.html?act=rdyueduinapp_20131029_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
	private final String yueduV1NotInstallUrl = "http://stats.example/log.html?act=rdyueduinapp_20131029_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";

	private final String yueduV2GuideUrl = "http://stats.example/log.html?act=rdyueduinapp_20130823_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
	private final String yueduV2InstallUrl = "http://stats.example/log.html?act=rdyueduinapp_20130823_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
	private final String yueduV2NotInstallUrl = "http://stats.example/log.html?act=rdyueduinapp_20130823_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";

	private final String musicGuideUrl = "http://stats.example/log.html?act=rdmusic163inapp_20131018_1&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
	private final String musicInstallUrl = "http://stats.example/log.html?act=rdmusic163inapp_20131018_1&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
	private final String musicNotInstallUrl = "http://stats.example/log.html?act=rdmusic163inapp_20131018_1&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";
	/**
	 * This is the only completeinstall template, and only buildCompleteInstallRequest reads it.
	 */
	private final String musicCompleteInstallUrl = "http://stats.example/log.html?act=rdmusic163inapp_20131018_1&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=completeinstall";
	
	private final String openCourseGuideUrl = "http://stats.example/log.html?act=rdgongkaikeinapp_20141126_02&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
	private final String openCourseInstallUrl = "http://stats.example/log.html?act=rdgongkaikeinapp_20141126_02&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
	private final String openCourseNotInstallUrl = "http://stats.example/log.html?act=rdgongkaikeinapp_20141126_02&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";
	
	private final String lofterGuideUrl = "http://stats.example/log.html?act=rdlofterinapp_20141126_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
	private final String lofterInstallUrl = "http://stats.example/log.html?act=rdlofterinapp_20141126_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
	private final String lofterNotInstallUrl = "http://stats.example/log.html?act=rdlofterinapp_20141126_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";

	private final String mailGuideUrl = "http://stats.example/log.html?act=rd163mailapp_20150609_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
	private final String mailInstallUrl = "http://stats.example/log.html?act=rd163mailapp_20150609_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
	private final String mailNotInstallUrl = "http://stats.example/log.html?act=rd163mailapp_20150609_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";
	
	private final String kaolaGuideUrl = "http://stats.example/log.html?act=rdkaola_20150710_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
	private final String kaolaInstallUrl = "http://stats.example/log.html?act=rdkaola_20150710_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
	private final String kaolaNotInstallUrl = "http://stats.example/log.html?act=rdkaola_20150710_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";
	
	private final String manhuaGuideUrl = "http://stats.example/log.html?act=rdmanhua_20151015_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
	private final String manhuaInstallUrl = "http://stats.example/log.html?act=rdmanhua_20151015_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
	private final String manhuaNotInstallUrl = "http://stats.example/log.html?act=rdmanhua_20151015_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";

	private final String studyGuideUrl = "http://stats.example/log.html?act=rdstudy_20151207_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
	private final String studyInstallUrl = "http://stats.example/log.html?act=rdstudy_20151207_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
	private final String studyNotInstallUrl = "http://stats.example/log.html?act=rdstudy_20151207_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";
	
	/**
	 * Each event template takes a single %s for the category, and the three differ only in the
	 * label parameter.
	 */
	private final String eyeadShowUrl = "http://stats.example/log.html?category=%s&action=eyead&label=show";
    private final String eyeadInstallUrl = "http://stats.example/log.html?category=%s&action=eyead&label=install";
    private final String eyeadCloseUrl = "http://stats.example/log.html?category=%s&action=eyead&label=close";
    
    /**
     * These have no placeholders and are sent unchanged.
     */
    private final String eyebiInstallUrl = "http://stats.example/log.html?category=eyebi&action=install";
    private final String eyebiOpenUrl = "http://stats.example/log.html?category=eyebi&action=open";
    
	@Override
	public void execute() {
	    // Ids are tested in turn, and any id without a branch, such as 2307, leaves request null.
	    // For example, a task from createInstalled has id 2304, so buildInstallRequest runs; if
	    // its apk's package is not one of the listed names, that builder returns null.
	    BaseRequest request = null;
		if (getTaskId() == 2303) {
			request = buildGuideRequest();
		} else if (getTaskId() == 2304) {
			request = buildInstallRequest();
		} else if (getTaskId() == 2305) {
			request = buildNotInstallRequest();
		} else if (getTaskId() == 2306) {
            request = buildCompleteInstallRequest();
        } else if (getTaskId() == 2308) {
            request = buildEyeadShowRequest();
        }else if (getTaskId() == 2309) {
            request = buildEyeadInstallRequest();
        }else if (getTaskId() == 2310) {
            request = buildEyeadCloseRequest();
        }else if (getTaskId() == 2311) {
            request = buildEyebiInstallRequest();
        }else if (getTaskId() == 2312) {
            request = buildEyebiOpenRequest();
        }
		
		// A null request means there is nothing to report, so finish() is called and sendRequest()
		// is skipped.
		if (request != null) {
            sendRequest(request);
        } else {
            finish();
        }
	}
	
	private BaseRequest buildEyeadShowRequest(){
	    // For example, with bookReader true the category parameter becomes "bookreader"; the value
	    // needs no encoding, since both choices are plain letters.
	    String url=String.format(eyeadShowUrl,bookReader?"bookreader":"newsreader");
	    // Event and eyebi requests are built as PrisRequest, while the package-based builders
	    // return a plain BaseRequest.
	    return new PrisRequest(url,HttpMethod.POST);
	}
	
	private BaseRequest buildEyeadInstallRequest(){
        String url=String.format(eyeadInstallUrl,bookReader?"bookreader":"newsreader");
        return new PrisRequest(url,HttpMethod.POST);
    }
	
	private BaseRequest buildEyeadCloseRequest(){
        String url=String.format(eyeadCloseUrl,bookReader?"bookreader":"newsreader");
        return new PrisRequest(url,HttpMethod.POST);
    }
	
	/**
	 * The eyebi requests use no field of the task, so the result is the same for every task with a
	 * given id.
	 */
	private BaseRequest buildEyebiInstallRequest(){
        return new PrisRequest(eyebiInstallUrl,HttpMethod.POST);
    }
	
	private BaseRequest buildEyebiOpenRequest(){
        return new PrisRequest(eyebiOpenUrl,HttpMethod.POST);
    }

	private BaseRequest buildGuideRequest() {
		// A missing device id becomes an empty string, because URLEncoder.encode throws on null.
		String udId = DeviceUtils.getImei(ShareTextHelper.getContext());
		if (udId == null)
			udId = "";
		String resolution = ScreenUtils.getScreenResolution(ShareTextHelper.getContext());
		// These values are read before the apk check, so they are gathered even when the method
		// goes on to return null.
		String version = android.os.Build.VERSION.RELEASE;
		String deviceName = android.os.Build.MODEL;
		// Without an apk the builder returns null, and execute() finishes without a request.
		if (apk == null)
			return null;

		String packageName = apk.getPackageName();
		String rawUrl = null;
		// The package name is matched exactly against each listed name in turn, and the first
		// match picks the template. A package not listed leaves rawUrl null.
		if (packageName.equals("com.netease.caipiao")) {
			rawUrl = yueduV1GuideUrl;
		} else if (packageName.equals("com.youdao.note")) {
			rawUrl = yueduV2GuideUrl;
		} else if (packageName.equals("com.netease.cloudmusic")) {
			rawUrl = musicGuideUrl;
		}else if (packageName.equals("com.netease.vopen")){
			rawUrl = openCourseGuideUrl;
		}else if (packageName.equals("com.lofter.android")){
			rawUrl = lofterGuideUrl;
		}else if (packageName.equals("com.netease.mail")){
			rawUrl = mailGuideUrl;
		}else if (packageName.equals("com.kaola")){
			rawUrl = kaolaGuideUrl;
		}else if (packageName.equals("com.netease.cartoonreader")){
			rawUrl = manhuaGuideUrl;
		}else if (packageName.equals("com.netease.edu.study")){
			rawUrl = studyGuideUrl;
		}
		
		if (rawUrl == null)
			return null;

		// Each value goes through the one-argument URLEncoder.encode, which uses the platform
		// default charset and turns spaces into '+', so a model "AB 12" is sent as "AB+12".
		String url = String.format(rawUrl, URLEncoder.encode(udId), URLEncoder.encode(version), URLEncoder.encode(resolution), URLEncoder.encode(deviceName));

		return new BaseRequest(url, HttpMethod.POST);
	}

	/**
	 * Same steps as buildGuideRequest, but with the install templates. The nine package names and
	 * their order match the guide and not-install builders, so a package added to one must be
	 * added to each for every op to be reported.
	 */
	private BaseRequest buildInstallRequest() {
		String udId = DeviceUtils.getImei(ShareTextHelper.getContext());
		if (udId == null)
			udId = "";
		String resolution = ScreenUtils.getScreenResolution(ShareTextHelper.getContext());
		String version = android.os.Build.VERSION.RELEASE;
		String deviceName = android.os.Build.MODEL;
		if (apk == null)
			return null;

		String packageName = apk.getPackageName();
		String rawUrl = null;
		if (packageName.equals("com.netease.caipiao")) {
			rawUrl = yueduV1InstallUrl;
		} else if (packageName.equals("com.youdao.note")) {
			rawUrl = yueduV2InstallUrl;
		} else if (packageName.equals("com.netease.cloudmusic")) {
			rawUrl = musicInstallUrl;
		}else if (packageName.equals("com.netease.vopen")){
			rawUrl = openCourseInstallUrl;
		}else if (packageName.equals("com.lofter.android")){
			rawUrl = lofterInstallUrl;
		}else if (packageName.equals("com.netease.mail")){
			rawUrl = mailInstallUrl;
		}else if (packageName.equals("com.kaola")){
			rawUrl = kaolaInstallUrl;
		}else if (packageName.equals("com.netease.cartoonreader")){
			rawUrl = manhuaInstallUrl;
		}else if (packageName.equals("com.netease.edu.study")){
			rawUrl = studyInstallUrl;
		}
		
		if (rawUrl == null)
			return null;
		String url = String.format(rawUrl, URLEncoder.encode(udId), URLEncoder.encode(version), URLEncoder.encode(resolution), URLEncoder.encode(deviceName));

		return new BaseRequest(url, HttpMethod.POST);
	}

	/**
	 * Same steps as buildGuideRequest, selecting the notinstall template for the matched package.
	 */
	private BaseRequest buildNotInstallRequest() {
		String udId = DeviceUtils.getImei(ShareTextHelper.getContext());
		if (udId == null)
			udId = "";
		String resolution = ScreenUtils.getScreenResolution(ShareTextHelper.getContext());
		String version = android.os.Build.VERSION.RELEASE;
		String deviceName = android.os.Build.MODEL;
		if (apk == null)
			return null;

		String packageName = apk.getPackageName();
		String rawUrl = null;
		if (packageName.equals("com.netease.caipiao")) {
			rawUrl = yueduV1NotInstallUrl;
		} else if (packageName.equals("com.youdao.note")) {
			rawUrl = yueduV2NotInstallUrl;
		} else if (packageName.equals("com.netease.cloudmusic")) {
			rawUrl = musicNotInstallUrl;
		}else if (packageName.equals("com.netease.vopen")){
			rawUrl = openCourseNotInstallUrl;
		}else if (packageName.equals("com.lofter.android")){
			rawUrl = lofterNotInstallUrl;
		}else if (packageName.equals("com.netease.mail")){
			rawUrl = mailNotInstallUrl;
		}else if (packageName.equals("com.kaola")){
			rawUrl = kaolaNotInstallUrl;
		}else if (packageName.equals("com.netease.cartoonreader")){
			rawUrl = manhuaNotInstallUrl;
		}else if (packageName.equals("com.netease.edu.study")){
			rawUrl = studyNotInstallUrl;
		}
		
		if (rawUrl == null)
			return null;
		String url = String.format(rawUrl, URLEncoder.encode(udId), URLEncoder.encode(version), URLEncoder.encode(resolution), URLEncoder.encode(deviceName));

		return new BaseRequest(url, HttpMethod.POST);
	}

	/**
	 * Only one package has a complete-install template, so any other package, like a missing apk,
	 * yields null and no request.
	 */
	private BaseRequest buildCompleteInstallRequest() {
        String udId = DeviceUtils.getImei(ShareTextHelper.getContext());
        if (udId == null)
            udId = "";
        String resolution = ScreenUtils.getScreenResolution(ShareTextHelper.getContext());
        String version = android.os.Build.VERSION.RELEASE;
        String deviceName = android.os.Build.MODEL;
        if (apk == null)
            return null;

        String packageName = apk.getPackageName();
        String rawUrl = null;
        if (packageName.equals("com.netease.cloudmusic")) {
            rawUrl = musicCompleteInstallUrl;
        }

        if (rawUrl == null)
            return null;
        String url = String.format(rawUrl, URLEncoder.encode(udId), URLEncoder.encode(version), URLEncoder.encode(resolution), URLEncoder.encode(deviceName));
        // The final URL is logged at debug level before the request is built; the other builders
        // log nothing.
        Logger.d("staticTransaction",
                "statistic install complete url: " + url);
        return new BaseRequest(url, HttpMethod.POST);
    }
	
	/**
	 * Set only by the four package-based factories; it stays null for event tasks.
	 */
	BoundApk   apk;
	/**
	 * Set only by the event factories; it defaults to false, which maps to the "newsreader"
	 * category.
	 */
	boolean bookReader;
}
