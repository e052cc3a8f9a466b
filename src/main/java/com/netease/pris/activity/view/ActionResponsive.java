/*
 * Implemented by views that can be handed an ActionResponseCallback to report actions through.
 */
package com.netease.pris.activity.view;

public interface ActionResponsive 
{
	void setGalleyActionResponseCallback(ActionResponseCallback callback);
}
