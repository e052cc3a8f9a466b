/*
 * Holds one subscription-center entry, built from a JSON node, an AdItem, a few plain fields, or a
 * Parcel. The JSON constructor recurses into "child" or "bookList" arrays, so entries form a tree
 * whose children share the parent's module position and get a 1-based internal position. Entries
 * convert to Article or Subscribe objects, and travel between Android components through
 * writeToParcel and the Parcel constructor, which must keep the same field order. Bit 16 of type
 * marks a promoted entry, while the low 16 bits hold the real type.
 */
package com.netease.pris.atom;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.ad.document.AdItem;
import com.netease.pris.a.AdActionHandler;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.stat.EventTracker;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCenterCategory implements Parcelable{
	
	private String actionKey;
	
	private String[] actionKeys;
	
	/**
	 * Stores the default key and the varargs array as given; calling with only a default leaves
	 * actionKeys as an empty array.
	 */
	public void setActionKeys(String defaultKey, String... keys) {
		actionKey = defaultKey;
		actionKeys = keys;
	}
	
	public String getActionKey() {
		return actionKey;
	}
	
	public String[] getActionKeys() {
		return actionKeys;
	}
	
	private String topic;

	private boolean fromPush;

	private String specialEntryId;
	
	private DAEvent daShow;
	
	private DAEvent daClick;

	private String moduleName;
	
	private String moduleId;
	
	private int internalPosition;
	
	private int modulePosition;
	
	private String id;
	
	private String name;

	private String title;

	private String style;

	private int mode;

	private String desc;

	private int haveNew;

	private int type;
	
	private int action;
	
	private String pId;
	
	private int reserved;

	private String cover;
	
	private String logo;

	private String sTag;

	private String url;
	
	private String hintUrl;

	private int aboveAd; //为1时表示在广告的上方

	private String template;

	/**
	 * Built from the JSON "child" array, then replaced by "bookList" when that is present and
	 * non-empty; null when neither had entries.
	 */
	private SubCenterCategory[] children;

	private String popTemplate;

	private String popWords;

	private String[] topItems;

	private int baoyueType;
	
	private int count;
	
	private String discount;
	
	private int price;
	
	private int subscribed;
	
	private int totalValue;
	
	private String exType;

	private boolean fromAd;
	
	private AdItem adItem;
	
	private String persons;
	private String times;
	private String pic;

	private int head;
	
	private String spLink;

	private String content;

	private String author;
	
	public SubCenterCategory(JSONObject node) {
		// Delegates with module position 0 and no promotion.
		this(node,0,false);
	}
	
	public SubCenterCategory(JSONObject node, String moduleName, String moduleId, int modulePosition, int internalPosition) {
		this(node,modulePosition,false);
		// Set after delegation, so only this entry gets the module name and id; children built by
		// the delegate leave them null.
		this.moduleName = moduleName;
		this.moduleId = moduleId;
		this.internalPosition = internalPosition;
	}
	
	/**
	 * No JSON is read here, so children and topItems stay null and numeric fields stay 0.
	 */
	public SubCenterCategory(String name,String url,int action,String pid,String sTag)
	{
		this.name = name;
		this.action = action;
		pId = pid;
		this.url = url;
		this.sTag = sTag;
	}
	
	
	public SubCenterCategory(JSONObject node, int modulePosition, boolean promoted)
	{
		id = node.optString("id");
		name = node.optString("name");
		// desc wins over summary; when neither key exists desc stays null instead of the empty
		// string optString would give.
		if (node.has("desc")) {
			desc = node.optString("desc");
		}else if(node.has("summary")){
			desc = node.optString("summary");
		}
		// Missing keys read as an empty string or 0 through optString and optInt.
		type = node.optInt("type");
		action = node.optInt("p_action");
		pId = node.optString("p_id");
		sTag = node.optString("sTag");
		cover = node.optString("cover");
		logo = node.optString("logo");
		exType = node.optString("extype");
		url = node.optString("url");
		hintUrl = node.optString("hinturl");
		aboveAd = node.optInt("aboveAd");
		title = node.optString("title");
		style = node.optString("style");
		mode = node.optInt("mode");
		haveNew = node.optInt("haveNew");

		content = node.optString("content");

		author = node.optString("author");

		persons = node.optString("persons");
		times = node.optString("times");
		pic = node.optString("pic");
		head = node.optInt("head");
		spLink = node.optString("sp_link");
		
		this.modulePosition = modulePosition;

		JSONArray child = node.optJSONArray("child");
		if (child != null && child.length() > 0)
		{
			int length = child.length();
			children = new SubCenterCategory[length];
			for (int i = 0; i < length; ++i)
			{
				// Children share this entry's module position and promoted flag and are numbered
				// from 1, e.g. the third child gets internalPosition 3.
				children[i] = new SubCenterCategory(child.optJSONObject(i),this.modulePosition,promoted);
				children[i].internalPosition = i+1;
			}
		}
		JSONObject popwords = node.optJSONObject("popwords");
		if (popwords != null)
		{
			popTemplate = popwords.optString("template");
			popWords = popwords.optString("words");
		}
		JSONArray top = node.optJSONArray("top");
		if ( top != null && top.length() > 0)
		{
			int length = top.length();
			topItems = new String[length];
			for (int i = 0; i < length; ++i)
				topItems[i] = top.optString(i);
		}
		
		template = node.optString("template");
		
		// Must follow the type read above, because markPromoted ORs bit 16 into the already parsed
		// type; assigning type afterwards would wipe the flag.
		if (promoted) markPromoted();
		
		baoyueType = node.optInt("baoyueType");
		count = node.optInt("count");
		discount = node.optString("discount");
		price = node.optInt("price");
		subscribed = node.optInt("subscribed");
		totalValue = node.optInt("totalValue");
		
		JSONArray bookList = node.optJSONArray("bookList");
		if ( bookList != null && bookList.length() > 0)
		{
		    int length = bookList.length();
		    // A non-empty bookList replaces any children built from child, using the same
		    // numbering.
		    children = new SubCenterCategory[length];
            for (int i = 0; i < length; ++i)
            {
                children[i] = new SubCenterCategory(bookList.optJSONObject(i),this.modulePosition,promoted);
                children[i].internalPosition = i+1;
            }
		}
		JSONArray labelsArray = node.optJSONArray("labels");
		if (labelsArray != null && labelsArray.length() > 0) {
			// labels keeps the raw JSON text of the array, such as ["a","b"], not a parsed list.
			labels = labelsArray.toString();
		}
		
		JSONObject daShow = node.optJSONObject("daShow");
		if (daShow != null) {
			this.daShow = new DAEvent(daShow);
		}
		JSONObject daClick = node.optJSONObject("daClick");
		if (daClick != null) {
			this.daClick = new DAEvent(daClick);
		}
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field needs
	 * the same change in both places.
	 */
	public SubCenterCategory(Parcel in)
	{
		id = in.readString();
		name = in.readString();
		desc = in.readString();
		type = in.readInt();
		action = in.readInt();
		pId = in.readString();
		sTag = in.readString();
		cover = in.readString();
		logo = in.readString();
		url = in.readString();
		hintUrl = in.readString();
		aboveAd = in.readInt();
		exType = in.readString();
		fromAd = in.readInt() == 1;
		reserved = in.readInt();
		title = in.readString();
		style = in.readString();
		mode = in.readInt();
		haveNew = in.readInt();
		persons = in.readString();
		times = in.readString();
		pic = in.readString();
		head = in.readInt();
		spLink = in.readString();
		content = in.readString();
		author = in.readString();
		// -1 means children was null when written; 0 or more allocates the array before
		// readTypedArray fills it.
		int len = in.readInt();
		if ( len >= 0)
		{
			children = new SubCenterCategory[len];
			in.readTypedArray(children, CREATOR);
		}
		popTemplate = in.readString();
		popWords = in.readString();
		len = in.readInt();
		if ( len >= 0)
		{
			topItems = new String[len];
			in.readStringArray(topItems);
		}
		template = in.readString();
		
		baoyueType = in.readInt();
		count = in.readInt();
		discount = in.readString();
		price = in.readInt();
		subscribed = in.readInt();
		totalValue = in.readInt();
		
		modulePosition = in.readInt();
		internalPosition = in.readInt();
		specialEntryId = in.readString();
		// fromPush travels as a byte, while fromAd above travels as an int.
		fromPush = readFlag(in);
		
		labels = in.readString();
		
		daShow = in.readParcelable(DAEvent.class.getClassLoader());
		daClick = in.readParcelable(DAEvent.class.getClassLoader());
	}
	
	/**
	 * Takes title and action from the AdItem, then looks up url, pId and template in the action
	 * params by keys built from the action number, e.g. action 5 reads 5_url, 5_id and 5_template.
	 * link_url, when present, takes precedence over the action-specific url. Any exception, such
	 * as a failed cast or a null map, is printed and leaves those fields null.
	 */
	public SubCenterCategory(AdItem adItem) 
	{
		setAdItem(adItem);

		fromAd = true;
		title = adItem.getMainTitle();
		
		action = adItem.getAction();
		
		try {

			Hashtable<String, String> map = (Hashtable) adItem.getActionParams();
			url = map.get("link_url");
			if ( url == null ) url = map.get(action + "_url");
			pId = map.get(action+"_id");
			template = map.get(action+"_template");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reports the ad item when present and tracks the daShow event through EventTracker; daClick
	 * is not used here.
	 */
	public void reportClick()
	{
		if ( hasAdItem()) {
			AdActionHandler.reportAdItem(adItem);
		}
		if (daShow != null) {
			EventTracker.trackEventRaw(daShow.getAction(),daShow.getCategory(),daShow.getLabel());
		}
	}

	public boolean isAd(){
		return fromAd;
	}
	
	public Article toArticle() {

		// The current time in milliseconds stands in as the id when id is null or empty.
		String alertid = id;
		if (alertid == null || alertid.length() == 0 ) 
			alertid = String.valueOf(System.currentTimeMillis());
		
		Article article = new Article(alertid);
		
		if (name != null && name.length() > 0)
			article.setTitle(name);
		else if ( title != null && title.length() > 0 )
			article.setTitle(title);
		article.setTemplate(template);
		
		article.setDiscoverType(getType());
		article.setDiscoverHead(head);
		// Type 2 links to spLink; every other type links to url.
		if(getType() == 2) {
			article.setLink_Alernate(spLink);
		}else{
			article.setLink_Alernate(url);
		}
		
		article.setImageThumbnailHref(pic);
		return article;
	}
	
	public Subscribe toSubscribe() {

		Subscribe subscribe;
		// Action 202 builds a special-topic Subscribe with a time-based id fallback and the push
		// entry info; action 200 passes 8 as a third constructor argument and prefers name over
		// title; any other action prefers title and derives the entry state from the first style
		// code.
		if ( action == 202 ) {
			String notifyId = id;
			
			if (notifyId == null || notifyId.length() == 0 )
				notifyId = String.valueOf(System.currentTimeMillis());
			
			subscribe = new Subscribe(notifyId,name);
			subscribe.setSpeicalTopic(true);
			subscribe.setFromPush(fromPush);
			subscribe.setLink_Alernate(url);
			subscribe.setSpecialEntryId(specialEntryId);

		}
		else if ( action == 200 ){
			subscribe = new Subscribe(id, TextUtils.isEmpty(name) ? title:name, 8);
			subscribe.setLink_Alernate(url);
		}
		else{
			//标题优先级是 title > name
			subscribe = new Subscribe(id, TextUtils.isEmpty(title) ? name : title);
			subscribe.setLink_Alernate(url);
			subscribe.setEntryState(EntryStatusElement.getFirstStyleCode(style));
		}
		
		// Copied in every branch, so each Subscribe carries cover, author, positions and DA
		// events.
		subscribe.setLink_ConverThumbnail(cover);
		subscribe.setBookAuthor(author);
		subscribe.setModulePosition(modulePosition);
		subscribe.setInternalPosition(internalPosition);
		subscribe.setDaClick(daClick);
		subscribe.setDaShow(daShow);
		
		return subscribe;
	}

	public void setSpecialEntry(String id, boolean fromPush){
		specialEntryId = id;
		this.fromPush = fromPush;
	}
	
	public boolean hasAdItem()
	{
		return adItem != null;
	}
	
	public boolean isModeOne() {
		return mode == 1;
	}
	
	public void setBasicInfo(String id, String name, String title, String style, int mode)
	{
		this.id = id;
		this.name = name;
		this.title = title;
		this.style = style;
		this.mode = mode;
	}

    public void setTemplate(String template) {
        this.template = template;
    }
	
	public AdItem getAdItem() {
		return adItem;
	}
	
	public void setAdItem(AdItem adItem) {
		this.adItem = adItem;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	//返回标题
	public String getDisplayTitle() {
		// An ad's main title wins, then a non-empty name, then title, which may itself be null or
		// empty.
		String title = null;
		if ( adItem != null ) {
			title = adItem.getMainTitle();
		}
		else if ( name != null && name.length() > 0 )
			title = name;
		else
			title = this.title;
		
		return title;
	}
	
	public String getDesc() {
		return desc;
	}
	//返回是否有更新
	public boolean isHaveNew() {
		return haveNew == 1;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getModuleId() {
		return moduleId;
	}	
	
	public void setModulePosition(int modulePosition) {
		this.modulePosition = modulePosition;
	}
	
	public int getDisplayPosition() {
		// Module positions are 0-based; display adds 1, e.g. position 0 shows as 1.
		return modulePosition+1;
	}
	
	public int getInternalPosition() {
		return internalPosition;
	}
	
	public void setModuleName(String name) {
		moduleName = name;
	}
	
	public void setModuleId(String id) {
		moduleId = id;
	}
	
	public int getType()
	{
		// Masks off the promoted flag in bit 16 and above, e.g. a stored type of 65538 (2 | 1<<16)
		// reads as 2.
		return type & 0xFFFF;
	}
	
	public boolean isPromoted()
	{
		// True when bit 16 was set by markPromoted or came in with the parsed type.
		return (type & (1<<16)) != 0;
	}
	
	public void markPromoted()
	{
		type |= (1<<16);
	}
	
	public boolean isBanner()
	{
		return exType != null && exType.equals("banner");
	}
	
	public int getAction()
	{
		return action;
	}
	
	public String getPId()
	{
		return pId;
	}
	
	public void setPId(String pid)
	{
		pId = pid;
	}
	
	public String getSTag()
	{
		return sTag;
	}
	
	public String getTopic() {
		return topic;
	}
	
	public void setTopic(String topic) {
		this.topic = topic;
	}
	
	public DAEvent getDaShow() {
		return daShow;
	}
	
	public DAEvent getDaClick() {
		return daClick;
	}
	
	public void setDaClick(DAEvent daClick) {
		this.daClick = daClick;
	}
	
	public String getCoverUrl()
	{
		// An ad's image URL overrides cover.
		return adItem != null ? adItem.getImgURL() : cover;
	}
	
	public String getLogo() {
		return logo;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getHintUrl() {
		return hintUrl;
	}
	
	public boolean isAboveAd() {
		return aboveAd == 1;
	}
	
	public void setHintUrl(String hinturl)
	{
		hintUrl = hinturl;
	}
	
	public SubCenterCategory[] getChildren()
	{
		return children;
	}

	public String[] getTopItems()
	{
		return topItems;
	}

	public String getTopItemsJoined() {
		// Joins items with no separator, e.g. {"a","b"} gives "ab"; null when topItems is null,
		// while an empty array gives an empty string.
		StringBuilder s = null;

		if (this.topItems != null) {
			s = new StringBuilder();

			for (String item : topItems) {
				s.append(item);
			}
		}
		return s != null ? s.toString() : null;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getCount() {
		return count;
	}

	public String getDiscount() {
		return discount;
	}

	public int getPrice() {
		return price;
	}

	public int getSubscribed() {
		return subscribed;
	}

	public int getTotalValue() {
		return totalValue;
	}

	public String getTimes() {
		return times;
	}
	
	public String getLabels() {
		return labels;
	}
	/**
	 * Raw JSON array text from the labels key, or null when it was absent or empty.
	 */
	private String labels;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(desc);
		dest.writeInt(type);
		dest.writeInt(action);
		dest.writeString(pId);
		dest.writeString(sTag);
		dest.writeString(cover);
		dest.writeString(logo);
		dest.writeString(url);
		dest.writeString(hintUrl);
		dest.writeInt(aboveAd);
		dest.writeString(exType);
		dest.writeInt(fromAd ? 1 : 0);
		dest.writeInt(reserved);
		dest.writeString(title);
		dest.writeString(style);
		dest.writeInt(mode);
		dest.writeInt(haveNew);
		dest.writeString(persons);
		dest.writeString(times);
		dest.writeString(pic);
		dest.writeInt(head);	
		dest.writeString(spLink);
		dest.writeString(content);
		dest.writeString(author);
		// -1 encodes a null array so the reader can tell null from empty.
		if ( children == null ) dest.writeInt(-1);
		else 
		{
			dest.writeInt(children.length);
			dest.writeTypedArray(children, flags);
		}
		dest.writeString(popTemplate);
		dest.writeString(popWords);
		if ( topItems != null ) 
		{
			dest.writeInt(topItems.length);
			dest.writeStringArray(topItems);
		} else
			dest.writeInt(-1);
		dest.writeString(template);
		
		dest.writeInt(baoyueType);
		dest.writeInt(count);
		dest.writeString(discount);
		dest.writeInt(price);
		dest.writeInt(subscribed);
		dest.writeInt(totalValue);
		
		dest.writeInt(modulePosition);
		dest.writeInt(internalPosition);
		dest.writeString(specialEntryId);
		writeFlag(dest,fromPush);
		
		dest.writeString(labels);
		// writeParcelable accepts null DA events, which read back as null.
		dest.writeParcelable(daShow, flags);
		dest.writeParcelable(daClick, flags);
	}

	/**
	 * Used by Android to rebuild entries, including the nested children read through
	 * readTypedArray.
	 */
	public static final Parcelable.Creator<SubCenterCategory> CREATOR = new Parcelable.Creator<SubCenterCategory>()
	{

		@Override
		public SubCenterCategory createFromParcel(Parcel source) {
			return new SubCenterCategory(source);
		}

		@Override
		public SubCenterCategory[] newArray(int size) {
			return new SubCenterCategory[size];
		}
	};
	private boolean readFlag(Parcel in) {
		// Any non-zero byte reads as true.
		return in.readByte() == 0 ? false:true;
	}
	
	private void writeFlag(Parcel out,boolean v) {
		out.writeByte((byte)(v ? 1:0));
	}
}
