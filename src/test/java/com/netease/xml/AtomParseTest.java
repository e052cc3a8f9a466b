/*
 * Parses XML through XmlParseHandler with a filter that makes a pris:ok root an OkElement and any
 * other root a plain AtomElement, and lets each parent create its own children. Every callback
 * returns false, and onRootEnd alone stores the finished root in parsed, which parse returns once
 * the handler is done.
 */
package com.netease.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.netease.pris.atom.OkElement;
import com.netease.pris.protocol.XmlNodeFilter;
import com.netease.pris.protocol.XmlParseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;

/**
 * A server answer parsed the way the protocol code parses it: the filter builds typed elements,
 * which pick up their children's text and attributes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AtomParseTest {

    /**
     * Written by the filter's onRootEnd; holds the root of the last document parsed by this
     * instance.
     */
    private AtomElement parsed;

    private AtomElement parse(String xml) throws Exception {
        XmlParseHandler handler = new XmlParseHandler(new XmlNodeFilter() {
            @Override
            public AtomElement createChild(AtomElement parent, String nodeName, int depth) {
                // A null parent marks the root element.
                if (parent == null) {
                    return "pris:ok".equals(nodeName) ? new OkElement() : new AtomElement(nodeName);
                }
                return parent.createChild(nodeName, null);
            }

            @Override
            public boolean onRootStart(AtomElement node) {
                return false;
            }

            @Override
            public boolean onChildStart(AtomElement node, AtomElement parent, int childOffset) {
                return false;
            }

            @Override
            public boolean onRootEnd(AtomElement node) {
                // The only place the built tree leaves the handler.
                parsed = node;
                return false;
            }

            @Override
            public boolean onChildEnd(AtomElement node, AtomElement parent, int childOffset) {
                return false;
            }
        });
        handler.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        return parsed;
    }

    @Test
    public void okAnswerGivesItsId() throws Exception {
        AtomElement root = parse("<?xml version=\"1.0\"?><pris:ok>\n  <pris:id> 12 </pris:id>\n</pris:ok>");
        assertNotNull(root);
        // The id text " 12 " is expected back trimmed.
        assertEquals("12", ((OkElement) root).getId());
    }

    @Test
    public void attributesAndTextOfChildren() throws Exception {
        AtomElement root = parse("<feed><c k=\"3\" v=\"1\"/><count>42</count><c k=\"x\"/></feed>");
        // Both c elements are found even though count sits between them.
        assertEquals(2, root.getChildren("c").size());
        // getChild gives the first match, here k="3".
        AtomElement first = root.getChild("c");
        assertEquals(3, first.getInt("k", 0));
        assertEquals("1", first.getAttribute("v"));
        // a value that is not a number falls back to the default
        assertEquals(-1, root.getChildren("c").get(1).getInt("k", -1));
        // The element's text "42" is read as an int.
        assertEquals(42, root.getChild("count").getIntValue(0));
    }
}
