/*
 * Holds a prompt element whose desc, point and exp children are remembered as they are created.
 * getPoint and getExp return the child's integer value, or -1 when the child is missing, and
 * getDescText returns null in that case.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

public class Prompt extends AtomElement {

    private AtomElement desc;

    private AtomElement point;

    private AtomElement exp;

    public Prompt() {
        super("prompt");
    }

    @Override
    public AtomElement createChild(String tag, String text) {
        // Text goes only to the constructor here, with no setText afterwards; a repeated tag
        // overwrites its field.
        AtomElement ret = new AtomElement(tag, text);
        if (tag != null) {
            if (tag.equals("desc")) {
                desc = ret;
            } else if (tag.equals("point")) {
                point = ret;
            } else if (tag.equals("exp")) {
                exp = ret;
            }
        }
        return addChild(ret);
    }

    public String getDescText() {
        return desc != null ? desc.getText() : null;
    }

    public int getPoint() {
        return point != null ? point.getIntValue(-1) : -1;
    }

    public int getExp() {
        return exp != null ? exp.getIntValue(-1) : -1;
    }

}
