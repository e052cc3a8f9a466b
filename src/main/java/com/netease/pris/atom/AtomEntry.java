package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.ad.document.AdItem;
import com.netease.net.cache.CacheManager;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.book.BookAtom;
import com.netease.pris.atom.book.BookReviews;
import com.netease.pris.atom.book.CatalogAtom;
import com.netease.pris.atom.data.ImageInfo;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.cache.BookDao;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.protocol.ProtocolUrls;
import com.netease.pris.template.ImageUrls;
import com.netease.service.task.ServiceFacade;
import com.netease.xml.AtomAttribute;
import com.netease.xml.AtomElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻item
 *
 */
public class AtomEntry extends AtomElement implements Comparable<Object>{

	private int flags = 2;

	private int rank = -1;

	private String sourceUrl;

	private int position;

	/**
	 * 订阅信息
	 */
	private Subscribe subscribeInfo;

	private long lastModified;

	//Values kept after reset, when the book node is released
	private long defaultTime = 0;

	private int defaultBookKind = 2;
	private int defaultBookFlag = 0;
	private int defaultBookSubStatus = -1;
	private int defaultBookMode = 0;
	private String defaultBookStatus = null;
	private String defaultAuthor = null;

	private long bookUpdateTime;
	private int bookStatus;
	private long bookExtra;
	private String bookAuthorId;
	private String bookCoverId;
	private int bookFlags;
	private String bookSubtitle;

	//////////////////////
	//
	// for protocol information read from xml for all entries
	//
	//////////////////////
	AdItem adItem;
	AtomElement entryId;
	AtomElement title;
	AtomElement subtitle;
	LinkedList<Link> links;

	//Used to fetch category information
	AtomElement category;
	UpdatedElement updated;
	SpecialElement special;

	AtomElement images;
	AtomElement content;
	AtomElement zhuanti;

	AtomElement specialImage;

	List<ImageCategoryElement> imageCategories;

	/** Status element, holds assess, image count and type */
	AtomElement status;

	MblogExtraNode mblogExtra;
	/**
	 * Element of author with name
	 */
	AtomElement author;
	ImageThumbnailNode imageThumbnail;

	/** Mblog content */
	MblogElement mblog;

	BookAtom book;

	AtomElement source;

	/** Artist element */
	AtomElement artist;

	/** Article type element */
	AtomElement articleType;

	///////////////////////
	//
	// for extension fields
	//
	//////////////////////

	AssessElement assess;
	RankingElement ranking;
	SubscribeNode subscribe;
	FavoriteElement favorite;

	EntryStatusElement entryStatus;

	/** Detail information */
	AtomElement detail;

	/** Catalog of the book */
	CatalogAtom catalog;

	/** Book REVIEW node */
	BookReviews bookReviews;

	/** Book baoyue node */
	AtomElement baoyue;

	/** Book free baoyue node */
	AtomElement freeBaoyue;

	/** Book freeread node */
	AtomElement freeRead;

	/** Book labels node */
	AtomElement labels;

	/** latest reply aid */
	AtomElement latestAid;

	/** Entry drop down logo */
	AtomElement logo;

	/** Entry slogan*/
	AtomElement slogan;

	/** Entry related entry info*/
	AtomElement related;

	AtomElement web;

	/** Best comments */
	AtomElement bestComments;

	/** Tips */
	AtomElement tips;

	/** Node for group related entry */
	AtomElement group;

	/** Node for zhuanlan bump */
	AtomElement bump;

	/** Node for feed sub_status */
	AtomElement insertSubStatus;

	/** Node for customization */
	AtomElement customization;

	/** Node for video duration */
	AtomElement videoDuration;

	/** Node for top tips */
	AtomElement topInfo;

	/**
	 * Constructor
	 */
	public AtomEntry() {
		super("entry");
		super.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		super.setAttribute("xmlns:pris", "http://feeds.example/ns/1.0");
	}

	/**
	 * @param element
	 */
	public AtomEntry(AtomElement element) {
		super(element);
		super.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		super.setAttribute("xmlns:pris", "http://feeds.example/ns/1.0");
	}

	/**
	 * @see com.netease.xml.AtomElement#setAttribute(java.lang.String, java.lang.String)
	 */
	@Override
	public void setAttribute(String key, String value) {
        if (key.startsWith("x")) {
        	//Attributes starting with "x" are ignored, the namespaces are set in the constructors
        	return;
        }

        super.setAttribute(key, value);
	}

	/**
	 * @see com.netease.xml.AtomElement#copyFrom(com.netease.xml.AtomElement)
	 */
	@Override
	public void copyFrom(AtomElement node) {
		if (node != null && node != this) {
			setReset(false);

			//Clear the links
			if (links != null) {
				links.clear();
			}

			//Clear the imageCategories
			if (imageCategories != null) {
				imageCategories.clear();
			}

			synchronized (this) {
		        super.copyFrom(node);
			}
		}
	}

	/** fast access to latest reply aid field */
	public String getLatestAid() {
	    return latestAid != null ? latestAid.getText() : null;
	}

