/*
 * Builds a paragraph as an ordered list of entries and keeps its laid-out lines and optional
 * bitmaps. appendText and appendLinkText add one entry per character, numbered by a running text
 * index. addComment adds a marker entry that points into the comment list, and addImage adds an
 * image entry carrying its URL. The text count therefore covers characters only, while
 * getCharCountTotal counts every entry, and Chapter sums the latter for progress. Lines are added
 * through addLine and dropped by clearLines or recycleBitmaps.
 */
package com.netease.pris.book.model;

import android.graphics.Bitmap;

import com.netease.pris.book.formats.html2.TextStyle;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A paragraph's content as a list of EpubCharInfo entries: text characters, comment markers and
 * images. Bitmaps are held through SoftReference, so they may already be gone when read.
 */
public class Paragraph {
    
    /**
     * Position in the owning chapter, set by Chapter.addParagraph.
     */
    public int index;
    
    private String anchorName;
    
    private boolean isSelected;
    
    private boolean isVisible;
    
    private String label;
    
    private SoftReference<Bitmap> backBitmap;
    
    private String sourceName;
    
    private float spacing;
    
    private float width;
    
    private float height;
    
    private boolean isHeading;
    
    private boolean isFooter;
    
    private TextStyle startStyle = new TextStyle((byte) 0);
    
    private TextStyle endStyle = new TextStyle((byte) 0);
    
    /**
     * Number of text characters appended, which is also the next text index; comments and images
     * do not advance it.
     */
    private int charCount;
    
    /**
     * Number of comments, used as the next comment marker's segmentIndex.
     */
    private int commentCount;
    
    /**
     * Number of links appended, used as the next link's imageIndex.
     */
    private int imageCount;
    
    private TextStyle normalStyle = new TextStyle((byte) 0);
    
    private TextStyle altStyle = new TextStyle((byte) 0);
    
    private List<LineInfo> lines;
    
    private byte kind;
    
    private SoftReference<Bitmap> bitmap;
    
    private String caption;
    
    private String altTitle;
    
    private String footnote;
    
    private List<EpubCharInfo> chars;
    
    private List<String> comments;
    
    private List<String> imageRefs;
    
    public Paragraph(String text) {
      isVisible = true;
      charCount = 0;
      commentCount = 0;
      imageCount = 0;
      lines = new ArrayList<LineInfo>();
      kind = 0;
      bitmap = null;
      caption = null;
      altTitle = null;
      footnote = null;
      chars = new ArrayList<EpubCharInfo>();
      comments = new ArrayList<String>();
      imageRefs = new ArrayList<String>();
      // A null text gives an empty paragraph; appendText itself requires non-null text.
      if (text != null) {
        appendText(text, new TextStyle((byte) 0), new TextStyle((byte) 0));
      }
    }
    
    public void appendText(String text, TextStyle startStyle, TextStyle endStyle) {
      for (int i = 0; i < text.length(); ++i) {
        // Each character gets the next text index, so indexes run 0, 1, 2 across successive
        // appendText and appendLinkText calls. Null styles become defaults in EpubCharInfo.
        EpubCharInfo info = new EpubCharInfo(EpubCharInfo.classify(text.charAt(i)), false, text.charAt(i), charCount, 
            -1, -1, null, startStyle, endStyle);
        chars.add(info);
        charCount++;
      }
    }
    
    public void addComment(String comment) {
      // The marker is not printable and has text index -1, so getText skips it and
      // Chapter.addHighlight never sets an offset on it. Its segmentIndex selects the comment in
      // getCommentAt.
      EpubCharInfo info = new EpubCharInfo(ElementKind.COMMENT, false, 'c', -1, -1, commentCount, null, null, null);
      chars.add(info);
      comments.add(comment);
      commentCount++;
    }
    
    public void appendLinkText(String text, String rel,
        TextStyle startStyle, TextStyle endStyle) {
      for (int i = 0; i < text.length(); ++i) {
        // Every character of one link shares the same imageIndex. For example, a first link "abc"
        // gives three entries with imageIndex 0 and stores rel at getImageRef(0).
        EpubCharInfo info = new EpubCharInfo(EpubCharInfo.classify(text.charAt(i)), true, text.charAt(i), charCount, 
            imageCount, -1, null, startStyle, endStyle);
        chars.add(info);
        charCount++;
      }
      imageRefs.add(rel);
      imageCount++;
    }

    public void addImage(String url, TextStyle startStyle, TextStyle endStyle) {
      // Image entries advance neither the text count nor the link count.
      EpubCharInfo info = new EpubCharInfo(ElementKind.IMAGE, false, 'p', -1, -1, -1, url, startStyle, endStyle);
      chars.add(info);
    }

