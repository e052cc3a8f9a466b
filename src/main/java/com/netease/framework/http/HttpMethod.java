/*
 * Lists the six HTTP verbs a request can use; computeCacheKey branches on them.
 */
package com.netease.framework.http;

public enum HttpMethod {
	GET,
	POST,
	PUT,
    DELETE,
    HEAD,
    OPTIONS,
}
