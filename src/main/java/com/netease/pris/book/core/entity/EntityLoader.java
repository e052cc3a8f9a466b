package com.netease.pris.book.core.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The named character entities of HTML, by name, e.g. "amp" gives '&'. The given names of DTDs
 * add nothing here: the table of HTML's common entities is built in.
 */
public class EntityLoader {
    private static final Object[][] ENTITIES = {
            { "amp", '&' }, { "lt", '<' }, { "gt", '>' }, { "quot", '"' }, { "apos", '\'' },
            { "nbsp", '\u00a0' }, { "copy", '\u00a9' }, { "reg", '\u00ae' }, { "trade", '\u2122' },
            { "hellip", '\u2026' }, { "mdash", '\u2014' }, { "ndash", '\u2013' },
            { "lsquo", '\u2018' }, { "rsquo", '\u2019' }, { "ldquo", '\u201c' }, { "rdquo", '\u201d' },
            { "middot", '\u00b7' }, { "bull", '\u2022' }, { "times", '\u00d7' }, { "divide", '\u00f7' },
            { "emsp", '\u2003' }, { "ensp", '\u2002' }, { "thinsp", '\u2009' }, { "deg", '\u00b0' },
            { "laquo", '\u00ab' }, { "raquo", '\u00bb' }, { "sect", '\u00a7' }, { "para", '\u00b6' },
    };

    public static Map<String, char[]> load(List<String> dtds) {
        HashMap<String, char[]> map = new HashMap<String, char[]>();
        for (Object[] entity : ENTITIES) {
            map.put((String) entity[0], new char[] { (Character) entity[1] });
        }
        return map;
    }
}
