/*
 * Holds one element's CSS as an insertion-ordered map from lower-cased property name to raw value,
 * plus a second map of pixel lengths that the page layout may resolve later. The static parsers
 * build styles from inline declarations or rule bodies, and merge layers two styles into a new
 * one. The many getters turn raw values into floats and bit codes for the layout, parsing again on
 * each call instead of caching. Length getters prefer a resolved pixel value, so the layout's
 * setters must run before it reads them; the has methods look only at raw properties.
 */
package com.netease.pris.book.formats.html2;

import android.util.Pair;

import java.util.HashMap;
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

    /**
     * Fixed at construction; it picks the default properties and is returned by getTag, getKind
     * and getStyleKind.
     */
    private final byte tag;
    /**
     * merge replaces this map instead of editing it, and toString prints it in insertion order.
     */
    private LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
    // lengths the page layout has resolved to pixels (em against the paragraph font), by property
    private HashMap<String, Float> pixels = new HashMap<String, Float>();

    public TextStyle(byte tag) {
        this.tag = tag;
        // Defaults are put before any parsed declaration, and later puts of the same name
        // overwrite them, so an h1 with "font-weight: normal" is not bold.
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
        // A null attribute gives null, which makes HtmlParserHandler.buildStyle fall back to new
        // TextStyle(tag); an empty string gives a style with only the tag defaults.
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
            // Runs of whitespace inside a selector become one space, so "div   p" and "div\np"
            // both become "div p".
            s = s.trim().replaceAll("\\s+", " ");
            if (s.length() > 0) {
                selectors.add(s);
            }
        }
        // Null instead of an empty vector also covers input made only of commas.
        return selectors.isEmpty() ? null : selectors;
    }

    /** The declarations between a rule's braces, split at ';' into "name: value" pairs. */
    public static TextStyle parseDeclarations(String rules, int start, int end, byte tag) {
        TextStyle style = new TextStyle(tag);
        String text = stripComments(rules.substring(start, end));
        for (String declaration : text.split(";")) {
            // Only the first ':' splits, so "background: url(a:b)" keeps "url(a:b)" as its value.
            // A declaration with no colon, or one at index 0, is skipped.
            int colon = declaration.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            // Names are lower-cased with Locale.US so the default locale cannot change how letters
            // fold; values keep their case.
            String name = declaration.substring(0, colon).trim().toLowerCase(Locale.US);
            String value = declaration.substring(colon + 1).trim();
            // "!important" is 10 characters, so "red !important" (14) is cut to "red " and trimmed
            // to "red". The flag is dropped and gives no extra priority.
            if (value.toLowerCase(Locale.US).endsWith("!important")) {
                value = value.substring(0, value.length() - 10).trim();
            }
            // Empty names or values are skipped; a later duplicate overwrites an earlier one
            // through set.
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
        // Returns a copy and never either input; both null gives null.
        if (style == null) {
            return base != null ? (TextStyle) base.clone() : null;
        }
        // The clone carries style's tag and pixel values; base contributes only its properties.
        TextStyle result = (TextStyle) style.clone();
        if (base != null) {
            // Starting from base's map keeps base's key order, and style's values overwrite in
            // place. For example, base {color:red, margin-top:1em} and style {color:blue} give
            // {color:blue, margin-top:1em}. HtmlParserHandler.buildStyle passes the style built so
            // far first, so inline beats #id, which beats class and tag rules.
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
            // Both maps are copied so that edits to the copy never reach the original. Strings and
            // Floats are immutable, so a shallow map copy is enough.
            copy.properties = new LinkedHashMap<String, String>(properties);
            copy.pixels = new HashMap<String, Float>(pixels);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /** Sets a property; the shorthands margin and padding set their four sides. */
    public void set(String name, String value) {
        // The usual 1-to-4 value rule applies: "1em 2em" gives top and bottom 1em, right and left
        // 2em, while "1 2 3" gives left equal to right, 2. The shorthand key itself is not stored,
        // so get("margin") stays null.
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

    /**
     * The live map is returned, so a caller that changes it changes this style.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Case is folded only for comparison; the stored value keeps its case.
     */
    private String lower(String name) {
        String value = properties.get(name);
        return value != null ? value.toLowerCase(Locale.US) : null;
    }

    public boolean isBold() {
        String weight = lower("font-weight");
        if (weight == null) {
            return false;
        }
        // Numeric weights count as bold from 600, so "700" is bold and "500" is not; "lighter" or
        // unparsable text is not bold.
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
        // "oblique" counts as italic too.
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

    /**
     * Subscript and superscript share vertical-align, so setSubscript(false) also clears a
     * superscript by writing baseline.
     */
    public void setSubscript(boolean subscript) {
        properties.put("vertical-align", subscript ? "sub" : "baseline");
    }

    /** True when the style makes the element a block of its own (display: block). */
    public boolean isBlockStyle() {
        return "block".equals(lower("display"));
    }

    public boolean isFloating() {
        // Any value other than "none", such as "inherit", counts as floating.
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
        // Any other value, including "left", "start" or "inherit", maps to 0.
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
        // color[1] is used as RGB only when color[0] is 1. Alpha is forced opaque, so parsed black
        // gives 0xFF000000, unlike the 0 returned on failure. hasColor can therefore be true while
        // getColor returns 0.
        int[] color = CssValues.parseColor(value, 16);
        return color[0] == 1 ? 0xFF000000 | color[1] : 0;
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

    public float getTextIndent() {
        return length("text-indent");
    }

    public boolean hasMarginTop() {
        return properties.containsKey("margin-top");
    }

    public Pair<Float, String> getMarginTopPair() {
        return CssValues.parseLength(properties.get("margin-top"));
    }

    public float getMarginTop() {
        return length("margin-top");
    }

    /**
     * The pixel value goes into pixels, not properties: has and get for margin-top are unchanged,
     * but getMarginTop returns this value from then on.
     */
    public void setMarginTop(float px) {
        pixels.put("margin-top", px);
    }

    public boolean hasMarginBottom() {
        return properties.containsKey("margin-bottom");
    }

    public Pair<Float, String> getMarginBottomPair() {
        return CssValues.parseLength(properties.get("margin-bottom"));
    }

    public float getMarginBottom() {
        return length("margin-bottom");
    }

    public void setMarginBottom(float px) {
        pixels.put("margin-bottom", px);
    }

    public boolean hasMarginLeft() {
        return properties.containsKey("margin-left");
    }

    public Pair<Float, String> getMarginLeftPair() {
        return CssValues.parseLength(properties.get("margin-left"));
    }

    public float getMarginLeft() {
        return length("margin-left");
    }

    public void setMarginLeft(float px) {
        pixels.put("margin-left", px);
    }

    public boolean hasMarginRight() {
        return properties.containsKey("margin-right");
    }

    public Pair<Float, String> getMarginRightPair() {
        return CssValues.parseLength(properties.get("margin-right"));
    }

    public float getMarginRight() {
        return length("margin-right");
    }

    public void setMarginRight(float px) {
        pixels.put("margin-right", px);
    }

    public boolean hasPaddingTop() {
        return properties.containsKey("padding-top");
    }

    public Pair<Float, String> getPaddingTopPair() {
        return CssValues.parseLength(properties.get("padding-top"));
    }

    public float getPaddingTop() {
        return length("padding-top");
    }

    public void setPaddingTop(float px) {
        pixels.put("padding-top", px);
    }

    public boolean hasPaddingBottom() {
        return properties.containsKey("padding-bottom");
    }

    public Pair<Float, String> getPaddingBottomPair() {
        return CssValues.parseLength(properties.get("padding-bottom"));
    }

    public float getPaddingBottom() {
        return length("padding-bottom");
    }

    public void setPaddingBottom(float px) {
        pixels.put("padding-bottom", px);
    }

    public boolean hasPaddingLeft() {
        return properties.containsKey("padding-left");
    }

    public Pair<Float, String> getPaddingLeftPair() {
        return CssValues.parseLength(properties.get("padding-left"));
    }

    public float getPaddingLeft() {
        return length("padding-left");
    }

    public void setPaddingLeft(float px) {
        pixels.put("padding-left", px);
    }

    public boolean hasPaddingRight() {
        return properties.containsKey("padding-right");
    }

    public Pair<Float, String> getPaddingRightPair() {
        return CssValues.parseLength(properties.get("padding-right"));
    }

    public float getPaddingRight() {
        return length("padding-right");
    }

    public void setPaddingRight(float px) {
        pixels.put("padding-right", px);
    }

    @Override
    public String toString() {
        return properties.toString();
    }
    // ---- the values the page layout reads: lengths in pixels, CSS keywords as the layout's codes.
    // Vertical box edges go by the layout's names: extra is the margin, spacing the padding and
    // margin the border width (LineInfo.topExtra, topSpacing, topMargin).

    /** A length in pixels: the resolved value when the layout set one, else the CSS number; 0 when unset. */
    private float length(String name) {
        // Resolved pixels win. Otherwise only the first part of the pair from
        // CssValues.parseLength is used, so the unit is ignored. Unset and an explicit 0 both give
        // 0, so callers use the has methods to tell them apart.
        Float px = pixels.get(name);
        if (px != null) {
            return px;
        }
        Pair<Float, String> value = CssValues.parseLength(properties.get(name));
        return value != null ? value.first : 0;
    }

    public Pair<Float, String> getFontSizePair() {
        return getFontSizeValue();
    }

    /** 1 xx-small, 2 x-small, 4 small, 8 medium, 16 large, 32 x-large, 64 xx-large; 0 otherwise. */
    public int getFontSizeLevel() {
        // Each keyword maps to 1 << its index, so "small" at index 2 gives 4; values such as
        // "12px" or "larger" give 0.
        String[] levels = {"xx-small", "x-small", "small", "medium", "large", "x-large", "xx-large"};
        String value = lower("font-size");
        for (int i = 0; value != null && i < levels.length; i++) {
            if (levels[i].equals(value)) {
                return 1 << i;
            }
        }
        return 0;
    }

    /** The element's tag (6..11 for h1..h6). */
    public byte getKind() {
        return tag;
    }

    /**
     * getTag, getKind and getStyleKind all return the same byte.
     */
    public byte getStyleKind() {
        return tag;
    }

    /**
     * The Extra methods are aliases for margin-top and margin-bottom, and the Spacing ones for
     * padding-top and padding-bottom. They share storage, so setTopExtra(8) also changes
     * getMarginTop.
     */
    public boolean hasTopExtra() {
        return has("margin-top");
    }

    public float getTopExtra() {
        return getMarginTop();
    }

    public Pair<Float, String> getTopExtraPair() {
        return getMarginTopPair();
    }

    public void setTopExtra(float px) {
        setMarginTop(px);
    }

    public boolean hasBottomExtra() {
        return has("margin-bottom");
    }

    public float getBottomExtra() {
        return getMarginBottom();
    }

    public Pair<Float, String> getBottomExtraPair() {
        return getMarginBottomPair();
    }

    public void setBottomExtra(float px) {
        setMarginBottom(px);
    }

    public boolean hasTopSpacing() {
        return has("padding-top");
    }

    public float getTopSpacing() {
        return getPaddingTop();
    }

    public Pair<Float, String> getTopSpacingPair() {
        return getPaddingTopPair();
    }

    public void setTopSpacing(float px) {
        setPaddingTop(px);
    }

    public boolean hasBottomSpacing() {
        return has("padding-bottom");
    }

    public float getBottomSpacing() {
        return getPaddingBottom();
    }

    public Pair<Float, String> getBottomSpacingPair() {
        return getPaddingBottomPair();
    }

    public void setBottomSpacing(float px) {
        setPaddingBottom(px);
    }

    /**
     * TopMargin and BottomMargin read the border width, while getLeftMargin and getRightMargin
     * read margin-left and margin-right.
     */
    public boolean hasTopMargin() {
        return hasBorderTop();
    }

    public float getTopMargin() {
        return getBorderTop();
    }

    public boolean hasBottomMargin() {
        return hasBorderBottom();
    }

    public float getBottomMargin() {
        return getBorderBottom();
    }

    public float getLeftMargin() {
        return getMarginLeft();
    }

    public float getRightMargin() {
        return getMarginRight();
    }

    /**
     * SpaceBefore and SpaceAfter are further aliases for margin-top and margin-bottom.
     */
    public boolean hasSpaceBefore() {
        return hasMarginTop();
    }

    public float getSpaceBefore() {
        return getMarginTop();
    }

    public boolean hasSpaceAfter() {
        return hasMarginBottom();
    }

    public float getSpaceAfter() {
        return getMarginBottom();
    }

    // borders: border-<side>-width/-style/-color, also from the border and border-<side> shorthands

    private String border(String side, String part) {
        // Lookup goes border-<side>-<part>, then border-<side>, then border. A side shorthand
        // hides the general one entirely: with border-top "dashed" and border "2px solid", no top
        // width is found, and borderWidth falls back to 1.
        String value = properties.get("border-" + side + "-" + part);
        if (value != null) {
            return value;
        }
        String shorthand = properties.get("border-" + side);
        if (shorthand == null) {
            shorthand = properties.get("border");
        }
        if (shorthand == null) {
            return null;
        }
        // Each token is classed as a style keyword, a width or otherwise a colour, and the first
        // token of the wanted class is returned; "2px solid #ccc" gives width 2px, style solid and
        // colour #ccc.
        for (String token : shorthand.trim().split("\\s+")) {
            String t = token.toLowerCase(Locale.US);
            boolean isStyle = t.matches("none|hidden|dotted|dashed|solid|double|groove|ridge|inset|outset");
            boolean isWidth = t.matches("[0-9.]+(px|pt|em|rem)?|thin|medium|thick");
            if (part.equals("style") ? isStyle : part.equals("width") ? isWidth : !isStyle && !isWidth) {
                return token;
            }
        }
        return null;
    }

    private boolean hasBorder(String side) {
        // A width or a style is enough to count as a border, even style "none"; hasTopBorder and
        // its siblings also require a nonzero style.
        return border(side, "width") != null || border(side, "style") != null;
    }

    private float borderWidth(String side) {
        String value = border(side, "width");
        if (value == null) {
            // A style with no width gives 1, and so does a width that parseLength cannot read;
            // with neither, the width is 0.
            return border(side, "style") != null ? 1 : 0;
        }
        Pair<Float, String> width = CssValues.parseLength(value);
        return width != null ? width.first : 1;
    }

    /** 16 solid, 32 double, 8 dashed or dotted, 0 none. */
    private int borderStyle(String side) {
        String value = border(side, "style");
        // A missing style counts as solid, so a border given only as "2px" gives 16.
        value = value == null ? "solid" : value.toLowerCase(Locale.US);
        if (value.equals("double")) {
            return 32;
        }
        if (value.equals("dashed") || value.equals("dotted")) {
            return 8;
        }
        // Any other style, groove and ridge among them, gives 16, the solid code.
        return value.equals("none") || value.equals("hidden") ? 0 : 16;
    }

    private int borderColor(String side) {
        String value = border(side, "color");
        if (value != null) {
            int[] color = CssValues.parseColor(value, 16);
            if (color[0] == 1) {
                return 0xFF000000 | color[1];
            }
        }
        // With no parsable border colour, the text colour is used, or else opaque black. If color
        // is set but does not parse, the result is 0.
        return hasColor() ? getColor() : 0xff000000;
    }

    public boolean hasBorderTop() {
        return hasBorder("top");
    }

    public float getBorderTop() {
        return borderWidth("top");
    }

    public boolean hasBorderBottom() {
        return hasBorder("bottom");
    }

    public float getBorderBottom() {
        return borderWidth("bottom");
    }

    public boolean hasBorderLeft() {
        return hasBorder("left");
    }

    public float getBorderLeft() {
        return borderWidth("left");
    }

    public boolean hasBorderRight() {
        return hasBorder("right");
    }

    public float getBorderRight() {
        return borderWidth("right");
    }

    public boolean hasTopBorder() {
        return hasBorder("top") && borderStyle("top") != 0;
    }

    public boolean hasBottomBorder() {
        return hasBorder("bottom") && borderStyle("bottom") != 0;
    }

    public boolean hasLeftBorder() {
        return hasBorder("left") && borderStyle("left") != 0;
    }

    public boolean hasRightBorder() {
        return hasBorder("right") && borderStyle("right") != 0;
    }

    public float getLeftBorderWidth() {
        return borderWidth("left");
    }

    public float getRightBorderWidth() {
        return borderWidth("right");
    }

    public int getTopBorderColor() {
        return borderColor("top");
    }

    public int getBottomBorderColor() {
        return borderColor("bottom");
    }

    public int getLeftBorderColor() {
        return borderColor("left");
    }

    public int getRightBorderColor() {
        return borderColor("right");
    }

    public int getTopBorderStyle() {
        return borderStyle("top");
    }

    public int getBottomBorderStyle() {
        return borderStyle("bottom");
    }

    public int getLeftBorderStyle() {
        return borderStyle("left");
    }

    public int getRightBorderStyle() {
        return borderStyle("right");
    }

    public boolean hasBackground() {
        return has("background-color");
    }

    /** The background colour as 0xAARRGGBB, or 0 when none is set. */
    public int getBackgroundColor() {
        String value = properties.get("background-color");
        if (value == null) {
            return 0;
        }
        int[] color = CssValues.parseColor(value, 16);
        return color[0] == 1 ? 0xFF000000 | color[1] : 0;
    }

    /** 2 underline, 4 overline, 8 line-through, 0 none. */
    public int getTextDecoration() {
        String value = lower("text-decoration");
        if (value == null) {
            return 0;
        }
        // Only one decoration is reported, checked as underline, then overline, then line-through,
        // so "underline line-through" gives 2.
        if (value.contains("underline")) {
            return 2;
        }
        if (value.contains("overline")) {
            return 4;
        }
        return value.contains("line-through") ? 8 : 0;
    }

    public boolean isCentered() {
        return getAlignment() == 2;
    }

    /** How a paragraph's last line is placed: 4 right, 1 centred, 0 otherwise. */
    public int getLayoutMode() {
        int alignment = getAlignment();
        // Right (1) maps to 4 and center (2) to 1; left, justify and unset give 0.
        return alignment == 1 ? 4 : alignment == 2 ? 1 : 0;
    }

    /** Where a block image sits: 1 left, 2 right, 4 centred, 0 not set. */
    public int getAlign() {
        int alignment = getAlignment();
        // Justify and unset give 0. Any text-align value getAlignment does not name, such as
        // "start", is 0 there and so 1 here.
        return alignment == 0 ? 1 : alignment == 1 ? 2 : alignment == 2 ? 4 : 0;
    }

    /** 1 when an image floats left and text flows beside it, as getFloatType. */
    public int getImageAlign() {
        return getFloatType();
    }

    public float getImageWidthRatio() {
        return getWidthRatio();
    }

    public boolean hasWidth() {
        return has("width");
    }

    /** The width in pixels; 0 when it is given in percent (see getWidthRatio). */
    public float getWidth() {
        String value = properties.get("width");
        // A percentage width gives 0 pixels here, and its fraction comes from getWidthRatio, so
        // callers check both.
        return value == null || value.contains("%") ? 0 : length("width");
    }

    /** The width as a fraction of the container, e.g. 0.5 for 50%; 0 otherwise. */
    public float getWidthRatio() {
        float[] ratio = CssValues.parsePercent(properties.get("width"));
        return ratio[0] == 1 ? ratio[1] : 0;
    }

    public boolean hasHeight() {
        return has("height");
    }

    public float getHeight() {
        String value = properties.get("height");
        // Height follows the same rules as width: percent gives 0 here and a fraction from
        // getHeightRatio.
        return value == null || value.contains("%") ? 0 : length("height");
    }

    public float getHeightRatio() {
        float[] ratio = CssValues.parsePercent(properties.get("height"));
        return ratio[0] == 1 ? ratio[1] : 0;
    }

    public boolean hasLineHeight() {
        return has("line-height");
    }

    public float getLineHeight() {
        // Only margin and padding sides ever get resolved pixels, since no other setter writes to
        // pixels. Line height, width, height and text indent therefore always come from the parsed
        // CSS number, with the unit ignored.
        return length("line-height");
    }
}
