/*
 * Builds an AtomElement tree from a successful XML response, given as bytes or a stream, and takes
 * the text of its "token" child once the root closes. That text replaces the task's data; failed
 * or empty responses are left untouched. Any exception while parsing clears the data and reports
 * code 0.
 */
package com.netease.service.task;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.xml.AtomElement;
import com.netease.pris.protocol.XmlNodeFilter;
import com.netease.pris.protocol.XmlParseHandler;

/**
 * Reads the "token" value of the XML response.
 */
public class TokenTask extends DeliveryTask {
	final AccountRequest request;
	/**
	 * Starts empty, so a response without a "token" child delivers an empty string rather than
	 * null.
	 */
	String token = "";
	
	public TokenTask(AccountRequest request, CallbackTask OnCompleteCallback, Object securityHandler, int urgentLevel, int submitMode) {
		super(OnCompleteCallback, securityHandler, urgentLevel, submitMode);
		this.request = request;
	}
	
	public TokenTask(AccountRequest request, Vector notifyList, Object securityHandler, int urgentLevel, int submitMode) {
		super(notifyList, securityHandler, urgentLevel, submitMode);
		this.request = request;
	}

	@Override
	public void toText() {
		Object t = getData();
		if (isSuccess() && t!=null) {
			InputStream xml = null;
			if (t instanceof InputStream) {
				xml = (InputStream) t;
			}
			else if (t instanceof byte[]) {
				xml = new ByteArrayInputStream((byte[]) t);
			}
			if (xml!=null) {
				try {
					XmlParseHandler xp = new XmlParseHandler(
							new XmlNodeFilter() {
								
								@Override
								public boolean onRootEnd(AtomElement top) {
									// Only a direct child of the root named "token" is read.
									AtomElement e = top.getChild("token");
									if (e!=null) {
										// Each call to onRootEnd overwrites the value, so the last
										// "token" element seen wins.
										token = e.getText();
									}
									return false;
								}
								
								@Override
								public boolean onRootStart(AtomElement top) {
									return false;
								}

								@Override
								public AtomElement createChild(AtomElement parent,
										String tag, int depth) {
									// Tags without a parent start a new element; the rest are
									// appended to their parent so getChild can find them.
									if (null == parent)
										return new AtomElement(tag);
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
					// Set only after a parse without exceptions.
					setData(token);
				} 
				catch (Exception e) {
					e.printStackTrace();
					setData(null);
					update(1, 0);
				}
			}
		}
	}
}