	/**
	 * @param name
	 * @param value
	 * @return
	 */
	@Override
	public AtomElement createChild(String name, String value) {

		AtomElement ret = new AtomElement(name, value);
		if (!TextUtils.isEmpty(name)) {
			switch (name.charAt(0)) {
			case 'c':
				if (name.equals("content")) {
					content = ret;
				} else if (name.equals("category")) {
					category = ret;
				}  else if (name.equals("catalog")) {
					catalog = new CatalogAtom();
					ret = catalog;
				}
				break;
			case 'a':
				if (name.equals("author")) {
					author = ret;
				} else if (name.equals("ar")) {
					artist = ret;
				} else if (name.equals("articleType")) {
					articleType = ret;
				}
				break;
			case 'l':
				if (name.equals("link")) {
					ret = new Link();

					addLink((Link)ret);
				} else if (name.equals("latestaid")) {
					latestAid = ret;
				} else if (name.equals("logo")) {
					logo = ret;
				} else if (name.equals("labels")) {
					labels = ret;
				}
				break;
		    case 'i':
		        if (name.equals("id")) {
		        	entryId = ret;
		        } else if (name.equals("images")) {
		        	images = ret;
		        } else if (name.equals("insertSubStatus")) {
		        	insertSubStatus = ret;
		        }
		        break;
		    case 'u':
		        if (name.equals("updated")) {
		        	updated = new UpdatedElement();
		        	ret = updated;
		        }
		        break;
		    case 't':
		        if (name.equals("title")) {
		        	title = ret;
		        } else if (name.equals("tips")) {
		        	tips = ret;
		        }
		        break;
		    case 's':
		    	if (name.equals("status")) {
		    		status = ret;
		    	} else if (name.equals("specialImg")) {
		    		specialImage = ret;
		    	} else if (name.equals("subtitle")) {
		    		subtitle = ret;
		    	} else if (name.equals("source")) {
		    		source = ret;
		    	} else if (name.equals("slogan")) {
		    		slogan = ret;
		    	}
		    	break;
		    case 'g':
		    	if (name.equals("group")) {
		    		group = ret;
		    	}
		    	break;
		    case 'f':
			    if (name.equals("freeBaoyue")) {
			    	freeBaoyue = ret;
			    } else if (name.equalsIgnoreCase("freeRead")) {
			    	freeRead = ret;
			    }
		    	break;
		    case 'r':
		    	if (name.equals("related")) {
		    		related = ret;
		    	}
		    	break;
		    case 'w':
		    	if (name.equals("web")) {
		    		web = ret;
		    	}
		    	break;
		    case 'b':
		    	if (name.equals("bestComments")) {
		    		bestComments = ret;
		    	} else if (name.equals("baoyue")) {
		    		baoyue = ret;
		    	}
		    	break;
		    case 'v':
		    	if (name.equals("video_duration")) {
		    		videoDuration = ret;
		    	}
		    	break;
		    case 'z':
		    	if (name.equals("zhuanti")) {
		    		zhuanti = ret;
		    	}
		    	break;
		    case 'p':
		    	if (name.length() > 5 && name.startsWith("pris:")) {
		    		switch (name.charAt(5)) {
		    		case 'a':
		    			if (name.equals("pris:assess")) {
		    				assess = new AssessElement();
		    				ret = assess;
		    			}
		    			break;
		    		case 'r':
		    			if (name.equals("pris:ranking")) {
		    				ranking = new RankingElement();
		    				ret = ranking;
		    			}
		    			break;
		    		case 'e':
		    			if (name.equals("pris:entry_status")) {
		    				entryStatus = new EntryStatusElement();
		    				ret = entryStatus;
		    			}
		    			break;
		    		case 's':
		    			if (name.equals("pris:subscribe")) {
		    				subscribe = new SubscribeNode();
		    				ret = subscribe;
		    			} else if (name.equals("pris:special")) {
		    				special = new SpecialElement();
		    				ret = special;
		    			}
		    			break;
		    		case 'f':
		    			if (name.equals("pris:favorite")) {
		    				favorite = new FavoriteElement();
		    				ret = favorite;
		    			}
		    			break;
		    		case 'd':
		    			if (name.equals("pris:detail")) {
		    				detail = ret;
		    				//The detail element is not added as a child
		    				return detail;
		    			}
		    			break;
		    		case 'b':
		    			if (name.equals("pris:book")) {
		    				book = new BookAtom();
		    				ret = book;
		    			} else if (name.equals("pris:bookreviews")) {
		    				bookReviews = new BookReviews();
		    				ret = bookReviews;
		    			} else if (name.equals("pris:bump")) {
		    				bump = ret;
		    			}
		    			break;
		    		case 'm':
		    			if (name.equals("pris:mblog")) {
		    				mblog = new MblogElement();
		    				ret = mblog;
		    			} else if (name.equals("pris:mblog_extra")) {
		    			    mblogExtra = new MblogExtraNode();
		    			    ret = mblogExtra;
		    			}
		    			break;
		    		case 't':
		    			if (name.equals("pris:topinfo")) {
		    				topInfo = ret;
		    			}
		    			break;
		    		case 'i':
		    			if (name.equals("pris:image_category")) {
				    		ImageCategoryElement imageCategory= new ImageCategoryElement();
				    		ret = imageCategory;
				    		addImageCategory(imageCategory);
				    	} else if (name.equals("pris:image_thumbnail")) {
				    		imageThumbnail = new ImageThumbnailNode();
				    		ret = imageThumbnail;
				    	}
		    			break;
		    		case 'c':
		    			if (name.equals("pris:customization")) {
		    				customization = ret;
		    			}
		    			break;
		    		}
		    	}
		    	break;
			}
		}

		if (value != null) {
			ret.setText(value);
		}

		return addChild(ret);
	}

	private void addImageCategory(ImageCategoryElement imageCategory) {
		if (imageCategories == null) {
			imageCategories = new LinkedList<ImageCategoryElement>();
		}

		imageCategories.add(imageCategory);
	}

	public void addLink(Link l) {
		if(links == null) {
			links = new LinkedList<Link>();
		}

		links.add(l);
	}

	public AtomElement getDetailEntry() {
		return detail;
	}

	/**
	 * Clears the link, keeping only its href attribute, so that
	 * the link can be saved again after reset
	 * @param link
	 */
	private void writeLinkHref(Link link) {
		if (link != null) {
			String href = link.getHref();
			link.clear();

			if (href != null) {
				link.setAttribute("href", href);
			}
		}
	}

	/**
	 * reclaim memory of all attributes and fields, but retain
	 * the main links and the book values read before
	 */
	public void reset() {
		if (!isReset()) {
			setReset(true);

			//these links are still needed after reset, like when adding something to favorites
			Link conver = this.getLinkByType(LinkType.EConver);
			Link preview = this.getLinkByType(LinkType.EConverThumbnail);
            Link alternate = this.getLinkByType(LinkType.EAlernate);
			Link sample = this.getLinkByType(LinkType.EBookSample);
			Link original = this.getLinkByType(LinkType.EBookOriginal);
			Link catalog = this.getLinkByType(LinkType.EBookTocCatalog);
			Link payInfo = this.getLinkByType(LinkType.EBookPayInfo);
			Link buyInfo = this.getBuyHardCopyLink();

			//
			//Used to avoid reading data from scratch
			//
			setSavedSubscribed(isSubscribed());
			defaultTime = getBookTimeValue();
			defaultBookKind = getBookKind();
			defaultBookMode = getBookMode();
			defaultBookFlag = getBookFlag();
			defaultBookSubStatus = getBookSubStatus();
			defaultBookStatus = getBookStatus();
			defaultAuthor = getAuthorName();

			bookUpdateTime = getBookUpdateTime();
			bookStatus = getBookStatusCode();
			bookExtra = getBookExtra();
			bookAuthorId = getBookAuthorId();
			bookCoverId = getBookCoverId();
			bookFlags = getBookFlags();
			bookSubtitle = getBookSubtitleText();

			super.clear();

			author = null;
			category = null;
			links = null;
			imageCategories = null;
			updated = null;
			assess = null;
			ranking = null;
			subscribe = null;
			favorite = null;
			mblog = null;
			detail = null;
			book = null;
			bookReviews = null;
			this.catalog = null;

			//
			writeLinkHref(conver);
			writeLinkHref(preview);
			writeLinkHref(alternate);

			////////////////
			//
			// save links
			//
			///////////////
			addLink(conver);
			addLink(preview);
			addLink(alternate);
			addLink(sample);
			addLink(original);
			addLink(catalog);
			addLink(payInfo);
			addLink(buyInfo);
		}
	}

