/*
 * Receives events from response parsing: when a response starts, each parsed entry, error nodes,
 * and the completed response.
 */
package com.netease.pris.protocol;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ErrorNode;

public interface ProtocolCallback {

    public void onEntry(AtomEntry entry);

    public void onErrorNode(ErrorNode error);

    public void onResponseParsed(FeedResponse response);

    public void onResponseStarted(FeedResponse response);

}