    /**
     * Recycles both bitmaps if their soft references still hold them, then drops the references
     * and all lines. getLineCount is 0 until lines are added again.
     */
    public void recycleBitmaps() {
        if (bitmap != null) {
           Bitmap b = bitmap.get();
           if (b != null)
             b.recycle();
        }
        bitmap = null;
        if (backBitmap != null) {
           Bitmap b = backBitmap.get();
           if (b != null)
             b.recycle();
        }
        backBitmap = null;
    
        lines.clear();
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public byte getKind() {
        return kind;
    }

    public void setHeading(boolean heading) {
        this.isHeading = heading;
    }

    public void setFooter(boolean footer) {
        this.isFooter = footer;
    }
    
    public boolean isHeading() {
      return isHeading;
    }

    public boolean isFooter() {
      return isFooter;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public void setFootnote(String footnote) {
        this.footnote = footnote;
    }

    public String getFootnote() {
        return footnote;
    }

    public void setBitmap(Bitmap image) {
        // The previous bitmap is recycled before the new one is stored; passing null only releases
        // the old one.
        if (bitmap != null) {
            Bitmap b = bitmap.get();
            if (b != null)
                b.recycle();
        }
        bitmap = null;
        if (image != null)
          bitmap = new SoftReference<Bitmap>(image);
    }

    public Bitmap getBitmap() {
        return bitmap != null ? bitmap.get() : null;
    }
    
    public void setAnchor(String anchor) {
      anchorName = anchor;
    }
    
    public String getAnchor() {
      return anchorName;
    }
    
    public void addLine(LineInfo line) {
      // lineIndex is the line's position within this paragraph, which EpubPageInfo.isAtStart and
      // isAtEnd compare against.
      line.lineIndex = lines.size();
      lines.add(line);
    }
    
    public void clearLines() {
      lines.clear();
    }

    public String getText() {
        // Only printable entries are appended, so comment markers and images are left out while
        // link text stays.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < chars.size(); ++i) {
            EpubCharInfo info = chars.get(i);
            if (info.isPrintable()) {
                sb.append(info.ch);
            }
        }
        return sb.toString();
    }
    
    public int getCharTotal() {
      return charCount;
    }
    
    public int getLineCount() {
        return lines.size();
    }
    
    public String getSourceName() {
      return sourceName;
    }

    public float getSpacing() {
      return spacing;
    }

    public float getHeight() {
      return width;
    }

    /**
     * Larger of the width and height set by setMetrics.
     */
    public float getMaxSize() {
        return width > height ? width : height;
    }

    public int getCharCountTotal() {
        // Counts every entry, including comment markers and images, unlike getCharTotal.
        return chars != null ? chars.size() : -1;
    }

    public boolean isSelectedFlag() {
        return isSelected;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public String getLabel() {
        return label;
    }

    public Bitmap getBackBitmap() {
        return backBitmap != null ? backBitmap.get() : null;
    }
    
    public void setSourceName(String sourceName) {
      this.sourceName = sourceName;
    }
    
    public void setMetrics(float spacing, float w, float h) {
      this.spacing = spacing;
      this.width = w;
      this.height = h;
    }

    public void setStyles(TextStyle normalStyle, TextStyle altStyle) {
      this.normalStyle = normalStyle;
      this.altStyle = altStyle;
    }
    
    public void setStartEndStyles(TextStyle startStyle, TextStyle endStyle) {
      this.startStyle = startStyle;
      this.endStyle = endStyle;
    }
    
    public LineInfo getLine(int idx) {
        if (idx >= 0 && idx < lines.size())
          return lines.get(idx);
        else
          return null;
    }
    
    public String getTextRange(int startIndex, int endIndex) {
      StringBuffer buffer = new StringBuffer();
      int i;
      // Both bounds are entry positions and endIndex is inclusive, so getTextRange(2, 4) reads
      // entries 2, 3 and 4 and keeps only the printable ones. Out-of-range bounds throw from the
      // list.
      for (i = startIndex; i < endIndex+1; ++i) {
        EpubCharInfo info = chars.get(i);
        if (info.isPrintable())
          buffer.append(info.ch);
      }
      return buffer.toString();
    }
    
    public String getCommentAt(int index) {
      // Returns null when index is past the end of the list.
      return comments != null && comments.size() > index ? comments.get(index) : null;
    }
    
    public String getImageRef(int index) {
      return imageRefs != null && imageRefs.size() > index ? imageRefs.get(index) : null;
    }
    
    public EpubCharInfo getChar(int idx) {
      // Returns null for positions at or past the end; the loops in Chapter.addHighlight never
      // reach them, since they stop at the entry count.
      return (chars != null && chars.size() > idx ? chars.get(idx) : null);
    }
    
    public TextStyle getStyle(boolean alt) {
      return alt ? altStyle : normalStyle;
    }
    
    public TextStyle getStartEndStyle(boolean start) {
      return start ? endStyle : startStyle;
    }
    
    public void setVisible(boolean visible) {
      isVisible = visible;
    }
    
    public void setLabel(String label) {
      this.label = label;
    }
    
    public void setBackBitmap(Bitmap image) {
      // Same replace-and-recycle rule as setBitmap, applied to the back bitmap.
      if (backBitmap != null) {
        Bitmap b = backBitmap.get();
        if (b != null)
          b.recycle();
      }
      backBitmap = null;
      if (image != null)
        backBitmap = new SoftReference<Bitmap>(image);
    }
}
