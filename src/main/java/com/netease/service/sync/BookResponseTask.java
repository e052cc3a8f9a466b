/*
 * Turns an XML reply to a BookTransaction request into a ServiceRecord and hands it on as this
 * delivery's data. toText wraps the raw body in a stream and builds the whole element tree through
 * an XmlNodeFilter. When the root ends, parseResponseTree walks the top-level children and fills
 * the shared result field, with parseBookItem and parseCouponItem adding per-book and coupon
 * entries to it. The owning transaction supplies the book id that names the record, plus the task
 * id and payload read after parsing. toText then picks one of two update calls, depending on
 * whether the record holds any value.
 */
package com.netease.service.sync;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.xml.AtomElement;
import com.netease.pris.cache.BookDao;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.protocol.XmlNodeFilter;
import com.netease.pris.protocol.XmlParseHandler;

/**
 * Created by BookTransaction.createDelivery and createBroadcastDelivery for task ids 1607 to 1610.
 * Both constructors only record the owning transaction beside what DeliveryTask keeps.
 */
public class BookResponseTask extends DeliveryTask
{
    /**
     * Owning transaction, read while parsing for bookId, task id, payload and sourceName.
     */
    final BookTransaction transaction;
    
    /**
     * Record built by parseResponseTree and stored as data by toText. It is left unset when the
     * root element has no children.
     */
    ServiceRecord result;
    
    public BookResponseTask(BookTransaction caller, CallbackTask task, Object data, int serial, int failreason)
    {
        super(task, data, serial, failreason);
        this.transaction = caller;
    }
    
    public BookResponseTask(BookTransaction caller, Vector tasks, Object data, int serial, int failreason)
    {
        super(tasks, data, serial, failreason);
        this.transaction = caller;
    }

