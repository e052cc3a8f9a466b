package com.netease.pris.activity.view;

// Marker interface


public interface GalleryMarker {

	
}
