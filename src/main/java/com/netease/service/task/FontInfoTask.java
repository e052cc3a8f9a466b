/*
 * Turns the font list response, given as bytes or a stream, into an AtomElement tree and stores
 * its root as the task's data for the requesting task. I/O or XML errors leave null data and, when
 * the request had succeeded, call update with code 10012.
 */
package com.netease.service.task;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.xml.AtomElement;
import com.netease.xml.XmlParseException;
import com.netease.pris.protocol.XmlNodeFilter;
import com.netease.pris.protocol.XmlParseHandler;

class FontInfoTask extends DeliveryTask {
	/**
	 * Root captured by onRootEnd; stays null when parsing never reaches the root's end.
	 */
	Object result=null;
	public FontInfoTask(CallbackTask OnCompleteCallback,
			Object securityHandler, int urgentLevel, int submitMode) {
		super(OnCompleteCallback, securityHandler, urgentLevel, submitMode);
	}

	@Override
	public void toText() {
		// Without data there is nothing to parse, and the data stays null.
		if (getData() != null) {
			Object t = getData();
			InputStream xml = null;
			if (t instanceof byte[]) {
				xml = new ByteArrayInputStream((byte[]) t);
			} else if (t instanceof InputStream) {
				xml = (InputStream) t;
			}
			// Parsing proceeds on success, or when getStatus() returns 400 even if the request
			// failed.
			if (xml == null || !(isSuccess() || getStatus() == 400)) {
				return;
			}
			try {
					XmlParseHandler xp = new XmlParseHandler(
							new XmlNodeFilter() {
								
								@Override
								public boolean onRootEnd(AtomElement top) {
									result=top;
									return false;
								}
								
								@Override
								public boolean onRootStart(AtomElement top) {
									return false;
								}

								@Override
								public AtomElement createChild(AtomElement parent,
										String tag, int depth) {
									// Only a parentless tag at depth 0 starts the root; a
									// parentless tag deeper down returns null, and every other tag
									// becomes a child of its parent.
									if (null == parent && depth == 0)
										return new AtomElement(tag);
									if (null == parent)
										return null;
									return parent.addChild(tag);
								}

								@Override
								public boolean onChildStart(AtomElement child,
										AtomElement parent, int depth) {
									return false;
								}

								@Override
								public boolean onChildEnd(AtomElement child,
										AtomElement parent, int depth) {
									return false;
								}
								

							});
					xp.parse(xml);
			} catch (IOException e) {
				e.printStackTrace();
				setData(null);
				if (isSuccess()) {
					update(1, 10012);
				}
			} catch (XmlParseException e) {
				e.printStackTrace();
				setData(null);
				if (isSuccess()) {
					update(1, 10012);
				}
			}
			// This also runs after either catch block and replaces the null. The data ends as null
			// unless onRootEnd was reached.
			setData(result);
		}
	}

}
