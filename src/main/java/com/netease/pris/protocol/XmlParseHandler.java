/*
 * Adapts SAX callbacks into a tree of AtomElement objects. Character data is gathered in
 * textBuffer and taken out, trimmed, at every start or end tag, then given to the parent or to the
 * closing element. The filter's boolean answers are returned to the caller, except when the root
 * closes, where the result is always false.
 */
package com.netease.pris.protocol;

import java.util.Map;
import java.util.Stack;

import com.netease.xml.AtomElement;
import com.netease.xml.BaseXmlHandler;

import org.xml.sax.Attributes;

/**
 * SAX handler that keeps a stack of open elements. The XmlNodeFilter creates each element and is
 * told when it starts (onRootStart/onChildStart) and when it ends (onRootEnd/onChildEnd).
 */
public class XmlParseHandler extends BaseXmlHandler {

    private Map<String, String> properties;
    protected StringBuffer textBuffer;

    /**
     * Keeps one slot per open element, null elements included, so each end tag pops exactly the
     * element its start tag pushed.
     */
    private Stack<AtomElement> elementStack = new Stack<AtomElement>();

    protected XmlNodeFilter listener;

    public XmlParseHandler(XmlNodeFilter listener) {
        super();
        textBuffer = new StringBuffer();
        this.listener = listener;
    }

    @Override
    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    @Override
    public boolean onEndElement(String namespaceURI, String localName, String rawName) {
        String text = takeText();
        return finishElement(localName, rawName, text);
    }

    @Override
    public boolean onStartElement(String uri, String localName, String tag,
            Attributes attributes) {
        String text = takeText();
        // When a local name is reported, the tag becomes the local name, a colon and the raw name:
        // localName a with rawName b gives a:b.
        if (null != localName && localName.length() > 0)
            tag = localName + ":" + tag;
        return startElement(localName, tag, attributes, text);
    }

    public boolean finishElement(String uri, String tag, String text) {
        AtomElement topElement = elementStack.pop();
        if (null != topElement) {
            if (null != text && text.length() > 0)
                topElement.setText(text);
            topElement.onParsed(); // 回调之前执行
        }
        // An empty stack after the pop means the root has closed. onRootEnd() is called, and the
        // handler returns false.
        if (elementStack.isEmpty()) {
            listener.onRootEnd(topElement);
            return false;
        } else {
            // The depth passed on is the stack size after the pop, so 1 means the child sits
            // directly under the root.
            return listener.onChildEnd(elementStack.peek(), topElement, elementStack
                    .size());
        }
    }

    private boolean startElement(String uri, String tag,
            Attributes attributes, String text) {
        final AtomElement parent;
        if (!elementStack.isEmpty()) {
            parent = elementStack.peek();
        } else {
            parent = null;
        }
        AtomElement element = null;
        // 当前元素有父元素，且存在文本数据，那么文本数据设置给父元素
        if (null != parent && null != text && text.length() > 0) {
            parent.appendText(null, text);
        }
        // Depth here is the stack size before the push, 0 for the root; a null element is still
        // pushed below.
        element = listener.createChild(parent, tag, elementStack.size());

        boolean result = false;

        if (element != null) {
            element.setAttributes(attributes, properties);
        }

        if (elementStack.isEmpty()) {
            result = listener.onRootStart(element);
        } else {
            result = listener.onChildStart(parent, element, elementStack.size());
        }
        elementStack.push(element);
        return result;
    }

    @Override
    public void onCharacters(char[] ch, int start, int length) {
        textBuffer.append(ch, start, length);
    }

    private final String takeText() {
        // Trimmed text is copied out and the buffer cleared, so each run of characters is handed
        // out once; whitespace-only text gives null.
        char[] c = textBuffer.toString().trim().toCharArray();
        textBuffer.delete(0, textBuffer.length());
        if (c.length == 0) {
            return null;
        }
        return new String(c);
    }
}
