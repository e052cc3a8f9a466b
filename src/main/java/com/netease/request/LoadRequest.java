/*
 * Plain holder for a request's url, key, flags and local path, bound to a ProxyConfigManager.
 */
package com.netease.request;

public class LoadRequest {
	final ProxyConfigManager config;
	public String url;
	public String key;
	public int flags;
	public String localPath;
	
	public LoadRequest(ProxyConfigManager config) {
		this.config = config;
	}
	
}
