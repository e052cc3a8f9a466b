package com.netease.pris.book.formats.html2;

import android.util.Pair;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * The CSS declarations that style one element: property names (lower case) with their values,
 * started from the defaults of the element's tag (h1..h6, b and strong bold, i, em and cite
 * italic, sub, sup). merge lays one style over another: the first one's properties win.
 */
public class TextStyle implements Cloneable {

    private final byte tag;
    private LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();

    public TextStyle(byte tag) {
        this.tag = tag;
        switch (tag) {
            case 6: case 7: case 8: case 9: case 10: case 11: // h1..h6
                properties.put("font-weight", "bold");
                properties.put("display", "block");
                break;
            case 13: case 16: // b, strong
                properties.put("font-weight", "bold");
                break;
            case 14: case 31: case 33: // i, em, cite
                properties.put("font-style", "italic");
                break;
            case 27: // sub
                properties.put("vertical-align", "sub");
                break;
            case 28: // sup
                properties.put("vertical-align", "super");
                break;
            default:
                break;
        }
    }

    public byte getTag() {
        return tag;
    }

    /** The style of an inline style attribute, e.g. "color: red; font-weight: bold". */
    public static TextStyle parse(String declarations, byte tag) {
        if (declarations == null) {
            return null;
        }
        return parseDeclarations(declarations, 0, declarations.length(), tag);
    }

    /** The selectors before a rule's '{', split at ','; null when there are none. */
    public static Vector<String> parseSelectors(String rules, int start, int end) {
        String text = stripComments(rules.substring(start, end)).trim();
        if (text.length() == 0) {
            return null;
        }
        Vector<String> selectors = new Vector<String>();
        for (String s : text.split(",")) {
            s = s.trim().replaceAll("\\s+", " ");
            if (s.length() > 0) {
                selectors.add(s);
            }
        }
        return selectors.isEmpty() ? null : selectors;
    }

    /** The declarations between a rule's braces, split at ';' into "name: value" pairs. */
    public static TextStyle parseDeclarations(String rules, int start, int end, byte tag) {
        TextStyle style = new TextStyle(tag);
        String text = stripComments(rules.substring(start, end));
        for (String declaration : text.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = declaration.substring(0, colon).trim().toLowerCase(Locale.US);
            String value = declaration.substring(colon + 1).trim();
            if (value.toLowerCase(Locale.US).endsWith("!important")) {
                value = value.substring(0, value.length() - 10).trim();
            }
            if (name.length() > 0 && value.length() > 0) {
                style.set(name, value);
            }
        }
        return style;
    }

    private static String stripComments(String s) {
        return s.replaceAll("(?s)/\\*.*?\\*/", "");
    }

    /** A new style holding the properties of both; those of style win over those of base. */
    public static TextStyle merge(TextStyle style, TextStyle base) {
        if (style == null) {
            return base != null ? (TextStyle) base.clone() : null;
        }
        TextStyle result = (TextStyle) style.clone();
        if (base != null) {
            LinkedHashMap<String, String> merged = new LinkedHashMap<String, String>(base.properties);
            merged.putAll(style.properties);
            result.properties = merged;
        }
        return result;
    }

    public static TextStyle combine(TextStyle style, TextStyle base) {
        return merge(style, base);
    }

