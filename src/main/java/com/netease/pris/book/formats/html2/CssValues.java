/*
 * Converts CSS property strings into usable values: colors, lengths scaled by the display density,
 * percentages, and font-family names matched against the fonts of the current BookSession. Color
 * and percent results are two-element arrays whose first slot is 1 on success and -1 on failure,
 * with the value in the second slot. Lengths come back as a value and unit pair. Font lookups read
 * BookSession.getInstance().getFonts() and return null when that list is null.
 */
package com.netease.pris.book.formats.html2;

import android.util.DisplayMetrics;
import android.util.Pair;

import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.font.FontLoader;

import java.util.Hashtable;
import java.util.List;

public class CssValues {
    /**
     * Names are stored in lower case and map to 0xRRGGBB values with no alpha byte.
     */
    static Hashtable<String /* colorstring */, Integer /* colorvalue */> namedColors;

    static {
        namedColors = new Hashtable<String, Integer>();
        namedColors.put("red",new Integer(0x00ff0000));
        namedColors.put("green",new Integer(0x0000ff00));
        namedColors.put("blue",new Integer(0x000000ff));
        namedColors.put("yellow",new Integer(0x00ffff00));
        namedColors.put("black",new Integer(0x00000000));
        namedColors.put("white",new Integer(0x00ffffff));
        namedColors.put("gray",new Integer(0x00888888));
    }
    
