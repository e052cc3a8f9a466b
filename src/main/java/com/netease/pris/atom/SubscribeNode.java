/*
 * Wraps a "pris:subscribe" element, reading the click, update-frequency and times attributes and
 * turning the subscribed and subscribable ints into a state and a flag.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

public class SubscribeNode extends AtomElement
{
    public SubscribeNode()
    {
        super("pris:subscribe");
    }

    public String getClicks() {
        return getAttribute("clicks");
    }
    
    public String getClicksCount() {
    	return getAttribute("clicksCount");
    }
    
    public String getUpdateFrequency() {
        return getAttribute("updatefrequency");
    }
    public SubscribeState getSubscribeState()
    {
        // -1 is passed as the default; 1 maps to ESubscribed, 0 to EUnSubscired, and 2, -1 or any
        // other value stays EUnKnown.
        int state = getIntAttribute("subscribed",-1);
        SubscribeState retState = SubscribeState.EUnKnown;
        switch (state)
        {
            case 1:
                retState = SubscribeState.ESubscribed;
                break;
            case 0:
                retState =  SubscribeState.EUnSubscired;
                break;
            case 2:
                break;
            default:
                break;
        }
        return retState;
    }

    public boolean isSubscribable()
    {
        // Only the value 1 counts as subscribable; the default of -1 and every other value give
        // false.
        int state = getIntAttribute("subscribable",-1);
        return state == 1 ? true : false;
    }

    public int getTimes() {
        // -1 is passed as the default value.
        return getIntAttribute("times",-1);
    }
}
