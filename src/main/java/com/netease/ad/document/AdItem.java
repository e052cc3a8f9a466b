/*
 * Holds the data for one ad: titles, style, image, GIF, video and download URLs, show and click
 * monitor URLs, action, expiry, queue index and loop count. Nearly every member is a plain
 * accessor. The parts with logic are these: the class acts as a RequestImageListener that stores a
 * received GifFrame and forwards it to a listener set with setImageListener; video monitor URLs
 * sit in a lazily created four-slot array indexed by the monitor stage constants; and toUID builds
 * an identity from the flight ID and ad ID, which equal compares against.
 */
package com.netease.ad.document;

import com.netease.ad.listener.RequestImageListener;
import com.netease.ad.pic.tool.GifFrame;

import java.util.Hashtable;

public class AdItem implements RequestImageListener{
	/**
	 * 普通广告
	 */
	public static final int AD_COMMON_TYPE = 0;
	
	/**
	 * 频道推荐广告
	 */
	public static final int AD_RECOMMEND_TYPE = 1;
	
	/**
	 * 推荐专题广告
	 */
	public static final int AD_RECOMMENDFULL_TYPE = 2;
	
	/* 广告动作 */
	/**
	 * 下载
	 */
	public static final int ACTION_DOWNLOAD = 2;
	
	/**
	 * 最大随机
	 */
	public static final int INDEX_RANDOM = -1;
	
	/**
	 * 不显示
	 */
	public static final int INDEX_INVALID = -2;
	
	/**
	 * 广告显示默认时间
	 */
	public static final int DEFAULT_SHOW_TIME = 0;
	
	/* 广告曝光和点击监测的几个阶段*/
	public static int START_EASY_MONITOR =0;
	/**
	 * These stage values are not final. The bounds checks in getVideoMonitor and setVideoMonitor
	 * read them, and the monitor array has exactly four slots, so together they must span 0 to 3.
	 */
	public static int START_THIRD_MONITOR =1;
	
	public static int END_EASY_MONITOR =2;
	public static int END_THIRD_MONITOR = 3;
	
	/**
	 * 默认banner的图片
	 */
	public static final int STYLE_BANNER_TEXT_ICON = 0;
	
	/**
	 *大banner的图片
	 */
	public static final int STYLE_BANNER_PIC = 1;
	
	/**
	 * 全屏广告
	 */
	public static final int STYLE_FULL_SCREEN = 2;
	
	/**
	 * 文字广告
	 */
	public static final int STYLE_TEXT = 4;
	
	/**
	 * 视频视觉
	 */
	public static final int STYLE_VIDEO = 12;
	/**
	 * 带视频的图文
	 */
	public static final int STYLE_VIDEO_INFO = 13;
	
	/**
	 * 显示新公共组件的特殊广告
	 */
	public static final int STYLE_EMPTY_AD = 14;
	
