/*
 * Holds one package entry, built from either an XML element or a JSON object, and both
 * constructors stamp createTime with the current clock. Expiry and remaining time are not read at
 * construction. The first call to getExpires or getRemainingMillis decodes them from nonce and
 * info. The remaining time then counts down from createTime, and isExpired and needsPurchase build
 * on that countdown.
 */
package com.netease.pris.book.model;

import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.xml.AtomElement;
import com.netease.pris.image.AuthEncoder;

import org.json.JSONObject;

public class BaoyueInfo {
	public String id;
	public String nonce;
	public String info;
	public String prompt;
	/**
	 * Defaults to 1 here and in both parsers, so an entry without a "valid" value counts as valid.
	 */
	public int valid = 1;
	public String bookId;
	public long createTime;
	/**
	 * -1 means "not loaded yet". It stays -1 if the decoded payload lacks the key or decoding
	 * fails, so loadTimes runs again on every later call.
	 */
	private long expires = -1;
	private long remainTime = -1;
	
	//sub info
	public int baoyueType;
	public int count;
	public String cover;
	public String discount;
	public int pAction;
	public int price;
	public String tag;
	public int subscribed;
	public String summary;
	public String title;
	public int totalValue;
	public long firstPay;
	public boolean selected;
	
	public BaoyueInfo() {
	}
	
	public BaoyueInfo(AtomElement element) {
		if (element != null) {
			id = element.getAttribute("id");
			nonce = element.getAttribute("nonce");
			info = element.getAttribute("info");
			prompt = element.getAttribute("prompt");
			valid = element.getIntAttribute("valid", 1);
			bookId = element.getAttribute("bookId");
			createTime  = System.currentTimeMillis();
		}
	}
	
	/**
	 * bookId is not read here, so getBookKey falls back to id unless setBookId is called. The sub
	 * info fields are filled only by this constructor.
	 */
	public BaoyueInfo(JSONObject book) {
		if (book != null) {
			id = book.optString("id");
			nonce = book.optString("nonce");
			info = book.optString("info");
			prompt = book.optString("prompt");
			valid = book.optInt("valid", 1);
			createTime = System.currentTimeMillis();
			
			//sub info
			baoyueType = book.optInt("baoyueType");
			count = book.optInt("count");
			cover = book.optString("cover");
			discount = book.optString("discount");
			pAction = book.optInt("p_action");
			price = book.optInt("price");
			tag = book.optString("sTag");
			subscribed = book.optInt("subscribed");
			summary = book.optString("summary");
			title = book.optString("title");
			totalValue = book.optInt("totalValue");
			firstPay = book.optLong("firstPay");
			
		}
	}

	public String getPrompt() {
		return prompt;
	}
	
	public long getExpires() {
		if (expires == -1) {
			loadTimes();
		}
		return expires;
	}
	
	public long getRemainingMillis() {
		if (remainTime == -1) {
			loadTimes();
		}
		Logger.debug("BookBaoYue", "baoyue mRemain:"+remainTime);
		// Example: remain is 60000 ms and the entry was created 10000 ms ago, so the result is
		// 50000. A remain of 0 or less, including the unloaded -1, gives -1, which isExpired
		// treats as expired. The result goes negative once the countdown passes zero.
		return remainTime > 0 ? remainTime - (System.currentTimeMillis() - createTime) : -1;
	}
	
	public boolean isExpired() {
		return getRemainingMillis() <= 0;
	}
	
	public boolean isValid() {
		return valid == 1;
	}

	/** True unless the package is valid and not expired, so the books it holds still have to be bought. */
	public boolean needsPurchase() {
		return !isValid() || isExpired();
	}
	
	private void loadTimes() {
		try {
			// The decoded text must be a JSON object. An empty result leaves both times at -1, and
			// any exception is printed and swallowed.
			String plainText = AuthEncoder.decode(nonce, info);
			if (!TextUtils.isEmpty(plainText)) {
				JSONObject jo = new JSONObject(plainText);
				expires = jo.optLong("expires", -1);
				remainTime = jo.optLong("remain", -1);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean hasBookId() {
		return !TextUtils.isEmpty(bookId);
	}
	
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	
	/**
	 * Uses bookId when it is non-empty, otherwise id.
	 */
	public String getBookKey() {
		return hasBookId() ? bookId : id;
	}
	
	public String getCover() {
		return cover;
	}
	
	public long getFirstPay() {
		return firstPay;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean b) {
		selected = b;
	}
	
	public String getTitle() {
		return title;
	}
}