	public void setSubscribe(Subscribe sub) {
		this.subscribeInfo = sub;
	}

	/**
	 * @return Returns the updated.
	 */
	public UpdatedElement getUpdated() {
		return updated;
	}

	public AtomElement getContentEntry() {
		return content;
	}

	public AssessElement getAssessEntry() {
		return assess;
	}

	public void setAssessEntry(AssessElement assess) {
	    this.assess = assess;
	}

	/**
	 * @return
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * @param rank
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setFlag40(boolean isDefault) {
		if (isDefault) {
			flags |= 0x40;
		} else {
			flags &= ~0x40;
		}
	}

	public boolean isFlag100() {
		return (flags & 0x100) != 0;
	}

	public void setFlag100(boolean isSpecial) {
		if (isSpecial) {
			flags |= 0x100;
		} else {
			flags &= ~0x100;
		}
	}

	public boolean isSourceSubscribed() {
		return (flags & 0x200) != 0;
	}

	public void setSourceSubscribed(boolean sourceSubscribed) {
		if (sourceSubscribed) {
			flags |= 0x200;
		} else {
			flags &= ~0x200;
		}
	}

	public boolean isOffline() {
		return (flags & 0x10) != 0;
	}

	public int getPosition(){
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setOffline(boolean offline) {
		if (offline) {
			flags |= 0x10;
		} else {
			flags &= ~0x10;
		}
	}

	public boolean hasSpecialTopic() {
		return getLinkByType(LinkType.ESpecialTopic) != null;
	}

	public boolean isRead() {
		return (flags & 1) != 0;
	}

	public void setRead(boolean read) {
		if (read) {
			flags |= 1;
		} else {
			flags &= ~1;
		}
	}

	public boolean isNeedUpdate() {
		return (flags & 2) != 0;
	}

	public void setNeedUpdate(boolean needUpdate) {
		if (needUpdate) {
			flags |= 2;
		} else {
			flags &= ~2;
		}
	}

	private void setReset(boolean reset) {
		if (reset) {
			flags |= 8;
		} else {
			flags &= ~8;
		}

	}

	public boolean isReset() {
		return (flags & 8) != 0;
	}

	private void setSavedSubscribed(boolean isSubscribed) {
		if (isSubscribed) {
			flags |= 0x20;
		} else {
			flags &= ~0x20;
		}

	}

	private boolean isSavedSubscribed() {
		return (flags & 0x20) != 0;
	}

	public boolean isFlag4() {
		return (flags & 4) != 0;
	}

	public void setFlag4(boolean isPrivate) {
		if (isPrivate) {
			flags |= 4;
		} else {
			flags &= ~4;
		}
	}

	/**
	 * @return the sourceUrl
	 */
	public String getSourceUrl() {
		return sourceUrl;
	}

	public boolean hasEntryId() {
		return entryId != null;
	}

	/** Get element of image thumbnail */
	public ImageThumbnailNode getImageThumbnail() {
		return imageThumbnail;
	}

	/** Get element of images */
	public String[] getImages() {
		if (images == null) return null;
		List<AtomElement> postList = images.getChildren();
		if (postList == null || postList.size() <= 0) return null;
		int postNum = postList.size();
		String imageList[] = new String[postNum];
		for (int i =  0; i < postNum; ++i)
		{
			imageList[i] = postList.get(i).getText();
		}

		return imageList;
	}

	public boolean hasContent() {
		return content != null;
	}

	/** if this entry contains title field */
	public boolean hasTitle() {
		return title != null;
	}

	/** if this entry contains updated field */
	public boolean hasUpdated() {
		return updated != null;
	}

	/** if this entry contains image categories */
	public boolean hasImageCategories() {
		return imageCategories != null && imageCategories.size() > 0;
	}

	/** if this entry has assess field */
	public boolean hasAssess() {
		return assess != null;
	}

	/** If this entry has ranking information */
	public boolean hasRanking() {
		return ranking != null;
	}

	/** If this entry has entryStatus element */
	public boolean hasEntryStatus() {
		return entryStatus != null;
	}

