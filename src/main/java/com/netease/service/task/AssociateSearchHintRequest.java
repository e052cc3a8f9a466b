/*
 * Parses a search-hint response, given as a byte array or an InputStream, into a LinkedList of
 * SearchWord by running an XmlParseHandler whose SearchWordListener fills that list. On success
 * the list replaces the task data. With no data, another data type or any parse exception,
 * update(1, 0) is sent instead.
 */
package com.netease.service.task;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.LinkedList;

import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.pris.atom.data.SearchWord;
import com.netease.pris.protocol.XmlParseHandler;

class AssociateSearchHintRequest extends DeliveryTask {

	final SearchHintRequest owner;

	public AssociateSearchHintRequest(SearchHintRequest task, CallbackTask callback,
			java.lang.Object data, int type, int serial) {
		super(callback, data, type, serial);
		owner = task;
	}

	@Override
	public void toText() {
		if (getData() != null) {
			InputStream is = null;
			if (getData() instanceof byte[]) {
				is = new ByteArrayInputStream((byte[]) getData());
			} else if (getData() instanceof InputStream) {
				is = (InputStream) getData();
			}
			if (is != null) {
				LinkedList<SearchWord> words = new LinkedList<SearchWord>();
				try {
					new XmlParseHandler(new SearchWordListener(this, words)).parse(is); 
					setData(words);
					return;
				} catch (Exception e) {
				}
			}
		}
		update(1, 0);
	}

}
