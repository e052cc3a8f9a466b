/*
 * Collects CSS rules as a table from selector to TextStyle. addRules walks the text block by
 * block, where each block is selectors before a '{' and declarations up to the next '}'. A style
 * is merged into any style already stored for the same selector. clear drops the table until the
 * next addRules.
 */
package com.netease.pris.book.formats.html2;

import java.util.Hashtable;
import java.util.Vector;

public class StyleSheet {
    private Hashtable<String, TextStyle>    styles = null;

    public TextStyle getStyle(String name) {
        if (styles != null && styles.containsKey(name)) {
            return styles.get(name);
        }
        return null;
    }

    public void addRules(final String rules) {
        if (rules == null) {
            return;
        }
        if (styles == null) {
            int INITIAL_STYLE_SIZE = 16;
            styles = new Hashtable<String, TextStyle>(INITIAL_STYLE_SIZE);
            if (styles == null) {
                return;
            }
        }
        
        int len = rules.length();
        int start = 0;
        int end = rules.indexOf('{', start);
        int declEnd = rules.indexOf('}', start);
        
        // Stops at the first block that lacks a brace, or where a '}' comes before the next '{',
        // leaving the rest of the text unread.
        while (end != -1 && declEnd != -1 && end < declEnd) {
            Vector<String> sels = TextStyle.parseSelectors(rules, start, end);
            TextStyle style = TextStyle.parseDeclarations(rules, end + 1, declEnd, (byte) 0);
            // A block whose selectors or declarations fail to parse adds nothing, but the scan
            // continues.
            if (sels == null || style == null) {
                sels = new Vector<String>();
            }

            int count = sels.size();
            for (int i = 0; i < count; i++) {
                String sel = sels.elementAt(i);
                if (sel == null) {
                    continue;
                }
                if (!styles.containsKey(sel)) {
                    // Every selector of one block, as in "h1, h2 {...}", stores the same TextStyle
                    // object.
                    styles.put(sel, style);
                } else {
                    TextStyle oldStyle = styles.get(sel);
                    TextStyle newStyle = TextStyle.merge(style, oldStyle);
                    styles.put(sel, newStyle);
                }
            }
            start = declEnd + 1;
            if (start < len) {
                end = rules.indexOf('{', start);
                declEnd = rules.indexOf('}', start);
            } else {
                return;
            }
        }
    }

    public void clear() {
        if (styles != null) {
            styles.clear();
            styles = null;
        }
    }

}
