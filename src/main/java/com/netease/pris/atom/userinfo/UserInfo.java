/*
 * Reads a user's profile values from the child elements of a "userinfo" or "pris:userinfo"
 * element. Each getter looks up its child every time it is called and keeps nothing. For a
 * prefixed element, the "pris:" name is tried first and the bare name only when that finds
 * nothing. The has methods treat null and empty text alike as absent.
 */
package com.netease.pris.atom.userinfo;

import android.text.TextUtils;

import com.netease.xml.AtomElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The userinfo element of a feed: name, avatar, gender, labels and the self description. Inside a
 * user summary ("pris:userinfo") the children carry the pris: prefix too.
 */
public class UserInfo extends AtomElement {

    private final String prefix;

    public UserInfo() {
        this(false);
    }

    public UserInfo(boolean prefixed) {
        super(prefixed ? "pris:userinfo" : "userinfo");
        // For the plain element the prefix is empty, which turns off the bare-name fallback in
        // childText and getLabels.
        prefix = prefixed ? "pris:" : "";
    }

    private String childText(String name) {
        AtomElement child = getChild(prefix + name);
        // For example, a "pris:userinfo" whose child is "name" rather than "pris:name" still gives
        // that child's text.
        if (child == null && prefix.length() > 0) {
            child = getChild(name);
        }
        return child != null ? child.getText() : null;
    }

    public String getName() {
        return childText("name");
    }

    public boolean hasAvatar() {
        return !TextUtils.isEmpty(getAvatarUrl());
    }

    public String getAvatarUrl() {
        return childText("avatar");
    }

    public boolean hasGender() {
        return !TextUtils.isEmpty(getGender());
    }

    public String getGender() {
        return childText("gender");
    }

    public boolean hasLabels() {
        return !getLabels().isEmpty();
    }

    public List<String> getLabels() {
        List<String> labels = new ArrayList<String>();
        List<AtomElement> children = getChildren(prefix + "label");
        // The fallback is used only when there are no prefixed labels at all, so if both kinds are
        // present only the prefixed ones count.
        if (children.isEmpty() && prefix.length() > 0) {
            children = getChildren("label");
        }
        for (AtomElement child : children) {
            // Labels with empty text are dropped, so hasLabels is false when every label is blank.
            if (!TextUtils.isEmpty(child.getText())) {
                labels.add(child.getText());
            }
        }
        return labels;
    }

    public boolean hasContent() {
        return !TextUtils.isEmpty(getContent());
    }

    public String getContent() {
        return childText("content");
    }
}