	public String getImgURL() {
		return imgURL;
	}


	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}
	
	public static final int STYLE_BLOCK_PIC = 3;
	
	private int style;
	
	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}
	
	private String title1;
	private String title2;
	
	public String getMainTitle(){
		return title1;
	}
	
	/**
	 * getTitle1 and getTitle2 are aliases of getMainTitle and getSubTitle, so both names return
	 * the same fields.
	 */
	public String getTitle1(){
		return getMainTitle();
	}
	
	public String getTitle2(){
		return getSubTitle();
	}
	
	public void setTitle1(String title1) {
		this.title1 = title1;
	}

	public String getSubTitle(){
		return title2;
	}
	
	public void setTitle2(String title2) {
		this.title2 = title2;
	}
	
	/* gif 图片 */
	private RequestImageListener listener;
	private GifFrame frame=null;


	/**
	 * The frame is stored before it is forwarded, so getGifFrame returns it even when no listener
	 * is set.
	 */
	@Override
	public void onRecievedImage(GifFrame frame) {
		this.frame = frame;
		if (listener != null) {
			listener.onRecievedImage(this.frame);
		}
	}
	

	/**
	 * Replaces any earlier listener. Passing null stops forwarding, but frames are still stored.
	 */
	public void setImageListener(RequestImageListener listener){
		this.listener = listener;
	}
	
	public GifFrame getGifFrame(){
		return frame;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	public String getGifUrl() {
		return gifUrl;
	}
	
	public void setGifUrl(String gifUrl) {
		this.gifUrl = gifUrl;
	}
	
	// 获取该广告占用的总显示时间
	public String getShowTime(){
		return showTime;
	}
	
	public void setShowTime(String showTime){
		this.showTime = showTime;
	}
	
	public String getId(){
		return id;
	}
	
	public void setId(String id){
		this.id = id;
	}

	public int getLoopTime(){
		return loop_time;
	}
	
	/**
	 * Sets loop_time and also copies the value into lp_back. lp_back keeps the value as set, even
	 * if loop_time is changed elsewhere in the package.
	 */
	public void setLoopTime(int loop){
		loop_time = loop;
		lp_back = loop;
	}
	
	public String getVideoURL(){
		return videoURL;
	}
	
	public void setVideoURL(String url){
		videoURL = url;
	}
	

	/**
	 * 获取指定时机的广告监测链接
	 * @param type
	 * @return 监测链接，未设置或类型无效时返回null
	 */
	public String getVideoMonitor(int type){
		// The array exists only after the first setVideoMonitor call. Even then, a stage that was
		// never set returns null.
		if (videoMonitorURL != null ) {
			if (type >= AdItem.START_EASY_MONITOR&& type <= AdItem.END_THIRD_MONITOR )
				return videoMonitorURL[type];
		}
		return null;
	}
	
	/**
	 * 设置广告监测链接
	 * @param type
	 * @param url
	 */
	public void setVideoMonitor(int type,String url){
		// The first call allocates all four slots, even if the type is out of range. Out-of-range
		// types are then ignored without any error.
		try {
			if(videoMonitorURL == null) {
				videoMonitorURL = new String[4];
			}
			if (type >= AdItem.START_EASY_MONITOR&& type <= AdItem.END_THIRD_MONITOR)
				videoMonitorURL[type] = url;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public long getExpireTime(){
		return adExpireTime;
	}
	
	public void setExpireTime(long expireTime){
		adExpireTime = expireTime;
	}
	
	public int getAdType(){
		return adType;
	}
	
	public void setAdType(int adType){
		this.adType = adType;
	}
	
	public int getAdLoc(){
		return adLoc;
	}
	
	public void setAdLoc(int adLoc){
		this.adLoc = adLoc;
	}
	
	public int getShowNum() {
		return showNum;
	}

	public void setShowNum(int showNum) {
		this.showNum = showNum;
	}

	//添加查询数组下标
	/** 获取广告在广告队列中的显示顺序*/
	public int getIndex(){
		return index;
	}
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getMonitor() {
		return monitor;
	}


	public void setMonitor(String monitor) {
		this.monitor = monitor;
	}

	public String getMonitorShowUrl(){
		return monitorShowUrl;
	}
	
	public void setMonitorShowUrl(String monitorShowUrl){
		this.monitorShowUrl = monitorShowUrl;
	}
	
	public String getMonitorClickUrl(){
		return monitorClickUrl;
	}
	
	public void setMonitorClickUrl(String monitorClickUrl){
		this.monitorClickUrl = monitorClickUrl;
	}
	
	public String getCategory() {
		return category;
	}


	public void setCategory(String category) {
		this.category = category;
	}


	public String getLocation() {
		return location;
	}


	public void setLocation(String location) {
		this.location = location;
	}


	private String category;
	private String location;
	
	
	public String[] getAllImageUrl() {
		return allImageUrl;
	}

	public void setAllImageUrl(String[] allImageUrl) {
		this.allImageUrl = allImageUrl;
	}

	private String allImageUrl[];
	

	private String content;
	private String monitor;
	/** 广告显示监测*/
	private String monitorShowUrl;
	/** 点击监测*/
	private String monitorClickUrl;
	/** 广告的Id值*/
	private String id;
	/** 广告图片地址*/
	private String imgURL;
	/** 缩放比率*/
	private float imgScale = 1.0f;
	/** 广告显示时间*/
	private String showTime;
	
	private int showNum;
	
	/**
	 * Package-private, so code in this package can set it without going through setRate.
	 */
	float rate;
	/**
	 * Starts at INDEX_RANDOM (-1), so an ad with no assigned queue position is treated as random.
	 */
	private int index = INDEX_RANDOM ;

	/** 广告出现的行数 */
	private int adLoc;
	
	public void setImgScale(float imgScale) {
		this.imgScale = imgScale;
	}
	
	public String getFlightId(){
		return flightId;
	}
	
	public void setFlightId(String flightId){
		this.flightId = flightId;
	}
	
	private String flightId;

	public float getRate(){
		return rate;
	}

	public void setRate(float rate){
		this.rate = rate;
	}
	
	/**
	 * 打开浏览器、短链接
	 */
	public static final int ACTION_OPEN_URL = 1;
	/**
	 * 短信拨打
	 */
	public static final int ACTION_SEND_SMS = 3;
	/**
	 * 打开电邮
	 */
	public static final int ACTION_SEND_EMAIL = 4;
	/**
	 * 直接拨打
	 */
	public static final int ACTION_DIAL = 5;
	/**
	 * 显示大图或动画
	 */
	public static final int ACTION_SHOW_IMAGE = 6;
	/**
	 * 开始直接播放视频
	 */
	public static final int ACTION_OPEN_VIDEO = 7;
	/**
	 * 开始直接播放音频
	 */
	public static final int ACTION_OPEN_AUDIO = 8;
	/**
	 * 自定义行为，响应将调用自定义行为处理器
	 */
	public static final int ACTION_CUSTOM = 9;
	
	public int getAction() {
		return action;
	}

	/**
	 * Returns the live table rather than a copy. There is no setter, so callers fill it through
	 * this reference.
	 */
	public Hashtable<String, Object> getActionParams() {
		return actionParams;
	}
	
	public void setAction(int action) {
		this.action = action;
	}
	
	private int loop_time;
	/** 保存原始的loop_time*/
	public int lp_back;
	
	/** 视频广告的地址*/
	private String videoURL = "";
	
	/** 视频广告的第三方监测地址*/
	private String[] videoMonitorURL = null;
	
	/** 广告的动作*/
	private int action = 0;
	
	/**
	 * Hashtable throws NullPointerException on null keys or values, so action parameters cannot be
	 * stored as null.
	 */
	Hashtable<String, Object> actionParams = new Hashtable<String, Object>();
	private String downloadUrl = "";
	private String gifUrl = "";
	
	/** 广告的过期时间*/
	private long adExpireTime = 0;
	
	/** 广告的类型，普通或者为为推荐专题广告*/
	private int adType = AdItem.AD_COMMON_TYPE;
	
	/**
	 * 一条广告唯一标识
	 */
	public String toUID(){
		// Joins the flight ID and ad ID with an underscore. For example, flightId "f1" and id "42"
		// give "f1_42"; a null field appears as the text "null".
		return new String(flightId+"_"+id);
	}
	
	public boolean equal(String crc){
		// Compares in the direction crc.equals(...), so a null crc throws NullPointerException.
		return crc.equals(toUID());
	}
	
	public boolean isNewItem() {
		return newItem;
	}
	
	public void setNewItem(boolean newItem) {
		this.newItem = newItem;
	}
	
	/**
	 * Every ad starts out marked as new until setNewItem(false) is called.
	 */
	private boolean newItem = true;
}
