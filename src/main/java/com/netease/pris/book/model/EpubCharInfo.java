/*
 * Describes one paragraph entry: its kind and character, its indexes into the paragraph's text,
 * link and comment lists, an image URL, layout measurements and two text styles. classify assigns
 * the kinds by testing for letters first, then closing punctuation, then opening punctuation, then
 * digits. isPrintable marks the kinds that count as text.
 */
package com.netease.pris.book.model;

import com.netease.pris.book.formats.html2.TextStyle;

public class EpubCharInfo {
    
    public ElementKind kind;
    
    public boolean isEmbedded;
    
    public char ch;
    
    /**
     * Position among the paragraph's text characters; comment and image entries hold -1.
     */
    public int index;
    
    /**
     * For link characters, the position of the link's entry in the paragraph's reference list; -1
     * for other entries.
     */
    public int imageIndex;
    
    /**
     * For comment markers, the position of the comment text; -1 for other entries.
     */
    public int segmentIndex;
    
    public String imageUrl;
    
    public float charWidth;
    
    public float ascent;
    
    public float descent;
    
    // distance from the top of the char box down to its baseline
    public float baselineOffset;
    
    public float advance;
    
    public float spacing;
    
    public boolean inBookNameLink;
    
    public boolean isSpaced;
    
    private TextStyle styleA;
    
    private TextStyle styleB;

    public EpubCharInfo(ElementKind kind, boolean isEmbedded, char ch, int idx, int iidx,
            int segIdx, String url, TextStyle tsA, TextStyle tsB) {
      this.kind = kind;
      this.isEmbedded = isEmbedded;
      this.ch = ch;
      this.index = idx;
      this.imageIndex = iidx;
      this.segmentIndex = segIdx;
      this.imageUrl = url;
      // A null style is replaced by a fresh default, so getStyle never returns null.
      this.styleA = tsA == null ? new TextStyle((byte) 0) : tsA;
      this.styleB = tsB == null ? new TextStyle((byte) 0) : tsB;
    }

    public TextStyle getStyle(boolean alternative) {
      return alternative ? styleB : styleA;
    }
    
    public boolean isPrintable() {
      return (kind == ElementKind.NORMAL ||
              kind == ElementKind.ENGLISH ||
              kind == ElementKind.PUNCTUATION ||
              kind == ElementKind.DIGIT ||
              kind == ElementKind.LEFT_PUNCTUATION);
    }
    
    public boolean isEnglish() {
      return (kind == ElementKind.ENGLISH);
    }
    
    public boolean isDigit() {
      return (kind == ElementKind.DIGIT);
    }
    
    /**
     * The tests run in this order. For example, 'a' gives ENGLISH, ',' gives PUNCTUATION, '('
     * gives LEFT_PUNCTUATION, '7' gives DIGIT and any other char gives NORMAL. Character.isDigit
     * also accepts non-ASCII digits.
     */
    public static ElementKind classify(char ch) {
      if (isLetter(ch)) {
          return ElementKind.ENGLISH;
      } else if (isPunctuation(ch)) {
        return ElementKind.PUNCTUATION;
      } else if (isLeftPunctuation(ch)) {
        return ElementKind.LEFT_PUNCTUATION;
      } else if (Character.isDigit(ch)) {
          return ElementKind.DIGIT;
      } else {
          return ElementKind.NORMAL;
      }
    }
    
    public static boolean isPunctuation(char ch) {
      return (ch == ',' || ch == '.' || ch == ';' || ch == ':' || ch == '\"' || ch == '?'
              || ch == '!' || ch == ')' || ch == '\uFF0C' || ch == '\u3002' || ch == '\uFF1B'
              || ch == '\uFF1A' || ch == '\u3001' || ch == '\uFF1F' || ch == '\uFF01'
              || ch == '\uFF09' || ch == '\u300B' || ch == '>' || ch == '\u2026'
              || ch == '\u201D' || ch == '\u2019');
    }

    public static boolean isLeftPunctuation(char ch) {
      return (ch == '\u201C' || ch == '<' || ch == '\u300A' || ch == '(' || ch == '\uFF08');
    }

    public static boolean isLetter(char ch) {
      return ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'));
    }
}