    @Override
    public void toText()
    {
        // Does nothing unless data is present and the status is a success, 400 or 461, so error
        // bodies with those two codes are still parsed. Data that is neither an InputStream nor a
        // byte array is also left untouched.
        Object temp = getData();
        if (temp != null)
        {
            int code = getStatus();
            if (isSuccess() || code == 400 || code == 461)
            {
                InputStream in = null;
                if (temp instanceof InputStream)
                {
                    in = (InputStream)temp;
                }
                else if (temp instanceof byte[])
                {
                    in = new ByteArrayInputStream((byte[])temp);
                }
                if (in != null)
                {
                    try
                    {
                        // No node is accepted; the work happens in onRootEnd, which passes the node
                        // to parseResponseTree.
                        new XmlParseHandler(new XmlNodeFilter() {

                            @Override
                            public boolean onRootStart(AtomElement node)
                            {
                                return false;
                            }

                            @Override
                            public boolean onRootEnd(AtomElement node)
                            {
                                parseResponseTree(node);
                                return false;
                            }

                            @Override
                            public AtomElement createChild(AtomElement parent, String localName, int localType)
                            {
                                // Keeps every element: the first call makes the root and later
                                // calls attach each new element to its parent, so the full tree
                                // exists by the time onRootEnd fires.
                                return parent == null ? new AtomElement(localName) : parent.addChild(localName);
                            }

                            @Override
                            public boolean onChildStart(AtomElement parentNode, AtomElement currentNode, int deep)
                            {
                                return false;
                            }

                            @Override
                            public boolean onChildEnd(AtomElement parentNode, AtomElement currentNode, int deep)
                            {
                                return false;
                            }                            
                        })
                        .parse(in);
                        // A record built from the body that holds no value by hasAnyValue takes
                        // the status code as its page and is delivered through update(0, status).
                        // Any other outcome, including no record at all because the root had no
                        // children, goes through update(1, 0).
                        if (result != null && !result.hasAnyValue())
                        {
                            result.setPage(code);
                            
                            // After a successful purchase for a local or book upload, the chapters
                            // of that upload's blocks are marked paid through BookDao.
                            if (transaction.getTaskId() == 1609 && transaction.payload != null
                            		&& (transaction.payload instanceof UploadTask))
	                            {
	                                // Id 1609 is the one createSubscribe assigns, and that factory
	                                // stores the UploadTask as payload, so this cast matches what
	                                // it passed.
	                                UploadTask task = (UploadTask) transaction.payload;
	                                if (task.isLocal() || task.isBook())
	                                {
	                                    BookDao.markChaptersPaid(ShareTextHelper.getContext(), transaction.sourceName, task.getBookId(), task.getBlocks());
	                                }
	                            }
                            
                            // The record replaces the raw body as this delivery's data.
                            setData(result);
                            update(0, code);
                        }
                        else 
                        {
                            if (result != null && result.getType() != 696 && result.getInt(transaction.bookId) == 696)
                            {
                            }
                            // Data may be null here when no record was built.
                            setData(result);
                            update(1, 0);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure while parsing, including one inside parseResponseTree,
                        // discards the data and takes the same update(1, 0) path.
                        e.printStackTrace();
                        setData(null);
                        update(1, 0);
                    }
                }
            }
        }
    }
    
    /**
     * Creates a fresh ServiceRecord named after the transaction's book id only when the root has
     * children. It then reads each child by name, case-insensitively, and skips unknown names.
     * Because dp and bonus both set position and width, a later element in document order
     * overwrites an earlier one.
     */
    private void parseResponseTree(AtomElement node)
    {
        if (node != null)
        {
            List children = node.getChildren();
            if (children != null && children.size() > 0)
            {
                result = new ServiceRecord();
                result.setName(transaction.bookId);
                for (Object object : children)
                {
                    AtomElement bookNode = (AtomElement)object;
                    if ("dp".equalsIgnoreCase(bookNode.getName()))
                    {
                        // Inside dp, the text of child r goes to width, c to height, hongbao to
                        // position and quan to level.
                        AtomElement n = bookNode.getChild("r");
                        if (n != null)
                        {
                            int r = DensityUtil.toInt(n.getText());
                            result.setWidth(r);
                        }
                        n = bookNode.getChild("c");
                        if (n != null)
                        {
                            int r = DensityUtil.toInt(n.getText());
                            result.setHeight(r);
                        }
                        n = bookNode.getChild("hongbao");
                        if (n != null)
                        {
                            int r = DensityUtil.toInt(n.getText());
                            result.setPosition(r);
                        }
                        n = bookNode.getChild("quan");
                        if (n != null)
                        {
                            int r = DensityUtil.toInt(n.getText());
                            result.setLevel(r);
                        }
                        
                        // The hongbao child is read again for its attributes. count goes to mode,
                        // and total, when present, replaces the position just taken from its text.
                        // So <hongbao total="30">10</hongbao> leaves the total attribute's value
                        // as the position.
                        n = bookNode.getChild("hongbao");
                        if (n != null)
                        {
                            if (n.getAttributeNode("count") != null)
                            {
                                result.setMode(n.getIntAttribute("count", 0));
                            }
                            if (n.getAttributeNode("total") != null)
                            {
                                result.setPosition(n.getIntAttribute("total", 0));
                            }
                        }
                        n = bookNode.getChild("youhuiquan");
                        if (n != null)
                        {
                            // Priority is set whenever youhuiquan exists, with 0 passed as the
                            // fallback when it lacks a count attribute.
                            result.setPriority(n.getIntAttribute("count", 0));
                        }
                    }
                    else if ("book".equalsIgnoreCase(bookNode.getName()))
                    {
                        // The book element itself and each of its direct children are read as book
                        // items, so one item can sit on the wrapper or many can be nested inside
                        // it.
                        parseBookItem(bookNode);
                        List localBookNode = bookNode.getChildren();
                        if (localBookNode != null && localBookNode.size() > 0)
                        {
                            for (Object obj : localBookNode)
                            {
                                parseBookItem((AtomElement)obj);
                            }
                        }
                    }
                    else if ("bonus".equalsIgnoreCase(bookNode.getName()))
                    {
                        // bonus attributes map hongbao to position, needpay to delay and balance
                        // to width. Only its quan children become coupons.
                        result.setPosition(bookNode.getIntAttribute("hongbao", 0));
                        result.setDelay(bookNode.getIntAttribute("needpay", 0));
                        result.setWidth(bookNode.getIntAttribute("balance", 0));

                        List couponNodes = bookNode.getChildren();
                        if (couponNodes != null && couponNodes.size() > 0)
                        {
                            for (Object obj : couponNodes)
                            {
                                if ("quan".equalsIgnoreCase(((AtomElement)obj).getName()))
                                {
                                    parseCouponItem((AtomElement)obj);
                                }
                            }
                        }
                    }
                    else if ("result".equalsIgnoreCase(bookNode.getName()))
                    {
                        // The result element sets the record's type from r and its url from desc,
                        // each only when present.
                        String r = bookNode.getAttribute("r");
                        if (r != null)
                        {
                            result.setType(DensityUtil.toInt(r));
                        }
                        String desc = bookNode.getAttribute("desc");
                        if (desc != null)
                        {
                            result.setUrl(desc);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Stores per-book values keyed by the id attribute and ignores items that lack one. The r code
     * is stored with putInt, and desc is stored with putString only alongside r.
     */
    private void parseBookItem(AtomElement bookNode)
    {
        String bid = bookNode.getAttribute("id");
        if (bid != null)
        {
            String r = bookNode.getAttribute("r");
            String d = bookNode.getAttribute("desc");
            if (r != null)
            {
                result.putInt(bid, DensityUtil.toInt(r));
                if (d != null)
                {
                    result.putString(bid, d);
                }
            }
            // Counters, indexes and the s flag are recorded only when r converts to 0. Either uo
            // or un suppresses the o and n pair entirely. For uo="3" o="7", the counter comes from
            // uo, and no index is stored because un is absent and n is not consulted.
            if (DensityUtil.toInt(r) == 0)
            {
                String uold = bookNode.getAttribute("uo");
                String unew = bookNode.getAttribute("un");
                if (uold != null || unew != null)
                {
                    if (uold != null)
                        result.putCounter(bid, DensityUtil.toInt(uold));
                    if (unew != null)
                        result.putIndex(bid, DensityUtil.toInt(unew));
                }
                else
                {
                    String old = bookNode.getAttribute("o");
                    if (old != null)
                    {
                        result.putCounter(bid, DensityUtil.toInt(old));
                    }
                    
                    String now = bookNode.getAttribute("n");
                    if (now != null)
                    {
                        result.putIndex(bid, DensityUtil.toInt(now));
                    }
                }
                String s = bookNode.getAttribute("s");
                if (s != null)
                {
                    // s equal to 1 stores true and any other present value stores false. An absent
                    // s stores nothing.
                    if (DensityUtil.toInt(s) == 1)
                    {
                        result.putBoolean(bid, true);
                    }
                    else
                    {
                        result.putBoolean(bid, false);
                    }
                }
            }
        }
    }

    /**
     * Builds one coupon from child texts: code becomes the key, name the value and qn the count.
     * The coupon is added to the record even when every child is missing.
     */
    private void parseCouponItem(AtomElement itemNode)
    {
        ConvertOptions key = new ConvertOptions();
        if (itemNode.getChild("code") != null)
            key.setKey(itemNode.getChild("code").getText());
        if (itemNode.getChild("name") != null)
            key.setValue(itemNode.getChild("name").getText());
        if (itemNode.getChild("t") != null) {
            // Enabled only when the text of t is exactly "0"; any other text disables it.
            if (itemNode.getChild("t").getText().equals("0")) {
            	key.setEnabled(true);
            }
            else {
            	key.setEnabled(false);
            }
        }
        if (itemNode.getChild("qn") != null)
            key.setCount(DensityUtil.toInt(itemNode.getChild("qn").getText()));
        result.addItem(key);
    }
}