    @Override
    public Object clone() {
        try {
            TextStyle copy = (TextStyle) super.clone();
            copy.properties = new LinkedHashMap<String, String>(properties);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a property; the shorthands margin and padding set their four sides. */
    public void set(String name, String value) {
        if (name.equals("margin") || name.equals("padding")) {
            String[] v = value.trim().split("\\s+");
            String top = v[0];
            String right = v.length > 1 ? v[1] : top;
            String bottom = v.length > 2 ? v[2] : top;
            String left = v.length > 3 ? v[3] : right;
            properties.put(name + "-top", top);
            properties.put(name + "-right", right);
            properties.put(name + "-bottom", bottom);
            properties.put(name + "-left", left);
        } else {
            properties.put(name, value);
        }
    }

    public String get(String name) {
        return properties.get(name);
    }

    public boolean has(String name) {
        return properties.containsKey(name);
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    private String lower(String name) {
        String value = properties.get(name);
        return value != null ? value.toLowerCase(Locale.US) : null;
    }

    public boolean isBold() {
        String weight = lower("font-weight");
        if (weight == null) {
            return false;
        }
        if (weight.equals("bold") || weight.equals("bolder")) {
            return true;
        }
        try {
            return Integer.parseInt(weight) >= 600;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void setBold(boolean bold) {
        properties.put("font-weight", bold ? "bold" : "normal");
    }

    public boolean isItalic() {
        String value = lower("font-style");
        return value != null && (value.equals("italic") || value.equals("oblique"));
    }

    public void setItalic(boolean italic) {
        properties.put("font-style", italic ? "italic" : "normal");
    }

    public boolean isSuperscript() {
        return "super".equals(lower("vertical-align"));
    }

    public void setSuperscript(boolean superscript) {
        properties.put("vertical-align", superscript ? "super" : "baseline");
    }

    public boolean isSubscript() {
        return "sub".equals(lower("vertical-align"));
    }

    public void setSubscript(boolean subscript) {
        properties.put("vertical-align", subscript ? "sub" : "baseline");
    }

    /** True when the style makes the element a block of its own (display: block). */
    public boolean isBlockStyle() {
        return "block".equals(lower("display"));
    }

    public boolean isFloating() {
        String value = lower("float");
        return value != null && !value.equals("none");
    }

    /** 1 for float: left, 2 for right, 4 for any other float, 0 for none. */
    public int getFloatType() {
        String value = lower("float");
        if (value == null || value.equals("none")) {
            return 0;
        }
        if (value.equals("left")) {
            return 1;
        }
        if (value.equals("right")) {
            return 2;
        }
        return 4;
    }

    /** 0 left, 1 right, 2 center, 3 justify; -1 when not set. */
    public int getAlignment() {
        String value = lower("text-align");
        if (value == null) {
            return -1;
        }
        if (value.equals("right")) {
            return 1;
        }
        if (value.equals("center")) {
            return 2;
        }
        if (value.equals("justify")) {
            return 3;
        }
        return 0;
    }

    public boolean hasColor() {
        return properties.containsKey("color");
    }

    /** The text colour as 0xAARRGGBB, or 0 when none is set. */
    public int getColor() {
        String value = properties.get("color");
        if (value == null) {
            return 0;
        }
        int[] color = CssValues.parseColor(value, 16);
        return color[0] == 1 ? color[1] : 0;
    }

    public boolean hasFontSize() {
        return properties.containsKey("font-size");
    }

    public Pair<Float, String> getFontSizeValue() {
        return CssValues.parseLength(properties.get("font-size"));
    }

    public String getFontSizeKeyword() {
        return lower("font-size");
    }

    public boolean hasFontFamily() {
        return properties.containsKey("font-family");
    }

    public String getFontFamily() {
        return properties.get("font-family");
    }

    public boolean hasTextIndent() {
        return properties.containsKey("text-indent");
    }

    public Pair<Float, String> getTextIndent() {
        return CssValues.parseLength(properties.get("text-indent"));
    }

    public boolean hasMarginTop() {
        return properties.containsKey("margin-top");
    }

    public Pair<Float, String> getMarginTop() {
        return CssValues.parseLength(properties.get("margin-top"));
    }

    public boolean hasMarginBottom() {
        return properties.containsKey("margin-bottom");
    }

    public Pair<Float, String> getMarginBottom() {
        return CssValues.parseLength(properties.get("margin-bottom"));
    }

    public boolean hasMarginLeft() {
        return properties.containsKey("margin-left");
    }

    public Pair<Float, String> getMarginLeft() {
        return CssValues.parseLength(properties.get("margin-left"));
    }

    public boolean hasMarginRight() {
        return properties.containsKey("margin-right");
    }

    public Pair<Float, String> getMarginRight() {
        return CssValues.parseLength(properties.get("margin-right"));
    }

    public boolean hasPaddingTop() {
        return properties.containsKey("padding-top");
    }

    public Pair<Float, String> getPaddingTop() {
        return CssValues.parseLength(properties.get("padding-top"));
    }

    public boolean hasPaddingBottom() {
        return properties.containsKey("padding-bottom");
    }

    public Pair<Float, String> getPaddingBottom() {
        return CssValues.parseLength(properties.get("padding-bottom"));
    }

    public boolean hasPaddingLeft() {
        return properties.containsKey("padding-left");
    }

    public Pair<Float, String> getPaddingLeft() {
        return CssValues.parseLength(properties.get("padding-left"));
    }

    public boolean hasPaddingRight() {
        return properties.containsKey("padding-right");
    }

    public Pair<Float, String> getPaddingRight() {
        return CssValues.parseLength(properties.get("padding-right"));
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
