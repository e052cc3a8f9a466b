/*
 * Checked exception type for request failures; it carries no extra state.
 */
package com.netease.framework.http;

public class RequestException extends Exception {
	private static final long serialVersionUID = -7532701838287654753L;
}
