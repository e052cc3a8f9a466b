/*
 * Marker subtype of RequestCallback; ImageLoader reports failed loads only to instances of it.
 */
package com.netease.image;

public abstract class AbstractCallback extends RequestCallback {	
}
