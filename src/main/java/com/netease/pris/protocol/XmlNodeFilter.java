package com.netease.pris.protocol;

import com.netease.xml.AtomElement;

public interface XmlNodeFilter {

    AtomElement createChild(AtomElement parent, String nodeName, int what);

    boolean accept(AtomElement node);

    boolean acceptAt(AtomElement node, AtomElement parent, int childOffset);

    boolean reject(AtomElement node);

    boolean rejectAt(AtomElement node, AtomElement parent, int childOffset);

}
