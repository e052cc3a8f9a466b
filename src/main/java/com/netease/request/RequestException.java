/*
 * Checked exception that adds no fields or messages of its own.
 */
package com.netease.request;

public class RequestException extends Exception {

	private static final long serialVersionUID = 1L;
}
