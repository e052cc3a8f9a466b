/*
 * Mutable holder for a target object, a key, four untyped extras, a title, count, position and
 * active flag, read and written through plain accessors.
 */
package com.netease.pris.social;

import android.text.TextUtils;

public class SocialPayload {

	Object target;

	Object extra1;

	Object extra2;

	Object extra3;

	Object extra4;
	
	/**
	 * 标题
	 */
	String title;

	int count;

	int position;

	String key;
	
	boolean active;
	
	/**
	 * Leaves every field at its default: null references, zero numbers and active false.
	 */
	public SocialPayload() {

	}
	public SocialPayload(Object target, String key) {
		super();
		this.target = target;
		this.key = key;
		// An empty key is stored as null, so this constructor never leaves an empty string. setKey
		// does not apply this rule.
		if (TextUtils.isEmpty(key)) {
			this.key = null;
		}
	}

	public String getKey() {
		return key;
	}

	public Object getTarget() {
		return target;
	}

	public Object getExtra1() {
		return extra1;
	}

	public Object getExtra2() {
		return extra2;
	}

	public Object getExtra3() {
		return extra3;
	}

	public Object getExtra4() {
		return extra4;
	}
	public String getTitle(){
		return title;
	}
	public int getCount(){
		return count;
	}
	public int getPosition(){
		return position;
	}
	public boolean isActive(){
		return active;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	public void setExtra1(Object extra1) {
		this.extra1 = extra1;
	}

	public void setExtra2(Object extra2) {
		this.extra2 = extra2;
	}

	public void setExtra3(Object extra3) {
		this.extra3 = extra3;
	}

	public void setExtra4(Object extra4) {
		this.extra4 = extra4;
	}
	public void setTitle(String title){
		this.title = title;
	}
	public void setCount(int count){
		this.count = count;
	}
	public void setPosition(int position){
		this.position = position;
	}
	public void setKey(String key){
		this.key = key;
	}
	public void setActive(boolean active){
		this.active = active;
	}
}
