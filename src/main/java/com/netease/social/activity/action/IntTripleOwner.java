package com.netease.social.activity.action;

/**
 * Owner of the IntTriple values a list row keeps.
 */
public interface IntTripleOwner {
}
