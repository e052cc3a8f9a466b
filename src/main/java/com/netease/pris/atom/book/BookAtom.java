/*
 * Models one book entry as a tree node named "pris:book": createChild turns each parsed child tag
 * into a node, keeps well-known tags in typed fields and gathers "link" tags into a list. Every
 * child is also attached through addChild, so tags with no field can still be read with getChild.
 * The getters then read the text, numbers or attributes of those nodes and return a fixed default
 * when a tag is missing. release drops the fields and the link list before the base class releases
 * the rest of the tree.
 */
package com.netease.pris.atom.book;

import android.text.TextUtils;

import com.netease.xml.AtomElement;
import com.netease.pris.atom.Link;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.UpdatedElement;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public class BookAtom extends AtomElement {
	/**
	 * Each field holds the child most recently parsed under its tag name, or null if that tag
	 * never came; a repeated tag replaces the earlier one here, while the earlier node stays among
	 * the children.
	 */
	AtomElement translator;
	AtomElement publisher;
	/**
	 * Filled from the "date" tag as an UpdatedElement, so getDate can return a Date and not raw
	 * text.
	 */
	UpdatedElement date;
	AtomElement price;
	AtomElement nPrice;
	AtomElement wPrice;
	AtomElement nwPrice;
	AtomElement page;
	AtomElement binding;
	AtomElement isbn;
	AtomElement isDeleted;
	AtomElement vip;
	AtomElement openNews;
	AtomElement autoSubscribed;
	AtomElement autoFollow;
	AtomElement openComment;
	AtomElement theme;
	AtomElement payment;
	AtomElement integrity;
	AtomElement recommend;
	AtomElement payDesc;
	AtomElement keyName;
	AtomElement category;
	AtomElement categoryBy;
	AtomElement authorizer;
	AtomElement size;
	UpdatedElement updated;
	AtomElement latestSection;
	AtomElement allNeedBuy;
	/**
	 * Filled from the tag named "d" only; hasDuration and the duration getters read its "begin"
	 * and "end" attributes.
	 */
	AtomElement duration;
	AtomElement reduce;
	AtomElement share;
	/**
	 * Filled from the tag named "type", which isBookType tests for 1.
	 */
	AtomElement bookType;
	AtomElement style;
	AtomElement newPoints;
	AtomElement downloadTimes;
	AtomElement sharer;
	AtomElement sharerUserId;
    AtomElement privacy;
    AtomElement priceString;
    AtomElement recomContent;
	AtomElement words;
    AtomElement totalArticleCount;
    AtomElement section;//最新一章的信息
    AtomElement baoyue;

	/**
	 * Built on the first "link" tag and kept in document order; unlike the single fields it keeps
	 * every link.
	 */
	LinkedList<Link> links;

	public BookAtom() {
		super("pris:book");
	}

	@Override
	public AtomElement createChild(String name, String value) {

		// Lowercasing lets mixed-case tags match the lowercase literals below, so "nPrice" and
		// "nprice" both land in nPrice.
		name = name.toLowerCase();
		// The default node for any tag; only "date", "updated" and "link" swap it for a special
		// subclass below.
		AtomElement node = new AtomElement(name, value);
		// The guard avoids charAt(0) on an empty name; such a node is still added to the children.
		if (!TextUtils.isEmpty(name)) {
			// Switching on the first letter limits each tag to the few comparisons that share that
			// letter; a letter with no case leaves the tag unmapped.
			switch (name.charAt(0)) {
			case 'd':
				if (name.equals("date")) {
					// The node becomes an UpdatedElement, and the value argument is not passed to
					// its constructor.
					node = this.date = new UpdatedElement();
				} else if(name.equals("d")){
					this.duration = node;
				}else if(name.equals("downloadtimes")){
				    downloadTimes = node;
				}
				break;
			case 'n':
				if(name.equals("nprice")){
					this.nPrice = node;
				}else if(name.equals("nwprice")){
					this.nwPrice = node;
				}else if(name.equals("newpoints")){
	                this.newPoints = node;
	            }
				break;
			case 'w':
				if(name.equals("wprice")){
					this.wPrice = node;
				}else if (name.equals("words")) {
	                words = node;
	            }
				break;
			case 'b':
				if(name.equals("binding")){
					this.binding = node;
				}else if(name.equals("baoyue")){
				    this.baoyue = node;
				}
				break;
			case 'p':
				if(name.equals("page")){
					this.page = node;
				}else if(name.equals("publisher")){
					this.publisher = node;
				}else if(name.equals("price")){
					this.price = node;
				}else if(name.equals("payment")){
					this.payment = node;
				}else if(name.equals("paydesc")){
					this.payDesc = node;
				}else if (name.equals("privacy")) {
	                privacy = node;
	            }else if(name.equals("pricestring")){
	                priceString = node;
	            }
				break;
			case 's':
				if(name.equals("size")){
					this.size = node;
				}else if(name.equals("style")){
	                this.style = node;
	            }else if(name.equals("sharer")){
	                this.sharer = node;
	            }else if (name.equals("shareruserid")) {
	                this.sharerUserId = node;
	            } else if (name.equals("section")) {
	                this.section = node;
	            }else if(name.equals("share")){
					this.share = node;
				}
				break;
			case 't':
				if(name.equals("translator")){
					this.translator = node;
				}else if(name.equals("type")){
	                this.bookType = node;
	            }else if(name.equals("theme")) {
	                this.theme = node;
	            }else if(name.equals("totalarticlecount")){
                    this.totalArticleCount = node;
                }
				break;
			case 'u':
				if (name.equals("updated")) {
					// As with "date", the node is replaced by an UpdatedElement, which getUpdated
					// and getUpdateTime read.
					node = this.updated = new UpdatedElement();
				}
				break;
			case 'v':
				if(name.equals("vip")){
					this.vip = node;
				}
				break;
			case 'i':
				if(name.equals("isbn")){
					this.isbn = node;
				}else if(name.equals("integrity")){
					this.integrity = node;
				}else if (name.equals("isdeleted")) {
	                this.isDeleted = node;
	            }
				break;
			case 'o':
				if(name.equals("opennews")){
					this.openNews = node;
				} else if (name.equals("opencomment")) {
				    openComment = node;
				}
				break;
			case 'a':
				if(name.equals("authorizer")){
					this.authorizer = node;
				}else if(name.equals("allneedbuy")){
					this.allNeedBuy = node;
	            }else if(name.equals("autosubscribed")){
	                this.autoSubscribed = node;
	            }else if(name.equals("autofollow")){
	                this.autoFollow = node;
	            }
				break;
			case 'r':
				if(name.equals("recommend")){
					this.recommend = node;
				}else if(name.equals("reduce")){
					this.reduce = node;
			    }else if (name.equals("recomcontent")) {
	                this.recomContent = node;
	            }
				break;
			case 'l':
				if(name.equals("link")){
					// A Link replaces the plain node and is also added to links, so findLink can
					// search it by relation type.
					node = new Link();
					this.addLink((Link)node);
				}else if(name.equalsIgnoreCase("latestsection")){//最新一章的title
                    latestSection = node;
                }
				break;
			case 'c':
				if(name.equals("category")){
					this.category = node;
				}else if(name.equals("categoryby")){
					this.categoryBy = node;
				}
				break;
			case 'k':
				if(name.equals("keyname")){
					this.keyName = node;
				}
				break;
			}
		}
		// Every node goes through addChild, mapped or not; this is what lets childText, childInt
		// and childLong find tags that have no field.
		return this.addChild(node);
	}

	public AtomElement getBaoyue() {
		return baoyue;
	}

	@Override
	public void release() {
		this.translator = null;
		this.publisher = null;
		this.date = null;
		this.price = null;
		this.nPrice = null;
		this.wPrice = null;
		this.nwPrice = null;
		this.page = null;
		this.binding = null;
		this.isbn = null;
		this.vip = null;
		this.openNews = null;
		this.autoSubscribed = null;
		this.autoFollow = null;
		this.openComment = null;
		this.theme = null;
		this.payment = null;
		this.integrity = null;
		this.recommend = null;
		this.payDesc = null;
		this.keyName = null;
		this.category = null;
		this.categoryBy = null;
		this.authorizer = null;
		this.size = null;
		this.updated = null;
		this.latestSection = null;
		this.allNeedBuy = null;
		this.duration = null;
		this.reduce = null;
		this.share = null;
		this.bookType = null;
		this.style = null;
		this.newPoints = null;
		this.downloadTimes = null;
		this.sharer = null;
		this.sharerUserId = null;
        this.privacy = null;
        this.priceString = null;
        this.isDeleted = null;
        this.recomContent = null;

		// The list is emptied before it is dropped so its Link references are released too.
		if (this.links != null) {
			this.links.clear();
			this.links = null;
		}
		// The base release runs last, after this class has let go of its own references.
		super.release();
	}

	public final String getTranslator() {
		return this.translator == null ? null : this.translator.getText();
	}

	public final String getPublisher() {
		return this.publisher == null ? null : this.publisher.getText();
	}

	/**
	 * The price getters return 0 both when the tag is absent and as the parse fallback handed to
	 * getIntValue.
	 */
	public final int getPrice() {
		return this.price != null ? this.price.getIntValue(0) : 0;
	}

	public final int getNPrice() {
		return this.nPrice != null ? this.nPrice.getIntValue(0) : 0;
	}

	public final int getWPrice() {
		return this.wPrice != null ? this.wPrice.getIntValue(0) : 0;
	}

	public final int getNwPrice() {
		return this.nwPrice != null ? this.nwPrice.getIntValue(0) : 0;
	}

	/**
	 * Unlike the other flags, vip defaults to 2, not 0, when missing.
	 */
	public final int getVip() {
		return this.vip != null ? this.vip.getIntValue(2) : 2;
	}

	public final int getOpenNews() {
		return this.openNews != null ? this.openNews.getIntValue(0) : 0;
	}

	public final int getAutoSubscribed() {
	    return this.autoSubscribed != null ? this.autoSubscribed.getIntValue(0) : 0;
	}

	public final int getAutoFollow() {
	    return this.autoFollow != null ? this.autoFollow.getIntValue(0) : 0;
	}

	public final int getOpenComment() {
	    return this.openComment != null ? this.openComment.getIntValue(0) : 0;
	}

	public final String getTheme() {
        // Returns an empty string, not null, when there is no theme, so callers can use it without
        // a null check.
        return this.theme == null ? "" : this.theme.getText();
    }

	public final int getPayment() {
		return this.payment != null ? this.payment.getIntValue(0) : 0;
	}

	public final int getIntegrity() {
		return this.integrity != null ? this.integrity.getIntValue(0) : 0;
	}

	public final int getRecommend() {
		return this.recommend != null ? this.recommend.getIntValue(0) : 0;
	}

	public final String getPayDesc() {
		return this.payDesc == null ? null : this.payDesc.getText();
	}

	public final String getKeyName() {
		return this.keyName == null ? null : this.keyName.getText();
	}

	public final String getCategory() {
		return this.category == null ? null : this.category.getText();
	}

	public final int getCategoryBy() {
		return this.categoryBy != null ? this.categoryBy.getIntValue(0) : 0;
	}

	public final String getAuthorizer() {
		return this.authorizer == null ? null : this.authorizer.getText();
	}

    public final String getRecomContent() {
        return this.recomContent == null ? null : this.recomContent.getText();
    }

	/**
	 * Presence only: a "share" tag with no "begin" or "end" attribute still counts, and its bounds
	 * read as -1.
	 */
	public final boolean hasShare() {
		return this.share != null;
	}

	public final long getShareBegin() {
		return this.share != null ? this.share.getAttributeLong("begin", -1L) : -1L;
	}

	public final long getShareEnd() {
		return this.share != null ? this.share.getAttributeLong("end", -1L) : -1L;
	}

	public final boolean hasReduce() {
		return this.reduce != null;
	}

	public final long getReduceBegin() {
		return this.reduce != null ? this.reduce.getAttributeLong("begin", -1L) : -1L;
	}

	public final long getReduceEnd() {
		return this.reduce != null ? this.reduce.getAttributeLong("end", -1L) : -1L;
	}

	/**
	 * True only when "d" exists and at least one bound is set; for example begin="100" with no end
	 * gives 100 and -1, so true, while a bare "d" gives -1 and -1, so false.
	 */
	public final boolean hasDuration(){
		return this.duration != null && (this.getDurationBegin() != -1L || this.getDurationEnd() != -1L);
	}

	public final long getDurationBegin(){
		return this.duration != null ? this.duration.getAttributeLong("begin", -1L) : -1L;
	}

	public final long getDurationEnd(){
		return this.duration != null ? this.duration.getAttributeLong("end", -1L) : -1L;
	}

	/**
	 * Returns 0 when the tag is missing, has no text, or parses to 0; otherwise it parses the text
	 * again and returns that long.
	 */
	public final long getSize() {
		return this.size != null && this.size.getText() != null && this.size.getLongValue(0L) != 0 ? this.size.getLongValue(0L) : 0;
	}

	public final boolean isBookType() {
		return this.bookType == null ? false : this.bookType.getIntValue(0) == 1;
	}

	/**
	 * True for a style value of 1 or 2 only; 0, 3 or a missing tag all give false.
	 */
	public final boolean isStyle() {
		return this.style == null ? false : (this.style.getIntValue(0) == 1 || this.style.getIntValue(0) == 2);
	}

	/**
	 * -1, not 0, marks a missing or unparsed value, so 0 remains a real count.
	 */
	public final int getNewPoints() {
		return this.newPoints != null ? this.newPoints.getIntValue(-1) : -1;
	}

	public final long getDownloadTimes() {
	    return this.downloadTimes != null ? this.downloadTimes.getLongValue(0L) : 0;
	}

	public final String getSharer() {
		return this.sharer == null ? null : this.sharer.getText();
	}

	public final String getSharerUserId() {
		return this.sharerUserId == null ? null : this.sharerUserId.getText();
	}

    public final int getPrivacy() {
        return this.privacy != null ? this.privacy.getIntValue(0) : 0;
    }

    public final String getPriceString() {
        return this.priceString == null ? null : this.priceString.getText();
    }

    public final boolean isDeleted(){
        return this.isDeleted == null ? false : this.isDeleted.getIntValue(0) == 1;
    }

	/**
	 * Null when no "updated" tag was parsed; the Date comes from the UpdatedElement.
	 */
	public final Date getUpdated(){
		return this.updated == null ? null : this.updated.getUpdated();
	}

	public final String getLatestSection() {
	    return this.latestSection == null ? null : this.latestSection.getText();
	}

	public final int getAllNeedBuy() {
	    return this.allNeedBuy != null ? this.allNeedBuy.getIntValue(0) : 0;
	}

	public final long getWords() {
        return this.words == null ? 0 : this.words.getLongValue(0L);
    }

	public final int getTotalArticleCount(){
	    return this.totalArticleCount != null ? this.totalArticleCount.getIntValue(0) : 0;
	}

	public final String getSectionName(){
	    return this.section == null ? null : this.section.getAttribute("name");
	}

	/**
	 * Reads the "update" attribute of "section" as milliseconds for new Date(long); for example
	 * update="1000" gives a Date one second after the epoch, while 0, a negative value or a
	 * missing attribute gives null.
	 */
	public final Date getSectionUpdate(){
	    if(this.section != null){
	        long update = this.section.getAttributeLong("update", 0L);
	        if(update > 0){
	           return new Date(update);
	        }
	    }
	    return null;
	}

	/*
	 * The tags below have no field of their own: each getter reads the child of that name
	 * (names are lowercased when parsed), with the same default when it is absent.
	 */

	private String childText(String name) {
		AtomElement node = getChild(name);
		return node == null ? null : node.getText();
	}

	/**
	 * defValue is used both when the child is absent and as the fallback handed to getIntValue.
	 */
	private int childInt(String name, int defValue) {
		AtomElement node = getChild(name);
		return node == null ? defValue : node.getIntValue(defValue);
	}

	/**
	 * Same pattern as childInt, with a long default.
	 */
	private long childLong(String name, long defValue) {
		AtomElement node = getChild(name);
		return node == null ? defValue : node.getLongValue(defValue);
	}

	public final String getTitle() {
		return childText("title");
	}

	/**
	 * Reads the UpdatedElement stored from the "date" tag, not the "updated" tag.
	 */
	public final Date getDate() {
		return this.date == null ? null : this.date.getUpdated();
	}

	/**
	 * Returns exactly what getDate returns.
	 */
	public final Date getTimeDate() {
		return getDate();
	}

	/**
	 * Unlike getUpdated, which returns null when the tag is missing, this returns 0 milliseconds.
	 */
	public final long getUpdateTime() {
		return this.updated == null ? 0 : this.updated.getUpdatedMillis();
	}

	public final String getSubtitle() {
		return childText("subtitle");
	}

	/**
	 * Reads the same "subtitle" child as getSubtitle and returns the same text.
	 */
	public final String getSubtitleText() {
		return childText("subtitle");
	}

	public final String getAuthor() {
		return childText("author");
	}

	public final String getAuthorId() {
		return childText("authorid");
	}

	public final int getPages() {
		return this.page != null ? this.page.getIntValue(0) : 0;
	}

	public final int getChapters() {
		return childInt("chapters", 0);
	}

	public final int getImages() {
		return childInt("images", 0);
	}

	/**
	 * Kind defaults to 2 when the child is missing.
	 */
	public final int getKind() {
		return childInt("kind", 2);
	}

	public final int getMode() {
		return childInt("mode", 0);
	}

	public final int getDiscount() {
		return childInt("discount", 0);
	}

	public final int getRating() {
		return childInt("rating", 0);
	}

	/**
	 * Like getTheme, gives an empty string rather than null when no isbn was parsed.
	 */
	public final String getIsbn() {
		return this.isbn == null ? "" : this.isbn.getText();
	}

	public final int getFlag() {
		return childInt("flag", 0);
	}

	public final int getFlags() {
		return childInt("flags", 0);
	}

	/**
	 * -1 marks a missing sub-status, so 0 can still be a real status.
	 */
	public final int getSubStatus() {
		return childInt("substatus", -1);
	}

	public final int getCount() {
		return childInt("count", 0);
	}

	public final String getStatus() {
		return childText("status");
	}

	/**
	 * Reads the same "status" child as getStatus, but as an int with default 0.
	 */
	public final int getStatusCode() {
		return childInt("status", 0);
	}

	public final String getCover() {
		return childText("cover");
	}

	public final String getCoverId() {
		return childText("coverid");
	}

	public final String getFormat() {
		return childText("format");
	}

	public final String getLanguage() {
		return childText("language");
	}

	/**
	 * Only a value of exactly 1 counts as free; any other number or a missing tag gives false.
	 */
	public final boolean isFree() {
		return childInt("free", 0) == 1;
	}

	public final boolean isOwned() {
		return childInt("owned", 0) == 1;
	}

	public final int getCompleteFlag() {
		return childInt("complete", 0);
	}

	public final long getExtra() {
		return childLong("extra", 0);
	}

	public final boolean hasSample() {
		return getChild("sample") != null;
	}

	/**
	 * hasState tests presence, while getStateTime returns -1 for a missing tag.
	 */
	public final boolean hasState() {
		return getChild("state") != null;
	}

	public final long getStateTime() {
		return childLong("state", -1);
	}

	public final boolean hasEnd() {
		return getChild("end") != null;
	}

	public final long getEndTime() {
		return childLong("end", -1);
	}

	public final long getStart() {
		return childLong("start", -1);
	}

	public final long getLimit() {
		return childLong("limit", -1);
	}

	/**
	 * Presence only: a "limit" tag whose text does not parse still makes this true, while getLimit
	 * returns -1.
	 */
	public final boolean isLimited() {
		return getChild("limit") != null;
	}

	public final long getOffset() {
		return childLong("offset", -1);
	}

	public final long getRemain() {
		return childLong("remain", -1);
	}

	public final String getCode() {
		return childText("code");
	}

	public final int getLevel() {
		return childInt("level", 0);
	}

	/**
	 * The list is created on the first link, so links stays null for a book with no link tags.
	 */
	private void addLink(Link link) {
		if (this.links == null) {
			this.links = new LinkedList<Link>();
		}
		this.links.add(link);
	}

	/**
	 * Returns the first link, in document order, whose relation type matches, or null when there
	 * are no links or none match.
	 */
	public Link findLink(LinkType linkType) {
		if (this.links != null) {
			for (Link link : this.links) {
				// Compares types by reference with ==, so linkType must be the same instance that
				// getRelType returns.
				if (link != null && link.getRelType() == linkType) {
					return link;
				}
			}
		}
		return null;
	}
}
