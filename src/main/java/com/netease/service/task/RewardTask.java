/*
 * Builds an AtomElement tree from a successful XML response, given as bytes or a stream, and reads
 * it into a ServiceRecord when the root closes. The record replaces the task's data; failed or
 * empty responses are left untouched. Any exception while parsing clears the data and reports code
 * 0.
 */
package com.netease.service.task;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.xml.AtomElement;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.protocol.XmlNodeFilter;
import com.netease.pris.protocol.XmlParseHandler;
import com.netease.service.sync.ServiceRecord;

/**
 * Parses the "r", "hongbao" and "youhuiquan" values of the XML response into a ServiceRecord.
 */
public class RewardTask extends DeliveryTask {
	final AccountRequest request;
	/**
	 * Filled by onRootEnd; stays null if the root never closes.
	 */
	ServiceRecord record = null;
	
	public RewardTask(AccountRequest request, CallbackTask OnCompleteCallback, Object securityHandler, int urgentLevel, int submitMode) {
		super(OnCompleteCallback, securityHandler, urgentLevel, submitMode);
		this.request = request;
	}
	
	public RewardTask(AccountRequest request, Vector notifyList, Object securityHandler, int urgentLevel, int submitMode) {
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
									// A record is created even when top is null, so its fields
									// then keep whatever ServiceRecord starts with.
									record = new ServiceRecord();
									if (top!=null) {
										if (top.getChild("r")!=null) {
											// The text of "r" goes through DensityUtil.parseValue
											// before it is stored as the width.
											record.setWidth(DensityUtil.parseValue(top.getChild("r").getText()));
										}
										if (top.getChild("hongbao")!=null) {
											// Missing count or total values fall back to 0.
											record.setMode(top.getChild("hongbao").getInt("count", 0));
											record.setPosition(top.getChild("hongbao").getInt("total", 0));
										}
										if (top.getChild("youhuiquan")!=null) {
											// Only the count is read from "youhuiquan", defaulting
											// to 0.
											record.setPriority(top.getChild("youhuiquan").getInt("count", 0));
											
										}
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
									// Any tag without a parent starts a new element; every other
									// tag is added as a child so getChild can find it.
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
					// This is null if onRootEnd was never called, because the field starts null.
					setData(record);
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
