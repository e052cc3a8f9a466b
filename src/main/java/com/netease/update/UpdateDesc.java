/*
 * Collects an update description from an XML stream. parse hands this object to UpdateXmlParser as
 * its element handler. The start, characters and end callbacks buffer each element's text and
 * store it by tag name in the public fields. A "function", "bugfix" or "others" element points
 * briefs at its matching list, so each later "brief" is appended there. isUpdateAvailable then
 * compares the parsed version and expv with the installed app.
 */
package com.netease.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.xml.UpdateXmlParser;
import com.netease.xml.XmlElementHandler;
import com.netease.xml.XmlParseException;
import com.netease.pris.image.DensityUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

public class UpdateDesc implements Parcelable, XmlElementHandler {
	public String id;
	public String name;
	public String version;
	public int expv;
	public String os;
	public String phone;
	public String lang;
	public String forceMode;
	public String install;
	public String location;
	public String md5;
	public String size;
	public String ptime;
	public ArrayList<String> functions;
	
    public ArrayList<String> getFunctions() {
		return functions;
	}

	public ArrayList<String> getBugfixes() {
		return bugfixes;
	}

	public ArrayList<String> getOthers() {
		return others;
	}

	public ArrayList<String> bugfixes;
    public ArrayList<String> others;
    
    private UpdateXmlParser parser = null;
	private String currentTag = null;
	/**
	 * Text of the element being read; startElement and endElement both clear it so text never
	 * carries from one element into the next.
	 */
	private StringBuilder textBuffer = new StringBuilder();
	public ArrayList<String> briefs;
	
	/**
	 * Each call makes a new parser over the given stream and fills this same object, so values
	 * from an earlier parse stay unless overwritten. Always returns true; failures arrive as
	 * exceptions.
	 */
	public boolean parse(InputStream ind) throws XmlParseException, IOException {
		if (parser != null) {
			parser = null;
		}
		parser = new UpdateXmlParser(this, ind, 0xffff);
		parser.parseDocument();
		return true;
	}
	
	/**
	 * The three lists start empty. Until a section element has been seen, briefs is null and any
	 * brief value is dropped.
	 */
	public UpdateDesc() {
		functions = new ArrayList<String>();
		bugfixes = new ArrayList<String>();
		others = new ArrayList<String>();
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public int getExpv() {
		return expv;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * Text that is not an integer is ignored, leaving expv at its earlier value, 0 for a new
	 * object.
	 */
	public void setExpv(String expv) {
		try {
			this.expv = Integer.parseInt(expv);
		} catch (Exception e) {			
		}
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setForceMode(String forceMode) {
		this.forceMode = forceMode;
	}

	public void setInstall(String install) {
		this.install = install;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}
	
	public void setBriefs(ArrayList<String> briefs) {
		this.briefs = briefs;
	}

	public ArrayList<String> getBriefs() {
		return briefs;
	}

	
	/**
	 * Matching is by exact, case-sensitive tag name, and unknown tags are ignored. Only "brief"
	 * accumulates; every other tag replaces its field.
	 */
	private void applyField(String field, String value) {
		if (field.equals("id")) {
			setId(value);
		} else if (field.equals("name")) {
			setName(value);
		} else if (field.equals("version")) {
			setVersion(value);
		} else if (field.equals("expv")) {
			setExpv(value);
		} else if (field.equals("os")) {
			setOs(value);
		} else if (field.equals("phone")) {
			setPhone(value);
		} else if (field.equals("lang")) {
			setLang(value);
		} else if (field.equals("forcemode")) {
			setForceMode(value);
		} else if (field.equals("install")) {
			setInstall(value);
		} else if (field.equals("location")) {
			setLocation(value);
		} else if (field.equals("md5")) {
			setMd5(value);
		} else if (field.equals("size")) {
			setSize(value);
		} else if (field.equals("ptime")) {
			setPtime(value);
		} else if (field.equals("brief")) {
			if (getBriefs() != null) {
				getBriefs().add(value);
			}
		}
	}

	@Override
	public void resetCurrentTag() {
		this.currentTag = null;
	}

	@Override
	public void onDocumentEnd() {
	}

	@Override
	public boolean startElement(String uri, String localName, String qName, Attributes attributes) {
		boolean ret = false;
		currentTag = qName;
		textBuffer.setLength(0);
		if (currentTag.equals("function")) {
			this.setBriefs(this.getFunctions());
		} else if (currentTag.equals("bugfix")) {
			this.setBriefs(this.getBugfixes());
		} else if (currentTag.equals("others")) {
			this.setBriefs(this.getOthers());
		}
		return ret;
	}

	@Override
	public boolean endElement(String uri, String localName, String qName) {
		boolean ret = false;
		if (currentTag != null && textBuffer.length() > 0) {
			applyField(currentTag, textBuffer.toString());
		}
		textBuffer.setLength(0);
		currentTag = null;
		return ret;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text outside a tracked element, such as whitespace after an end tag, is dropped because
		// currentTag is null there.
		if (currentTag != null) {
			textBuffer.append(ch, start, length);
		}
	}

	@Override
	public void applyParams(Map<String, String> param) {
	}
	
	private String cachedTag = null;
	private boolean loaded = false;

	/**
	 * The installed versionName comes from the context ShareTextHelper holds; if the lookup fails
	 * it stays null and is still compared. A compareVersions result of -1 means available. A
	 * result of 0 means available only when the parsed expv exceeds DensityUtil.getAppVersionCode.
	 * Any other result means not available.
	 */
	public boolean isUpdateAvailable() {
		String updateVersion = this.getVersion();
		Context con = ShareTextHelper.getContext();
		String currentVersion = null;
		try {
			currentVersion = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		switch(DensityUtil.compareVersions(currentVersion, updateVersion)){
		case -1:
			return true;
		case 0:
			if (this.getExpv() > DensityUtil.getAppVersionCode(con)) {
				return true;
			}
		}
		return false;
	}
}
