/*
 * Pairs a left page and a right page for two-page display. Both pages are created in the
 * constructor, so the fields are non-null after construction, and copyFrom overwrites their
 * contents instead of replacing the objects. The chapter getters return null or -1 for an empty
 * page rather than throwing. The start and end checks treat an empty page as already at the
 * boundary.
 */
package com.netease.pris.book.model;

public class EpubPageSpread {
    
    public EpubPageInfo leftPage;
    
    public EpubPageInfo rightPage;

    public EpubPageSpread() {
        leftPage = new EpubPageInfo();
        rightPage = new EpubPageInfo();
    }

    /**
     * Title and index come from the first line's chapter, while getLeftLastChapterIndex reads the
     * last line's chapter; they differ when the page spans chapters.
     */
    public String getLeftChapterTitle() {
        return leftPage.hasLines() ? leftPage.getFirstChapter().getTitle()
                : null;
    }

    public int getLeftChapterIndex() {
        return leftPage.hasLines() ? leftPage.getFirstChapter().getChapterIndex()
                : -1;
    }

    public int getLeftLastChapterIndex() {
        return leftPage.hasLines() ? leftPage.getLastChapter().getChapterIndex()
                : -1;
    }

    public String getRightChapterTitle() {
        return rightPage.hasLines() ? rightPage.getFirstChapter().getTitle()
                : null;
    }

    public int getRightChapterIndex() {
        return rightPage.hasLines() ? rightPage.getFirstChapter().getChapterIndex()
                : -1;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o != null && o instanceof EpubPageSpread) {
            EpubPageSpread pi = (EpubPageSpread) o;
            // Two pairs are equal when both pages match under EpubPageInfo.equals, i.e. the same
            // first and last LineInfo objects.
            if (this == o) {
                ret = true;
            } else if (this.leftPage.equals(pi.leftPage)
                    && this.rightPage.equals(pi.rightPage)) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Copies both pages into this pair's own EpubPageInfo objects. Returns false and leaves this pair
     * unchanged when pi is null.
     */
    public boolean copyFrom(EpubPageSpread pi) {
        // Afterwards both pages share the source's LineInfo objects, so this pair equals the
        // source.
        boolean ret = false;
        if (pi == null) {
            ret = false;
        } else {
            leftPage.copyFrom(pi.leftPage);
            rightPage.copyFrom(pi.rightPage);
            ret = true;
        }
        return ret;
    }

    public boolean hasLeft() {
        return leftPage.hasLines();
    }

    /**
     * False when the right page is empty; the left page must have lines, since its first and last
     * lines are read.
     */
    public boolean isSameChapterAsRight() {
        return leftPage.isSameChapterRange(rightPage);
    }

    public boolean isLeftAtStart() {
        return !this.leftPage.hasLines() || this.leftPage.isAtStart();
    }

    public boolean isRightAtEnd() {
        return !this.rightPage.hasLines() || this.rightPage.isAtEnd();
    }
    
    @Override
    public String toString() {
      String leftInfo = leftPage.hasLines() ? ("Left: " + leftPage.toString()) : "Left pageinfo is empty !";
      String rightInfo = rightPage.hasLines() ? ("Right: " + rightPage.toString()) : "Right pageinfo is empty !";
      return leftInfo + "\n" + rightInfo;
    }
}
