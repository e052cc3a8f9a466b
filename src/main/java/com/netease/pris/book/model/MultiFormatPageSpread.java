/*
 * Pairs a left and a right PageInfo to describe a two-page spread and answers questions about
 * their chapters and bounds. Each getter returns null or -1 when its side has no segments. The
 * chapter id getters return getBookTitle of the side's first content, and the index getters return
 * getCurrentChapter.
 */
package com.netease.pris.book.model;

public class MultiFormatPageSpread
{
    public PageInfo leftPage  = new PageInfo();
    public PageInfo rightPage = new PageInfo();

    public String getLeftChapterId()
    {
        return (leftPage.hasPages() ? leftPage.getFirstChapter().getBookTitle() : null);
    }

    public int getLeftChapterIndex()
    {
        return (leftPage.hasPages() ? leftPage.getFirstChapter().getCurrentChapter() : -1);
    }

    public int getLeftEndChapterIndex()
    {
        return (leftPage.hasPages() ? leftPage.getLastChapter().getCurrentChapter() : -1);
    }

    public String getRightChapterId()
    {
        return (rightPage.hasPages() ? rightPage.getFirstChapter().getBookTitle() : null);
    }

    public int getRightChapterIndex()
    {
        return (rightPage.hasPages() ? rightPage.getFirstChapter().getCurrentChapter() : -1);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Spreads are equal when both sides are equal under PageInfo.equals, which compares the
        // first and last segments by identity.
        if (null == obj || !(obj instanceof MultiFormatPageSpread))
            return false;

        MultiFormatPageSpread pageSpread2 = (MultiFormatPageSpread) obj;
        return this == pageSpread2 || leftPage.equals(pageSpread2.leftPage) && rightPage.equals(pageSpread2.rightPage);
    }

    public boolean copyFrom(MultiFormatPageSpread pageSpread2)
    {
        if (pageSpread2 == null) {
            return false;
        }
        else {
            // Each side's segment list is refilled from the source, so the lists stay separate
            // while the segment objects are shared.
            leftPage.copyFrom(pageSpread2.leftPage);
            rightPage.copyFrom(pageSpread2.rightPage);
            return true;
        }
    }

    public boolean hasLeftPage()
    {
        return leftPage.hasPages();
    }

    public boolean isSameChapterRange()
    {
        return leftPage.isSameChapterRange(rightPage);
    }

    /**
     * An empty left page counts as being at the start, just as isRightAtEnd treats an empty right
     * page as being at the end.
     */
    public boolean isLeftAtStart()
    {
        return (!leftPage.hasPages() || leftPage.isAtStart());
    }

    public boolean isRightAtEnd()
    {
        return (!rightPage.hasPages() || rightPage.isAtEnd());
    }

    @Override
    public String toString()
    {
        String s = (leftPage.hasPages() ? ("Left: " + leftPage.toString()) : "Left pageinfo is empty !") + "\n"
                + (rightPage.hasPages() ? ("Right: " + rightPage.toString()) : "Right pageinfo is empty !");
        return s;
    }
}
