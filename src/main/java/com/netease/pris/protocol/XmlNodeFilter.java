/*
 * Lets a parser shape tree building by creating each child element for a node name and depth, and
 * by reacting as root and child elements start and end.
 */
package com.netease.pris.protocol;

import com.netease.xml.AtomElement;

public interface XmlNodeFilter {

    AtomElement createChild(AtomElement parent, String nodeName, int depth);

    boolean onRootStart(AtomElement root);

    boolean onChildStart(AtomElement parent, AtomElement child, int depth);

    boolean onRootEnd(AtomElement root);

    boolean onChildEnd(AtomElement parent, AtomElement child, int depth);

}
