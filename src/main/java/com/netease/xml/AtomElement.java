package com.netease.xml;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A node of an Atom/XML document: a qualified name, text, attributes in document order and child
 * elements. Parsers call {@link #createChild(String, String)} for each child so that subclasses
 * can build their own node types and remember the children they care about.
 */
public class AtomElement implements XmlNode {

    private String name;
    private String text;
    private List<AtomAttribute> attributes;
    private List<AtomElement> children;
    private AtomElement detail;

    public AtomElement() {
    }

    public AtomElement(String name) {
        this.name = name;
    }

    public AtomElement(String name, String text) {
        this.name = name;
        this.text = text;
    }

    /**
     * Builds a copy of element: name, text, attributes and children.
     */
    public AtomElement(AtomElement element) {
        if (element != null) {
            this.name = element.name;
        }
        copyFrom(element);
    }

    // ---------------------------------------------------------------- name and text

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return text;
    }

    public void setValue(String value) {
        this.text = value;
    }

    /**
     * Sets the text of the named child, creating it through createChild when absent.
     */
    public void setValue(String childName, String value) {
        AtomElement child = getChild(childName);
        if (child != null) {
            child.setText(value);
        } else {
            createChild(childName, value);
        }
    }

    /**
     * The text read as an int, or defValue when absent or not a number.
     */
    public int getIntValue(int defValue) {
        return parseInt(text, defValue);
    }

    public long getLongValue(long defValue) {
        return parseLong(text, defValue);
    }

    /**
     * Appends text to this element's text. The qname names the source of the text, which is
     * kept in the text itself.
     */
    public void appendText(String qname, String value) {
        if (value == null) {
            return;
        }
        text = (text == null) ? value : text + value;
    }

    /**
     * Called by the parser once the element's end tag has been read.
     */
    public void onParsed() {
    }

    /**
     * Sets the "type" attribute and returns this element.
     */
    public AtomElement setType(String type) {
        setAttribute("type", type);
        return this;
    }

    // ---------------------------------------------------------------- attributes

    public List<AtomAttribute> getAttributes() {
        return attributes;
    }

    public void addAttribute(String name, String value) {
        addAttribute(new AtomAttribute(name, value));
    }

    public void addAttribute(AtomAttribute attribute) {
        if (attribute == null) {
            return;
        }
        if (attributes == null) {
            attributes = new ArrayList<AtomAttribute>();
        }
        attributes.add(attribute);
    }

    /**
     * Replaces the value of an attribute of that name, or adds the attribute.
     */
    public void setAttribute(String name, String value) {
        AtomAttribute attr = getAttributeNode(name);
        if (attr != null) {
            attr.setValue(value);
        } else {
            addAttribute(name, value);
        }
    }

    /**
     * Takes the attributes the parser read. Properties map a value written as ${key} to its
     * replacement.
     */
    public void setAttributes(Attributes attrs, Map<String, String> properties) {
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getLength(); i++) {
            String qname = attrs.getQName(i);
            if (qname == null || qname.length() == 0) {
                qname = attrs.getLocalName(i);
            }
            String value = attrs.getValue(i);
            if (properties != null && value != null && value.startsWith("${") && value.endsWith("}")) {
                String replaced = properties.get(value.substring(2, value.length() - 1));
                if (replaced != null) {
                    value = replaced;
                }
            }
            setAttribute(qname, value);
        }
    }

    public AtomAttribute getAttributeNode(String name) {
        if (attributes != null && name != null) {
            for (AtomAttribute attr : attributes) {
                if (name.equals(attr.getName())) {
                    return attr;
                }
            }
        }
        return null;
    }

    public String getAttribute(String name) {
        AtomAttribute attr = getAttributeNode(name);
        return attr != null ? attr.getValue() : null;
    }

    public String getAttributeOrDefault(String name, String defValue) {
        String value = getAttribute(name);
        return value != null ? value : defValue;
    }

    public int getIntAttribute(String name, int defValue) {
        return parseInt(getAttribute(name), defValue);
    }

    public float getFloat(String name, float defValue) {
        String value = getAttribute(name);
        if (value != null) {
            try {
                return Float.parseFloat(value.trim());
            } catch (NumberFormatException e) {
            }
        }
        return defValue;
    }

    public long getAttributeLong(String name, long defValue) {
        return parseLong(getAttribute(name), defValue);
    }

    // ---------------------------------------------------------------- children

    public List<AtomElement> getChildren() {
        return children;
    }

    /**
     * Parser hook: makes the child for a start tag and adds it. Subclasses return their own
     * node types.
     */
    public AtomElement createChild(String qname, String value) {
        return addChild(new AtomElement(qname, value));
    }

    public AtomElement addChild(AtomElement child) {
        if (child == null) {
            return null;
        }
        if (children == null) {
            children = new ArrayList<AtomElement>();
        }
        children.add(child);
        return child;
    }

    /**
     * Adds a child made by createChild, so subclasses see it as if parsed.
     */
    public AtomElement addChild(String name, String value) {
        return createChild(name, value);
    }

    public AtomElement addChild(String name) {
        return createChild(name, null);
    }

    public AtomElement appendChild(String name) {
        return addChild(name, null);
    }

    public AtomElement appendChild(AtomElement child) {
        return addChild(child);
    }

    /**
     * Adds a text child unless value is null.
     */
    public AtomElement addTextChild(String name, String value) {
        if (value == null) {
            return null;
        }
        return addChild(name, value);
    }

    public AtomElement getChild(String name) {
        if (children != null && name != null) {
            for (AtomElement child : children) {
                if (name.equals(child.getName())) {
                    return child;
                }
            }
        }
        return null;
    }

    public List<AtomElement> getChildren(String name) {
        List<AtomElement> list = new ArrayList<AtomElement>();
        if (children != null && name != null) {
            for (AtomElement child : children) {
                if (name.equals(child.getName())) {
                    list.add(child);
                }
            }
        }
        return list;
    }

    public String getChildText(String name) {
        AtomElement child = getChild(name);
        return child != null ? child.getText() : null;
    }

    /**
     * The element written in place of this one's children, see {@link XmlWriter}.
     */
    public void setDetail(AtomElement detail) {
        this.detail = detail;
    }

    public AtomElement getDetail() {
        return detail;
    }

    /**
     * Drops the text, attributes and children.
     */
    public void clear() {
        text = null;
        attributes = null;
        children = null;
        detail = null;
    }

    /**
     * Lets go of what this element holds once it is no longer needed; subclasses drop their own
     * references first.
     */
    public void release() {
        clear();
    }

    /**
     * Replaces text, attributes and children with copies of node's. Children are re-created
     * through createChild so that subclasses keep their typed references.
     */
    public void copyFrom(AtomElement node) {
        if (node == null || node == this) {
            return;
        }
        clear();
        text = node.text;
        if (node.attributes != null) {
            for (AtomAttribute attr : node.attributes) {
                setAttribute(attr.getName(), attr.getValue());
            }
        }
        if (node.children != null) {
            for (AtomElement child : node.children) {
                AtomElement copy = createChild(child.getName(), child.getText());
                if (copy != null) {
                    copy.copyFrom(child);
                }
            }
        }
        detail = node.detail;
    }

    // ---------------------------------------------------------------- XmlNode

    @Override
    public String getString(String name) {
        return getAttribute(name);
    }

    @Override
    public int getInt(String name, int defValue) {
        return getIntAttribute(name, defValue);
    }

    @Override
    public long getLong(String name, long defValue) {
        return getAttributeLong(name, defValue);
    }

    /**
     * Escapes the XML special characters of s.
     */
    public static String escape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String rep;
            switch (c) {
                case '<': rep = "&lt;"; break;
                case '>': rep = "&gt;"; break;
                case '&': rep = "&amp;"; break;
                case '"': rep = "&quot;"; break;
                default: rep = null;
            }
            if (rep != null) {
                if (sb == null) {
                    sb = new StringBuilder(s.length() + 16);
                    sb.append(s, 0, i);
                }
                sb.append(rep);
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? s : sb.toString();
    }

    private static int parseInt(String value, int defValue) {
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
            }
        }
        return defValue;
    }

    private static long parseLong(String value, long defValue) {
        if (value != null) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
            }
        }
        return defValue;
    }

    @Override
    public String toString() {
        return XmlWriter.toXml(this);
    }
}