	/** If this entry has busniess customization */
	public boolean isSelfCustomized() {
		if (customization != null && "1".equals(customization.getAttribute("self"))) {
			BlogSource type = getCustomizationType();
			switch (type) {
			case SinaMblog:
			case NetEaseMblog:
			case YoudaoNote:
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	public boolean hasCustomization() {
		return customization != null;
	}

	/** Get entry title */
	public String getTitleText() {
		return hasTitle() ? title.getText() : (subscribeInfo != null ? subscribeInfo.getTitle() : null);
	}

	/** Get entry tips */
	public String getTips() {
		return tips != null ? tips.getText() : null;
	}

	/** Get entry id, either from id field or from the subscribe information */
	public String getEntryId() {
		return hasEntryId() ? entryId.getText() : (subscribeInfo != null ? subscribeInfo.getId() : null);
	}

	/** Get entry summary */
	public String getSummary() {
		if (zhuanti != null) {
			return zhuanti.getAttribute("more");
		}

		AtomElement summaryElement = this.getChild("summary");
		return (summaryElement != null) ? summaryElement.getText() : null;
	}

	public Subscribe getSubscribeInfo() {
		return subscribeInfo != null ? subscribeInfo : new Subscribe(this);
	}

	/** Get entry content text, content field in general atoms */
	public String getContentText() {
		return hasContent() ? content.getText() : null;
	}

	/** Get entry content type, content type field in general atoms */
	public String getContentType() {
		return hasContent() ? content.getAttribute("type") : null;
	}

	/**
	 * Set content
	 * @param text
	 */
	public void setContent(String text) {
		if (content != null) {
			content.setText(text);
		} else {
			createChild("content", text);
		}
	}

	/** If this entry a mblog insert feed and need pris:bump node refresh*/
	public boolean isInsertSub() {
		return insertSubStatus != null ? "1".equals(insertSubStatus.getText()) : false;
	}

	/** Get entry update value */
	public String getUpdatedValue() {
		return hasUpdated() ? updated.getValue() : null;
	}

	/** Get entry assess count */
	public int getAssessCount() {
		return status != null ? status.getIntAttribute("assess", 0) : 0;
	}

	/** Get number of images for entry */
	public int getImgCount() {
		return status != null ? status.getIntAttribute("imgs", 0) : 0;
	}

	/** Get entry type from status node */
	public int getEntryType() {
		return status != null ? status.getIntAttribute("type", 0) : 0;
	}

	/** Get image info from entry slogan */
	public ImageInfo getImageInfo() {
		if (slogan != null) {
			AtomElement bv = slogan.getChild("bv");

			return (bv != null) ? AtomFeed.parseImage(bv) : null;
		} else {
			return null;
		}
	}

	/** Get entry special image info  */
	public String getSpecialImage() {
		return specialImage != null ? specialImage.getText() : null;
	}

	/** Get href for logo link */
	public String getLogoHref() {
		return logo != null ? logo.getAttribute("href") : null;
	}

	/** Get group id */
	public int getGroupId() {
		return group != null ? group.getIntAttribute("id", 0) : 0;
	}

	/** Get group name */
	public String getGroupName() {
		return group != null ? group.getAttribute("name") : null;
	}

	/** Get entry assess total */
	public int getAssessTotal() {
		return hasAssess() ? assess.getTimes() : 0;
	}

	public int getGTimes() {
		return hasAssess() ? assess.getIntAttribute("gtimes", 0) : 0;
	}

	/** Get entry assess string like "顶73踩2" */
	public String getAssessString() {
		return hasAssess() ? assess.getText() : null;
	}

	/** Get entry new comment url */
	public String getNewCommentUrl() {
		Link newComment = getLinkByType(LinkType.ECommentNew);
		return newComment != null ? newComment.getHref() : null;
	}

	/** Get entry updated time string from ranking info */
	public String getUpdatedTime() {
		return hasRanking() ? ranking.getUpdatedTime() : null;
	}

	/** Get entry value from ranking information */
	public double getRankingValue() {
		return hasRanking() ? ranking.getRankingValue() : 0;
	}

	/** Get entry subscribe name */
	public String getSubscribeName() {
		return subscribe != null ? subscribe.getName() : null;
	}

	/** Set subscribe state */
	public void setSubscribeState(SubscribeState state) {
		if (isReset()) {
			setSavedSubscribed(state == SubscribeState.ESubscribed);
		} else {
			if (subscribe != null) {
				AtomAttribute state1 = subscribe.getAttributeNode("subscribed");
				if (state1 == null) {
					subscribe.setAttribute("subscribed", (state == SubscribeState.ESubscribed) ? "1" : "0");
				} else {
					state1.setValue((state == SubscribeState.ESubscribed) ? "1" : "0");
				}
			} else {
				appendChild("pris:subscribe");
				subscribe.setAttribute("subscribed", (state == SubscribeState.ESubscribed) ? "1" : "0");
			}
		}

		if (state != SubscribeState.ESubscribed) {
			setOffline(false);
			setPosition(0);
		}
	}

	public boolean isSubscribed() {
		boolean subscribed = false;

		if (subscribe != null) {
			subscribed = (subscribe.getSubscribeState() == SubscribeState.ESubscribed);
		} else if (isReset()) {
			subscribed = isSavedSubscribed();
		}
		return subscribed;
	}

	/** A book: the entry carries a pris:book element. */
	public boolean isBook() {
		return book != null;
	}

	/** A subscription source: the entry carries a pris:subscribe element. */
	public boolean isSource() {
		return subscribe != null;
	}

	/** The pris:subscribe element's from attribute; 0 when there is none. */
	public int getSubscribeFrom() {
		return subscribe != null ? subscribe.getIntAttribute("from", 0) : 0;
	}

	public boolean hasSubscribeHref() {
		boolean ret = false;

		if (subscribe != null && (ret = subscribe.getAttribute("href") != null) == true) {
			return ret;
		}

		if (getLinkHref(LinkType.EAlernate) == null && customization != null) {
			if (customization != null && customization.getAttributeNode("sub_href") != null) {
				ret = true;
			}
		}

		return ret;
	}

	/** Get entry subscribe count */
	public int getSubscribeCount() {
		return subscribe != null ? subscribe.getTimes() : 0;
	}

	/** Get entry subscribe text1 */
	public String getSubscribeText1() {
		return subscribe != null ? subscribe.getAttribute("text1") : null;
	}

	/** Get entry subscribe text2 */
	public String getSubscribeText2() {
		return subscribe != null ? subscribe.getAttribute("text2") : null;
	}

	/** Get bump button href */
	public final String getBumpHref() {
		return bump != null ? bump.getAttribute("href") : null;
	}

	/** Get bump bump times */
	public final int getBumpTimes() {
		return bump != null ? bump.getIntAttribute("times", 0) : 0;
	}

	/** bump button status */
	public int getBumpStatus() {
		return bump != null ? bump.getIntAttribute("status", 0) : 0;
	}

	public final FavoriteState getFavoriteState() {
	    return favorite != null ? favorite.getFavoriteState() : FavoriteState.EUnFavorite;
	}

	/** set favorite collected status */
	public void setFavorite(boolean b) {
	    if (favorite == null) {
	        appendChild("pris:favorite");
	    }
	    if (favorite != null) {
	        AtomAttribute collected = favorite.getAttributeNode("collected");
	        if (collected != null) {
	            collected.setValue(b ? "1" : "0");
	        } else {
	            favorite.setAttribute("collected", b ? "1" : "0");
	        }
	    }
	}

	public int getEntryKind() {
		EntryType type = getEntryTypeValue();
		switch (type) {
		case EOicture:
		case EAlbum:
		case EIStyle:
			return 512;
		case EVideo:
		case EAudio:
			return 2048;
		case EMBlog:
			return 1024;
		case EBook:
		case EMagazine:
			return 4096;
		case EDailBest:
			return 32768;
		default:
			break;
		}

		return 256;
	}

	/** if the entry is mblog type */
	public boolean isMblog() {
		return getEntryKind() == 1024;
	}

	/** Whether if this entry is a book like style entry */
	public boolean isBookLike() {
		return isLocalBook() || getEntryKind() == 4096;
	}

	public boolean isMagazineStyle() {
		return entryStatus != null ? "mag".equals(entryStatus.getStyle()) : false;
	}

	/** If this entry is a local book */
	public boolean isLocalBook() {
		boolean isLocalBook = false;

		if (subscribeInfo != null) {
			isLocalBook = subscribeInfo.isLocalBook();
		} else {
			BlogSource type = getCustomizationType();
			switch (type) {
				case BaiduWenku:
				case SinaIAsk:
					isLocalBook = true;
					break;
			}
		}

		return isLocalBook;
	}

	public boolean isPdfFormat() {
		Link link = getSampleOrOriginal();
		if (link != null) {
			String mime = link.getMime();
			if (mime != null && MimeType.PDF.equals(MimeType.get(mime))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks both the MIME type and the encoding of the book link
	 */
	public boolean isFormatG() {
		Link link = getSampleOrOriginal();
		return link != null && MimeType.FORMAT_G.toString().equals(link.getMime()) && MimeType.ENCODING_G.toString().equals(link.getSubMime());
	}

	public boolean isFormatL() {
		Link link = getSampleOrOriginal();
		if (link != null) {
			String mime = link.getMime();
			if (mime != null && MimeType.FORMAT_L.equals(MimeType.get(mime))) {
				return true;
			}
		}

		return false;
	}

	public boolean isFormatM() {
		Link link = getSampleOrOriginal();
		if (link != null) {
			String mime = link.getMime();
			if (mime != null && MimeType.FORMAT_M.equals(MimeType.get(mime))) {
				return true;
			}
		}

		return false;
	}

	/** Get entry type */
	public final EntryType getEntryTypeValue() {
		return hasEntryStatus() ? entryStatus.getEntryType() : (subscribeInfo != null ? subscribeInfo.getEntryStatus_Type() : EntryType.ENews);
	}

	/** Entry status text */
	public final String getEntryStatusText() {
		return hasEntryStatus() ? entryStatus.getText() : null;
	}

	/** Get ImageCategoryElement[] */
	public ImageCategoryElement[] getImageCategoryArray() {
		if (hasImageCategories()) {
			ImageCategoryElement[] ret = new ImageCategoryElement[imageCategories.size()];
			return imageCategories.toArray(ret);
		}

		return null;
	}

	private String getSourceField(String name) {
		String ret = null;

		if (source != null) {
			AtomElement e = source.getChild(name);
			ret = (e != null) ? e.getText() : null;
		}

		return ret;
	}

	/** Get source title */
	public String getSourceTitle() {
		String title = getSourceField("title");
		return title == null ? "" : title;
	}

	/** Get source id */
	public String getSourceId() {
		return getSourceField("id");
	}

	/** If this is a book review entry */
	public boolean isBookReview() {
		return "book_review".equals(getSourceField("type"));
	}

	/** Author name */
	public String getAuthorName() {
		if (author != null) {
			AtomElement name = author.getChild("name");
			if (name != null) {
				return name.getText();
			}
		}

		return defaultAuthor;
	}

	/** Author profile */
	public String getAuthorProfile() {
		if (author != null) {
			AtomElement profile = author.getChild("profile");
			if (profile != null) {
				return profile.getText();
			}
		}

		return null;
	}

	/** Singer for the entry */
	public String getArtist() {
		return (artist != null) ? artist.getText() : null;
	}

	public boolean isArticleTypeOne() {
		int type = (articleType != null) ? articleType.getIntValue(0) : 0;
		return (type == 1);
	}

	/** Mblog body of the entry */
	public String getMblogBody() {
	    return mblog != null ? mblog.getChildText("body") : null;
	}

	public String getMblogCreated() {
	    return mblog != null ? mblog.getChildText("created") : null;
	}

	public String getMblogSource() {
	    return mblog != null ? mblog.getChildText("source") : null;
	}

	public String getMblogImage() {
	    return mblog != null ? mblog.getChildText("image") : null;
	}

	/** get book title */
	public String getBookTitle() {
		return book != null ? book.getTitle() : null;
	}

	/** get book date */
	public Date getBookDate() {
		return book != null ? book.getDate() : null;
	}

	/** Get book id, for baoyue field */
	public String getReadBookId() {
		return getBookId(true);
	}

	/**
	 * @param checked
	 *      Test to make sure the baoyue validation
	 * @return
	 *      Return the bookid
	 */
	public String getBookId(boolean checked) {
		AtomElement node = baoyue;

		//Try to find the book id with b node
		if (node == null && book != null && book.getBaoyue() != null) {
			node = book.getBaoyue();
		}

		if (node != null) {
			AtomElement b = node.getChild("b");
			if (b != null) {
				if (checked && !isBookAccessValid(b)) {
					return null;
				}

				return b.getAttribute("id");
			}
		}

		return null;
	}

	public AtomElement getReadBookNode() {
		return baoyue != null ? baoyue.getChild("b") : null;
	}

	/**
	 * Get book id of the free baoyue node
	 */
	public String getFreeBookId() {
		String ret = null;

		if (freeBaoyue != null) {
			AtomElement bookNode = freeBaoyue.getChild("b");
			if (bookNode != null && isBookAccessValid(bookNode)) {
				ret = bookNode.getAttribute("id");
			}
		}

		return ret;
	}

	public String getFreeBookIdChecked(boolean check) {
		String ret = null;

		if (freeBaoyue != null) {
			AtomElement bookNode = freeBaoyue.getChild("b");
			if (bookNode != null && (!check || isBookAccessValid(bookNode))) {
				ret = bookNode.getAttribute("id");
			}
		}

		return ret;
	}

	public AtomElement getFreeBookNode() {
		return freeBaoyue != null ? freeBaoyue.getChild("b") : null;
	}

	/**
	 * Get book id free read
	 */
	public String getFreeReadBookId() {
		return freeRead != null ? getEntryId() : null;
	}

	/**
	 * @return
	 *      Get the free read node
	 */
	public AtomElement getFreeReadNode() {
		if (freeRead != null) {
			if (TextUtils.isEmpty(freeRead.getAttribute("bookId"))) {
				freeRead.setAttribute("bookId", getEntryId());
			}
			return freeRead;
		}
		return null;
	}

	private boolean isBookAccessValid(AtomElement bookNode) {
		boolean result = false;

		if (bookNode != null) {
			String nonce = bookNode.getAttribute("nonce");
			String info = bookNode.getAttribute("info");

			if (TextUtils.isEmpty(nonce) || TextUtils.isEmpty(info)) {
				return true;
			}

			String out = AuthEncoder.decode(nonce, info);
			try {
				JSONObject json = new JSONObject(out);
				String userId = json.optString("userId");
				String bookId = json.optString("bookId");

				if (ServiceFacade.getInstance().getUserName().equals(userId) && getEntryId().equals(bookId)) {
					result = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public boolean hasReadBook() {
		return !TextUtils.isEmpty(getReadBookId());
	}

	public boolean hasFreeBook() {
		return !TextUtils.isEmpty(getFreeBookId());
	}

	public boolean hasFreeRead() {
		return !TextUtils.isEmpty(getFreeReadBookId());
	}

	public long getBookLong() {
		return (book == null) ? 0 : book.getLongValue(0L);
	}

	public int getBookInt() {
		return (book == null) ? 0 : book.getIntValue(0);
	}

	public List<String> getLabels(){
	    if (labels != null) {
	        List<AtomElement> labelNodes = labels.getChildren();
	        if (labelNodes != null && labelNodes.size() > 0) {
	            List<String> out = new ArrayList<String>();
	            for (AtomElement e : labelNodes) {
	                if (!TextUtils.isEmpty(e.getText())) {
	                    out.add(e.getText());
	                }
	            }
	            return out;
	        }
	    }
	    return null;
	}

	public List<AtomEntry> getSpecialEntries() {
		return special == null ? null : special.getSpecials();
	}

	/** Get book subtitle */
	public String getBookSubtitle() {
		return (book == null) ? null : book.getSubtitle();
	}

	/** Get book's author */
	public String getBookAuthor() {
		return (book == null) ? null : book.getAuthor();
	}

	/** Get number of pages */
	public int getBookPages() {
		return (book == null) ? 0 : book.getPages();
	}

	/** Get number of chapters */
	public int getBookChapters() {
		return (book == null) ? 0 : book.getChapters();
	}

	/** Get number of words */
	public int getBookWords() {
		return (book == null) ? 0 : (int) book.getWords();
	}

	public int getBookImages() {
		return (book == null) ? 0 : book.getImages();
	}

	public int getBookKind() {
		return (book == null) ? defaultBookKind : book.getKind();
	}

	public int getBookMode() {
		return (book == null) ? defaultBookMode : book.getMode();
	}

	public int getBookPrice() {
		return (book == null) ? 0 : book.getPrice();
	}

	public int getBookDiscount() {
		return (book == null) ? 0 : book.getDiscount();
	}

	public int getBookRating() {
		return (book == null) ? 0 : book.getRating();
	}

	public String getBookIsbn() {
		return (book == null) ? "" : book.getIsbn();
	}

	public int getBookFlag() {
		return (book == null) ? defaultBookFlag : book.getFlag();
	}

	/** Get book sub status */
	public int getBookSubStatus() {
		return (book == null) ? defaultBookSubStatus : book.getSubStatus();
	}

	public int getBookCount() {
		return (book == null) ? 0 : book.getCount();

	}
	public String getBookStatus() {
		return (book == null) ? defaultBookStatus : book.getStatus();
	}

	public String getBookPublisher() {
		return (book == null) ? null : book.getPublisher();
	}

	public String getBookCover() {
		return (book == null) ? null : book.getCover();
	}

	public String getBookFormat() {
		return (book == null) ? null : book.getFormat();
	}

	public String getBookLanguage() {
		return (book == null) ? null : book.getLanguage();
	}

	public long getBookUpdateTime() {
		return (book == null) ? bookUpdateTime : book.getUpdateTime();
	}

	public boolean isBookFree() {
		return (book == null) ? false : book.isFree();
	}

	public boolean isBookOwned() {
		return (book == null) ? false: book.isOwned();
	}

	public boolean isBookComplete() {
		return (book == null) ? false : book.getCompleteFlag() == 1;
	}

	/** Get book status, bookrack information */
	public int getBookStatusCode() {
		return (book == null) ? bookStatus : book.getStatusCode();
	}

	/** Get book extra information */
	public long getBookExtra() {
		return (book == null) ? bookExtra : book.getExtra();
	}

	/** Get bookauthor id information */
	public String getBookAuthorId() {
		return (book == null) ? bookAuthorId : book.getAuthorId();
	}

	/** Get book cover id information */
	public String getBookCoverId() {
		return (book == null) ? bookCoverId : book.getCoverId();
	}

	/** If this book has sample */
	public boolean isBookSample() {
		return (book == null) ? false : book.hasSample();
	}

	/** Book flags information */
	public int getBookFlags() {
		return (book == null) ? bookFlags : book.getFlags();
	}

	/** Book sub title information */
	public String getBookSubtitleText() {
		return (book == null) ? bookSubtitle : book.getSubtitleText();
	}

	/** If this book has state element */
	public final boolean hasBookState() {
		return (book != null && book.hasState());
	}

	/** Get book state time */
	public final long getBookStateTime() {
		return book != null ? book.getStateTime() : -1;
	}

	/** Get book end time */
	public final long getBookEndTime() {
		return book != null ? book.getEndTime() : -1;
	}

	public boolean hasBookEnd() {
		return (book != null && book.hasEnd());
	}

	/** Start value for book progress */
	public long getBookStart() {
		return (book != null) ? book.getStart() : -1;
	}

	/** End value for book progress */
	public long getBookLimit() {
		return (book != null) ? book.getLimit() : -1;
	}

	/** The button is limited */
	public boolean isBookLimited() {
		return (book != null && book.isLimited());
	}

	/** The offset value */
	public long getBookOffset() {
		return (book != null) ? book.getOffset() : -1;
	}

	/** the remain information */
	public long getBookRemain() {
		return (book != null) ? book.getRemain() : -1;
	}

	public String getBookCode() {
		return (book == null) ? null : book.getCode();
	}

	public int getBookLevel() {
		return (book == null) ? 0 : book.getLevel();
	}

	/** Get book buy hard copy link */
	public Link getBuyHardCopyLink() {
		return (book == null) ? null : book.findLink(LinkType.EBookBuyHardCopy);
	}

	/** Get book time value */
	public long getBookTimeValue() {
		return (book != null && book.getTimeDate() != null) ? book.getTimeDate().getTime() : defaultTime;
	}

	/**
	 * @return
	 *      return latest time for book pay avaliable
	 */
	public long getMaxPayTime() {
		long ret = defaultTime;

		Link payInfo = getLinkByType(LinkType.EBookPayInfo);
		if (payInfo != null) {
			ret = Math.max(ret, payInfo.getUpdatedTime());
		}

		Link eBookOriginal = getLinkByType(LinkType.EBookOriginal);
		if (eBookOriginal != null) {
			ret = Math.max(ret, eBookOriginal.getUpdatedTime());
		}

		return ret;
	}

	/**
	 * If this entry has pay information
	 * @return
	 */
	public boolean hasPayInfo() {
		long ret = 0;

		Link payInfo = getLinkByType(LinkType.EBookPayInfo);
		if (payInfo != null) {
			ret = Math.max(0, payInfo.getUpdatedTime());
		}

		return ret > 0;
	}

	/**
	 * If the original link is free before its time
	 */
	public boolean isFreeForTime(long time) {
		Link original = getLinkByType(LinkType.EBookOriginal);
		if (original != null) {
			if (time < original.getUpdatedTime() && original.getIntAttribute("free", 0) == 1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * If this entry is an online serial book
	 */
	public boolean isSerialBook() {
		return (getBookKind() == 2
					&& getBookFlag() == 0)
					|| getBookKind() == 1;
	}

	/**
	 * if this entry is an online serial style book and with all chapter downloaded
	 */
	public boolean isSerialBookReady() {
		return (getBookKind() == 2
					&& getBookFlag() == 1);
	}

	/**
	 * if this entry is catalog only
	 */
	public boolean isCatalogOnly() {
		return hasTocCatalog() && !isSerialBookReady();
	}

	/**
	 * @return
	 *      if this entry has a link of TOC
	 */
	public boolean hasTocCatalog() {
		Link link = getLinkByType(LinkType.EBookTocCatalog);
		return link != null && link.getHref().length() > 0;
	}

	/** if this entry is not a image style book */
	public boolean isNotImageType() {
		return getBookSubStatus() != 3;
	}

	/** if this entry has book sub status 0 */
	public boolean isBookModeZero() {
		return getBookSubStatus() == 0;
	}

	/**
	 * To make sure if this entry is a special case
	 */
	public boolean isSpecialCase() {
		return getBookSubStatus() == 3 || getBookKind() == 1;
	}

	public boolean isMagazine() {
		return getEntryTypeValue() == EntryType.EMagazine;
	}

	public short getDownloadState() {
		int ret = 1;

		Link sample = getSampleOrOriginal();
		if (sample != null) {
			String mime = sample.getMime();
			String encoding = sample.getSubMime();
			//
			final boolean match = ProtocolUrls.matchesMimeType(mime, encoding);
			final boolean plugin = ProtocolUrls.matchesConfiguredMime(mime, encoding);
			if (!match) {
				return plugin ? (short)32 : (short)16;
			}
		}

		//get the latest BookLayout for each entry
		if (isSubscribed()) {
			BookLayout layout = BookDao.findBookRecord(ShareTextHelper.getContext(),
					ServiceFacade.getInstance().getUserName(),
					getEntryId());

			if (layout != null) {
				if (layout.ratio == -1.0F) {
					ret = 4;
				} else if (layout.ratio == -855.0F) {
					ret = 512;
				} else if (layout.ratio > 0 && layout.ratio < 100) {
					ret = 64;
				} else if (layout.ratio > -100 && layout.ratio < -1) {
					ret = 1024;
				} else if (layout.ratio == 100) {
					if (!isFreeForTime(layout.endOffset)
							&& (layout.height != 0 ||
									getBookFlag() != 1 ||
									getBookKind() != 2)) {
						if (layout.endOffset < getMaxPayTime()) {//the chapter not bought
							ret = 2;
						}
					} else {
						ret = 8;
					}
				} else {
					ret = 8;
				}
			} else {
				ret = 128;
			}
		}

		return (short)ret;
	}

	/**
	 * Download state, also checking that the local file exists
	 */
	public short getStatusFile() {
		short ret = getDownloadState();
		return (ret == (short) 1 && isSubscribed() && !new File(getLocalPath()).exists()) ? (short) 8 : ret;
	}

	public String getLocalPath(){
		String savePath;
		if (isPdfFormat()) {
			savePath = CacheManager.getBookDir()+getEntryId()+"/";
		} else if (isFormatL() || isFormatM()) {
			savePath = CacheManager.getBookDir() + "." + getEntryId() + "/";
		} else {
			Link sample = getSampleOrOriginal();
			String suffix = sample != null ? MimeType.getSuffix(sample.getMime()) : "";
			savePath = CacheManager.getBookDir()+getEntryId()+suffix;
		}
		return savePath;
	}

	/**
	 * Fetch the summary state information
	 * @return The SummaryView state
	 */
	public short getSummaryState() {
		int ret = 1;

		//get the latest BookLayout for each entry
		BookLayout layout = BookDao.findBookRecord(ShareTextHelper.getContext(),
				ServiceFacade.getInstance().getUserName(),
				getEntryId());

		if (layout != null) {
			if (isFreeForTime(layout.endOffset)
					//For online serial
					|| (layout.height == 0
								&& getBookFlag() == 1
								&& getBookKind() == 2)) {
				ret = 8;
			} else if (layout.endOffset < getMaxPayTime()) {
				ret = 2;
			}
		} else {
			ret = 128;
		}

		return (short)ret;
	}

	/**
	 * @return
	 */
	public int getVideoValue() {
		return (videoDuration != null) ? videoDuration.getIntAttribute("value", 0) : 0;
	}

	/**
	 * Category label
	 * @return
	 */
	public final String getCustomLabel() {
		return (category != null) ? category.getAttribute("label") : null;
	}

	public final int getCustomCount() {
		return (category != null) ? category.getIntAttribute("count", -1) : -1;
	}

	public boolean isCustomContent() {
		return (category != null) ? ("1".equals(category.getAttribute("iscustomcontent"))) : false;
	}

	public boolean hasSpecial() {
		return zhuanti != null;
	}

	public int getSpecialType() {
	    return zhuanti != null ? zhuanti.getIntAttribute("type", 0) : 0;
	}

	public String[] getTopInfoArray() {
		String[] infos = null;
		if(topInfo != null) {
			List<AtomElement> list = topInfo.getChildren();
			if (list != null) {
				infos = new String[list.size()];
				for(int i = 0; i < infos.length; i++) {
					infos[i] = list.get(i).getText();
				}
			}
		}
		return infos;
	}

	/**
	 * @param type
	 * 		Type of link to search for
	 * @return
	 * 		Return the link if find it
	 */
	public Link getLinkByType(LinkType type) {
		if (links != null) {
			for (Link l : links) {
				if (l != null && l.getRelType() == type) {
					return l;
				}
			}
		}
		return null;
	}

	public final String getLinkHref(LinkType type) {
		String url = null;

		if (adItem != null && type == LinkType.EConver) {
			//ad item has more priority to be the cover
			url = adItem.getImgURL();
		} else {
			if (zhuanti != null) {
				if (type == LinkType.EConver) {
					return zhuanti.getAttribute("cover");
				} else if (type == LinkType.ESubPreview) {
					return zhuanti.getAttribute("href");
				}
			}

			Link link = getLinkByType(type);
			url = (link != null) ? link.getHref() : null;
		}

		return url;
	}

	public Link getSampleOrOriginal() {
		Link link = null;

		//In serial books, the sample link is used first
		if (isSerialBook()) {
			link = getLinkByType(LinkType.EBookSample);
		}

		if (link == null) {
			link = getLinkByType(LinkType.EBookOriginal);
		}

		return link;
	}

	public static BlogSource parseCustomizationType(String type) {
		BlogSource ret = BlogSource.Normal;

		if (!TextUtils.isEmpty(type)) {
			switch (type.charAt(0)) {
				case 's':
					if (type.equals("sinamblog")) {
						ret = BlogSource.SinaMblog;
					} else if (type.equals("sinaiask")) {
						ret = BlogSource.SinaIAsk;
					}
					break;
				case 'n':
					if (type.equals("neteasemblog")) {
						ret = BlogSource.NetEaseMblog;
					}
					break;
				case 'y':
					if (type.equals("youdaonote")) {
						ret = BlogSource.YoudaoNote;
					} else if (type.equals("youdaoreader")) {
						ret = BlogSource.YoudaoReader;
					}
					break;
				case 'r':
					if (type.equals("rss")) {
						ret = BlogSource.RSS;
					}
					break;
				case 'w':
					if (type.equals("weixinpublic")) {
						ret = BlogSource.WeiXinPublic;
					}
					break;
				case 'q':
		    		if (type.equals("qqzone")) {
		    			ret = BlogSource.QQZone;
		    		}
		    		break;
		    	case 'g':
		    		if (type.equals("googlereader")) {
		    			ret = BlogSource.GoogleReader;
		    		}
		    		break;
				case 'b':
		    		if (type.equals("baiduwenku")) {
		    			ret = BlogSource.BaiduWenku;
		    		}
		    		break;


			}
		}

		return ret;
	}

	public String getCustomizationTypeName() {
		return customization != null ? customization.getAttributeOrDefault("type", null) : null;
	}

	public BlogSource getCustomizationType() {
		String type = null;

		//1. from customization
		if (customization != null) {
			type = customization.getAttributeOrDefault("type", null);
		}

		//2. from subscribe
		if (type == null && subscribeInfo != null) {
			return subscribeInfo.getCustomizationType();
		}

		return (AtomEntry.parseCustomizationType(type));
	}

	public String getCustomizationId() {
		String id = null;

		if (zhuanti != null) {
			id = zhuanti.getAttribute("times");
		} else if (customization != null) {
			id = customization.getAttributeOrDefault("id", null);
		}

		return id;
	}

	public String getSubHref() {
		return (customization != null) ? customization.getAttributeOrDefault("sub_href", null) : null;
	}

	public String getSearchHref() {
		return (customization != null) ? customization.getAttributeOrDefault("search_href", null) : null;
	}

	public String getDesc() {
		return (customization != null) ? customization.getAttributeOrDefault("desc", null) : null;
	}

	public AtomElement getDetailEntryNode() {
		return detail != null ? detail.getChild("entry") : null;
	}

	public void clearDetail() {
		detail = null;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object item) {
		if (!(item instanceof AtomEntry)) {
			return false;
		} else {
			if (((AtomEntry) item).getEntryId() == null || getEntryId() == null) {
				return false;
			} else {
				return getEntryId().equals(((AtomEntry) item).getEntryId());
			}
		}
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		String id = getEntryId();
		if (id != null) {
            return id.hashCode();
        } else {
            return super.hashCode();
        }
	}

	/**
	 * Set entry id
	 * @param id
	 */
	public void setEntryId(String id) {
		if (entryId != null) {
			entryId.setText(id);
		} else {
			createChild("id", id);
		}
	}

	/**
	 * Set collected attribute in favorite element
	 */
	public void setFavoriteCollected(boolean isCollected) {
		if (favorite == null) {
			createChild("pris:favorite", null);
		}

		AtomAttribute collected = favorite.getAttributeNode("collected");
		if (collected != null) {
			collected.setValue(isCollected ? "1" : "0");
		} else {
			favorite.setAttribute("collected", isCollected ? "1" : "0");
		}
	}

	/** Used to sort entries by rank */
	@Override
	public int compareTo(Object arg0) {
		return compareRank((AtomEntry)arg0);
	}

	public int compareRank(AtomEntry e) {
		if (rank < e.rank) {
			return -1;
		} else if (rank > e.rank) {
			return 1;
		} else {
			return 0;
		}
	}

	/** Set entry title */
	public void setTitle(String title) {
		if (this.title != null) {
			this.title.setText(title);
		} else {
			createChild("title", title);
		}
	}

	/** Get related entries @return; the entries with protocol structure */
	public List<AtomEntry> getRelatedEntries() {
		if (related == null) return null;

		List<AtomElement> relatedEntries = related.getChildren("entry");
		if (relatedEntries == null || relatedEntries.size() <= 0) return null;

		List<AtomEntry> entryList = new LinkedList<AtomEntry>();
		for (AtomElement element : relatedEntries) {
			entryList.add(new AtomEntry(element));
		}

		return entryList;
	}

	/** Get related web URL, PC version */
	public String getRelatedWeb() {
		if (related == null) return null;

		AtomElement pcWeb = related.getChild("web");
		return pcWeb != null ? pcWeb.getText() : null;
	}

	/** Get related web url, mobile version */
	public String getRelatedSweb() {
		if (related == null) return null;

		AtomElement sweb = related.getChild("sweb");
		return sweb != null ? sweb.getText() : null;
	}

	/** Get web url */
	public String getWeb() {
		return web != null ? web.getText() : null;
	}

	/** Get best comments */
	public String getBestComments() {
		return bestComments != null ? bestComments.getText() : null;
	}

	/**
	 * store the time of last modified
	 * @param lastModified
	 */
	public void setLastModified(long lastModified){
		this.lastModified = lastModified;
	}

	/**
	 * get the time of last modified
	 * @return
	 */
	public long getLastModified(){
		return lastModified;
	}

	public boolean hasFlag80() {
		return (flags & 0x80) != 0;
	}

	public String getTemplate() {
		return getLinkHref(LinkType.ETemplate);
	}

	/**
	 * @return
	 */
	public boolean hasAdItem() {
		return adItem != null;
	}

	/**
	 * Set AdItem
	 * @param adItem
	 */
	public void setAdItem(AdItem adItem) {
		this.adItem = adItem;
	}

	public AdItem getAdItem() {
		return adItem;
	}

	/** get cover thumbnail url */
	public String getCoverThumbnail() {
		String thumbnail = getLinkHref(LinkType.EConverThumbnail);
		if (isBookLike()) {
			return ImageUrls.encryptAes(thumbnail);
		}
		return thumbnail;
	}

	/**
	 * Get the url for entry conver, with the defined size information
	 * @param width
	 * 		desired width of the conver image
	 * @param height
	 * 		desired height of the conver image
	 * @return
	 *      conver url, in case adItem has preference, use the conver url there.
	 */
	public String getCoverUrl(int width, int height) {
		String url = null;

		if (adItem != null) {
			url = adItem.getImgURL();
		} else {
			url = getLinkHref(LinkType.EConver);
		}

		return ImageUrls.cutText(url, width, height);
	}

	/**
	 * get url of cover image for horizontal page
	 * @param width
	 * @param height
	 * @return
	 */
	public String getCoverUrlHorizontal(int width, int height) {
		String url = null;

		if (adItem != null) {
			url = adItem.getImgURL();
		} else {
			url = getLinkHref(LinkType.ECoverHorizontal);
			if (TextUtils.isEmpty(url)) {
				url = getLinkHref(LinkType.EConver);
			}
		}

		return ImageUrls.cutText(url, width, height);
	}

    public String getAlternateOpenHref() {
        String ret = null;
        Link link = getLinkByType(LinkType.EAlernate);
        if (link != null && "1".equals(link.getAttribute("open"))) {
            ret = link.getHref();
        }
        return ret;
    }
}