    /**
     * Accepts rgb(r, g, b), a '#' number or a color name. A totalSize of 16 lets a plain '#'
     * number carry hex letters, while any other value allows only decimal digits there.
     */
    public static int[] parseColor(final String values,final int totalSize) {
        int[] returnvalue = new int[2];
        if (values == null) {
            returnvalue[0] = -1; //not matched
            returnvalue[1] = 0;
            return returnvalue;
        }
        
        String c = values.trim(); //remove extra blank-spaces
        String sep = null;
        // Only the all-lower or all-upper prefix counts; "Rgb(" falls through to the name lookup
        // and gets no match.
        boolean rgb = c.startsWith("rgb(");        
        if (rgb) sep = "rgb(";
        boolean RGB = c.startsWith("RGB(");                
        if (RGB) sep = "RGB(";
        
        if (rgb || RGB) {
            int p1 = c.indexOf(sep);
            p1 += sep.length();
            // Each component ends at the next comma and the last at ')'; a missing separator or a
            // non-integer component means no match.
            int p2 = c.indexOf(",");
            if (p2 == -1) {
                returnvalue[0] = -1; //not matched
                returnvalue[1] = 0;
                return returnvalue;
            }
            try {
                String sub = c.substring(p1,p2);
                sub = sub.trim();
                int cr = Integer.parseInt(sub);
                p1 = p2 + ",".length(); p2 = c.indexOf(",",p1);
                if (p2 == -1) {
                    returnvalue[0] = -1; //not matched
                    returnvalue[1] = 0;
                    return returnvalue;
                }
                sub = c.substring(p1,p2);
                sub = sub.trim();
                int cg = Integer.parseInt(sub);
                p1 = p2 + ",".length(); p2 = c.indexOf(")",p1);
                if (p2 == -1) {
                    returnvalue[0] = -1; //not matched
                    returnvalue[1] = 0;
                    return returnvalue;
                }
                sub = c.substring(p1,p2);
                sub = sub.trim();
                int cb = Integer.parseInt(sub);
                returnvalue[0] = 1; //matched
                // For example rgb(255, 128, 0) packs to 0xFF8000.
                returnvalue[1] = (cr << 16) | (cg << 8) | cb;
            }
            catch (Exception e) {
                e.printStackTrace();
                returnvalue[0] = -1; //not matched
                returnvalue[1] = 0;
            }            
            return returnvalue;
        }
        if (c.startsWith("#")) {
            try {
                int p = 1;
                // The "#x" or "#X" prefix forces hex even when totalSize is not 16.
                boolean hex = c.startsWith("#x") | c.startsWith("#X");
                if (hex) p = "#x".length();
                // Scans the digits the chosen radix allows and stops at the first other char, so
                // trailing text such as ';' in "#ff0000;" is ignored.
                for (;p<c.length();p++) {
                    char ch = c.charAt(p);
                    if ((ch >= '0' && ch <= '9') || ((hex || (totalSize == 16)) && ch >= 'a' && ch <= 'f') || ((hex || (totalSize == 16)) && ch >= 'A' && ch <= 'F')) continue;
                    break;
                }
                p--; //jump out
                // After the decrement, p equals the number of digits after a plain '#', so that
                // form needs 2 to 7 digits: "#ffffff" leaves p = 6, while "#f" leaves p = 1 and
                // fails.
                if (p <= 1 || p >= 8) { //not a number between 0 and 99999999 (#ffffff)
                    returnvalue[0] = -1; //not matched
                    returnvalue[1] = 0;
                    return returnvalue;
                }
                String sub = null;
                if (hex)
                    sub = c.substring(0 + "#x".length(),p + "#x".length());
                else
                    sub = c.substring(0 + "#".length(),p + "#".length());
                //we have a value between 0 and 99999999                
                if (hex || (totalSize == 16)) { //radix 16 (standard for color)
                    // Three hex digits are doubled, so "#f9c" becomes "ff99cc" and parses to
                    // 0xFF99CC.
                    if (sub.length() == 3) { //short html color value // #333 // #f9f9f9
                        sub = "" + sub.charAt(0) + sub.charAt(0) + sub.charAt(1) + sub.charAt(1) + sub.charAt(2) + sub.charAt(2);
                    }
                    int color = Integer.parseInt(sub,16);
                    returnvalue[0] = 1; //matched
                    returnvalue[1] = color;                    
                }
                else //radix 10
                {
                    returnvalue[0] = 1; //matched
                    // Decimal form: when totalSize is not 16, "#123" yields 123.
                    returnvalue[1] = Integer.parseInt(sub);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                returnvalue[0] = -1; //not matched
                returnvalue[1] = 0;                
            }
            return returnvalue;
        }
        else {
            //no rgb(x,x,x)
            //no #xxxxxx
            //maybe named
            int color;
            // The name lookup ignores case on the trimmed value, so " White " gives 0xFFFFFF.
            if (namedColors.containsKey(c.toLowerCase()))  {
                color = namedColors.get(c.toLowerCase());
                returnvalue[0] = 1; //matched
                returnvalue[1] = color;                
            }
            else {
                returnvalue[0] = -1; //not matched
                returnvalue[1] = 0;
            }
            return returnvalue;
        }
    }

    /**
     * Returns (value, unit) with the unit either "px" or "em", or null when the value is empty or
     * unparsable. Negative values become 0. px is scaled by density, so 10px at density 2 gives
     * 20. pt is converted through DENSITY_DEFAULT/72 and then density, so 12pt at density 2
     * gives about 53.3. A value with no unit counts as em.
     */
    public static Pair<Float, String> parseLength(final String values) {
        if (values == null || values.trim().length() == 0) {
            return null;
        }
        // The value is lowercased but not trimmed; Float.parseFloat tolerates surrounding
        // whitespace, so "10 px" still parses.
        String lower = values.toLowerCase();
        Pair<Float, String> length = null;
        try {
            float fl;
            if (lower.endsWith("px")) {
                fl = Float.parseFloat(lower.substring(0, lower.indexOf("px")));
                fl *= PrisApp.getInstance().getResources().getDisplayMetrics().density;
                if (fl < 0.0F) {
                    fl = 0.0F;
                }
                length = new Pair<Float, String>(fl, "px");
            } else if (lower.endsWith("pt")) {
                fl = Float.parseFloat(lower.substring(0, lower.indexOf("pt")));
                fl = fl * DisplayMetrics.DENSITY_DEFAULT / 72.0F;
                fl *= PrisApp.getInstance().getResources().getDisplayMetrics().density;
                if (fl < 0.0F) {
                    fl = 0.0F;
                }
                length = new Pair<Float, String>(fl, "px");
            } else if (lower.endsWith("rem")) {
                fl = Float.parseFloat(lower.substring(0, lower.indexOf("rem")));
                if (fl < 0.0F) {
                    fl = 0.0F;
                }
                length = new Pair<Float, String>(fl, "em");
            } else if (lower.endsWith("em")) {
                fl = Float.parseFloat(lower.substring(0, lower.indexOf("em")));
                if (fl < 0.0F) {
                    fl = 0.0F;
                }
                length = new Pair<Float, String>(fl, "em");
            } else {
                // if no dimension is defined use em...
                fl = Float.parseFloat(lower);
                if (fl < 0.0F) {
                    fl = 0.0F;
                }
                length = new Pair<Float, String>(fl, "em");
            }
        } catch (NumberFormatException nfe) {
        }
        return length;
    }

    /**
     * Returns {1, fraction} when the text before the first '%' parses, so "50%" gives {1, 0.5}.
     * Anything after the '%' is ignored. Every other case returns {-1, 0}.
     */
    public static float[] parsePercent(final String values) {
        if (values == null || values.trim().length() == 0) {
            return new float[] {-1.0f, 0.0f};
        }
        int p = values.indexOf("%");
        if (p == -1) {
            return new float[] {-1.0f, 0.0f};
        }
        String sub = values.substring(0, p);
        try {
            float fl = Float.parseFloat(sub);
            fl = fl / 100.0f;
            return new float[] {1.0f, fl};
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return new float[] {-1.0f, 0.0f};
    }
    
    /**
     * The generic names monospace, sans-serif and serif come back as given, but only when a font
     * list exists. Otherwise the first font whose trimmed, lower-case name occurs anywhere in the
     * value wins, so "'Foo', serif" returns "foo" when a font named "Foo" is listed. If no font
     * matches, that same value gives null rather than serif.
     */
    public static String matchFontFamily(final String values) {
        if (values == null || values.trim().length() == 0) {
            return null;
        }
        List<PrisFont> fonts = BookSession.getInstance().getFonts();
        if (fonts == null) {
            return null;
        }
        String sub = values.trim().toLowerCase();
        if (sub.equals("monospace")) {
            return sub;
        } else if (sub.equals("sans-serif")) {
            return sub;
        } else if (sub.equals("serif")) {
            return sub;
        }
        
        for (int i = 0; i < fonts.size(); i++) {
            String face = fonts.get(i).getName().trim().toLowerCase();
            int p = sub.indexOf(face);
            if (p != -1) {
                return face;
            }
        }
        return null;
    }
    
    /**
     * Compares names ignoring case, so the lower-case face returned by matchFontFamily still finds
     * its font. face must not be null, and the first matching font wins.
     */
    public static String findFontPath(final String face) {
        List<PrisFont> fonts = BookSession.getInstance().getFonts();
        if (fonts != null) {
            for (int i = 0; i < fonts.size(); i++) {
                PrisFont font = fonts.get(i);
                String fontface = font.getName();
                if (face.equalsIgnoreCase(fontface)) {
                    return FontLoader.getFontPath(font.getPath());
                }
            }
        }
        return null;
    }
}
