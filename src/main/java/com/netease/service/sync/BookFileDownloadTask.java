/*
 * Parses the server's XML reply that describes a downloadable book file and hands the result to
 * the delivery task's listeners. toText() feeds the response body to XmlParseHandler, whose filter
 * passes each finished root element to parseResponse. That method stores either a parsed error
 * element or a BookFileItem built from the url, fname, ftype, money and size children of the first
 * grandchild. Afterwards the task data is set to the error, the file item, or null on exception,
 * and update(1, status) signals the non-plain outcomes. The owner must already have its
 * subscription and current book id set.
 */
package com.netease.service.sync;

import com.netease.service.download.DownloadTask;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.xml.AtomElement;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.ErrorElement;
import com.netease.pris.atom.BookFileItem;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.protocol.XmlNodeFilter;
import com.netease.pris.protocol.XmlParseHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

/**
 * 解析书籍文件的下载信息（地址、文件名、类型、价格、大小）
 */
public class BookFileDownloadTask extends DeliveryTask {

    /**
     * Supplies the current book id, the subscription checked for paid files, and the error-element
     * parser.
     */
    final DownloadTask owner;

    ErrorElement errorResult = null;

    /**
     * Set during parsing; it stays null when the reply holds no item.
     */
    BookFileItem fileInfo = null;
    
    public BookFileDownloadTask(DownloadTask owner, CallbackTask dispatcher, Object taskData, int taskKey,
            int taskInfo) {
        super(dispatcher, taskData, taskKey, taskInfo);
        this.owner = owner;
    }

    public BookFileDownloadTask(DownloadTask owner, Vector listeners, Object taskData, int taskKey,
            int taskInfo) {
        super(listeners, taskData, taskKey, taskInfo);
        this.owner = owner;
    }

    @Override
    public void toText() {
        InputStream jsonStream = null;
        Object result = getData();
        // Nothing to parse without data. A failed request is still parsed when getStatus() is
        // 400, so an error element in the body can be read.
        if (result == null || (!isSuccess() && getStatus() != 400)) {
            return;
        }
        // Data of any other type leaves jsonStream null, so nothing is parsed and the data is left
        // as it was.
        if (result instanceof InputStream) {
            jsonStream = (InputStream) result;
        } else if (result instanceof byte[]) {
            jsonStream = new ByteArrayInputStream((byte[]) result);
        }
        if (jsonStream != null) {
            try {
                // The filter keeps no nodes; onRootEnd() serves only as a hook that hands each node
                // to parseResponse.
                XmlParseHandler parser = new XmlParseHandler(new XmlNodeFilter(){
                    @Override
                    public boolean onRootStart(AtomElement node)
                    {
                        return false;
                    }

                    @Override
                    public boolean onRootEnd(AtomElement node)
                    {
                        parseResponse(node);
                        return false;
                    }

                    @Override
                    public boolean onChildStart(AtomElement root, AtomElement node, int level)
                    {
                        return false;
                    }

                    @Override
                    public boolean onChildEnd(AtomElement root, AtomElement node, int level)
                    {
                        return false;
                    }

                    @Override
                    public AtomElement createChild(AtomElement parent, String name, int nameSpaceID)
                    {
                        // A null parent marks the root, which is created on its own; other
                        // elements are attached to their parent so the whole tree is ready for
                        // parseResponse.
                        if (parent == null) {
                            return new AtomElement(name);
                        } else {
                            return parent.addChild(name);
                        }
                    }
                });
                
                parser.parse(jsonStream);
                
                // An error element takes priority over file info; a file priced above zero for the
                // customization type checked here is delivered with status 503.
                if(errorResult!=null) {
                    setData(errorResult);
                    update(1, getStatus());
                }else if (fileInfo!=null && owner.subscribe.getCustomizationType() == BlogSource.BaiduWenku && DensityUtil.parseNumber(fileInfo.getMoney())>0) {
                    setData(fileInfo);
                    update(1, 503);
                } else {
                    // On success fileInfo may still be null when the expected elements were
                    // missing.
                    setData(fileInfo);
                }
            } catch (Exception e) {
                // Any parse failure clears the data and signals update with status 0.
                e.printStackTrace();
                setData(null);
                update(1, 0);
            } finally {
                // The stream is closed on every path, and errors raised while closing are ignored.
                if (jsonStream != null)
                    try {
                        jsonStream.close();
                    } catch (IOException ioe) {
                    }
            }
        }
    }
    
    /**
     * 解析返回数据
     */
    private void parseResponse(AtomElement root) {

        if (root != null) {
            if (root.getName().equalsIgnoreCase("pris:error")) {
                errorResult = owner.parseErrorElement(root);
            } else {
                List<AtomElement> items = root.getChildren();
                if (items != null) {
                    if (items.size() > 0) {
                        // The file fields are read from the first child of the root's first child;
                        // if either level is missing, fileInfo stays null.
                        items = items.get(0).getChildren();
                        if (items != null) {
                            if (items.size() > 0) {
                                root = items.get(0);
                                fileInfo = new BookFileItem();
                                // The id comes from the owner's current book, not from the reply.
                                fileInfo.createChild("pris:id", owner.currentBookId);
                                fileInfo.createChild("url", nodeText(root.getChild("url")));
                                fileInfo.createChild("fname", nodeText(root.getChild("fname")));
                                fileInfo.createChild("ftype", nodeText(root.getChild("ftype")));
                                fileInfo.createChild("money", nodeText(root.getChild("money")));
                                fileInfo.createChild("size", nodeText(root.getChild("size")));
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns null for an absent child, so the matching BookFileItem entry gets a null text.
     */
    private String nodeText(AtomElement element) {
        return element != null ? element.getText() : null;
    }

}
